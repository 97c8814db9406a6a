import javax.microedition.lcdui.Graphics;

/**
 * One pooled bullet: the hero's hurt the first enemy they meet, the enemies' hurt the hero; both
 * stop at blocked cells and the map edge and burst where they stop.
 */
public final class Bullet extends Sprite {

    public final void fire(int kind, int mode, int x, int y, int power) {
    }

    public final void update() {
    }

    public final void drawBullet(Graphics g) {
    }
}
