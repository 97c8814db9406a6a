import javax.microedition.lcdui.Graphics;

/**
 * One pooled bullet: the hero's hurt the first enemy they meet, the enemies' hurt the hero; both
 * stop at blocked cells and the map edge and burst where they stop.
 */
public final class Bullet extends Sprite {

    /** Bullet kinds below this are the hero's, the others the enemies'. */
    static final int ENEMY_KIND = 4;
    // pixels per tick of each kind
    private static final int[] speeds = {10, 12, 8, 14, 6};

    private int power;
    private int stepX;
    private int stepY;

    /**
     * Starts the bullet at x, y flying along direction code `mode` (0..39, code 0 left, 10 up, 20
     * right, 30 down); kind picks its speed and look, power is the energy it takes.
     */
    public final void fire(int kind, int mode, int x, int y, int power) {
        init(canvas, -1, x, y, 11, EnemyPool.blastData, EnemyPool.frameSets[11], kind);
        type = kind;
        width = 6;
        height = 6;
        this.power = power;
        // The step comes from the direction code. For example, kind 0 (speed 10) with mode 20
        // (right) gives stepX 10 and stepY 0.
        stepX = EnemyPool.getDeltaX(speeds[kind], mode);
        stepY = EnemyPool.getDeltaY(speeds[kind], mode);
    }

    public final void update() {
        posX += stepX;
        posY += stepY;
        // Tiles are 16 px, so posX 37 lies in column 2.
        int tx = posX >> 4;
        int ty = posY >> 4;
        // The map and wall test runs before the hit tests, so a bullet that has entered a blocked
        // cell or left the map hits nothing.
        if (tx < 0 || ty < 0 || tx >= EnemyPool.mapCols || ty >= EnemyPool.mapRows
                || EnemyPool.walkGrid[tx][ty] == 1) {
            burst();
            return;
        }
        // Kinds 0..3 hit enemies, and kind 4 hits only the hero.
        if (type < ENEMY_KIND) {
            Enemy enemy = GameCanvas.findHitObject(getBounds());
            if (enemy != null) {
                enemy.addEnergy(-power);
                burst();
                return;
            }
        } else {
            Player hero = GameCanvas.getPlayerAt(getBounds());
            if (hero != null) {
                hero.addEnergy(-power);
                burst();
                return;
            }
        }
        advanceFrame(frameCount);
    }

    private void burst() {
        state = 0;
        // Blast type 1 is a bullet's burst in EnemyPool.blastTable.
        canvas.spawnBlast(-1, 1, posX, posY);
    }

    public final void drawBullet(Graphics g) {
        drawFrame(g);
    }
}
