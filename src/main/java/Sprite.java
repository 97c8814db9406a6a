import javax.microedition.lcdui.Graphics;

public class Sprite {
	private static byte frameDelay=2;
	
	/**
	 * Counts down the ticks until the next frame change in advanceFrame.
	 */
	public byte frameTimer=0;			// counter
	/**
	 * posX is the horizontal centre and posY the bottom edge; all bounds and hit boxes are
	 * measured from these.
	 */
	public int posX;							// center x
	public int posY;							// bottom y
	public int width;
	public int height;

	public int frame = 0;
	public int type;
	public int spawnIndex;
	public int state;												// 0 inactive, 1 active, 2 attack
	public int variant;

	public short[][] frameMap;
	public byte[] sequence;
	public int actionId;
	public int sequenceIndex;
	public int frameCount;
	
	static GameCanvas canvas;
	static EnemyPool assets;

	private int[] bounds=new int[4];
	
	public Sprite()
	{
	}

	/**
	 * Both statics are shared by every sprite, so the last call or init decides the canvas for all
	 * of them.
	 */
	static final void setCanvas(GameCanvas mcv)
	{
		canvas = mcv;
		assets = GameCanvas.stageData;
	}

	/**
	 * set param
	 * @param mcv
	 * @param type
	 * @param x
	 * @param y
	 * @param actionId
	 * @param sequence
	 * @param frameMap
	 * @param sequenceIndex
	 */
	public final void init(GameCanvas mcv, int type, int x, int y, int actionId, byte[] sequence, short[][] frameMap, int sequenceIndex) {
		canvas = mcv;
		assets = GameCanvas.stageData;
		this.type = type;
		this.posX = x;
		this.posY = y;
		if (this.type == -1) {
			this.actionId = actionId;
			this.sequence = sequence;
			this.frameMap = frameMap;
			this.sequenceIndex = sequenceIndex;
			// frameCount is computed only for type -1; other types read frame lengths from their
			// own tables.
			this.frameCount = this.frameMap[this.sequence[this.sequenceIndex]].length;
		}
		this.state = 1;
		this.frame = 0;
	}

	/**
	 * alive ?
	 * @return
	 */
	public final boolean isActive() {
		if (this.state != 0) {
			return true;
		}
		return false;
	}

	/** x, y, width, height of the sprite */
	public final int[] getBounds() {
		this.bounds[0] = this.posX - (this.width >> 1);
		this.bounds[1] = this.posY - this.height;
		this.bounds[2] = this.width;
		this.bounds[3] = this.height;
		return this.bounds;
	}

	/**
	 *  true if the rectangle overlaps this sprite
	 * @param desRect
	 * @return
	 */
	public final boolean conflicts(int[] desRect) {
		try {
			int leftX, rightX;
			int topY, bottomY;
			if (desRect[0] < this.posX - (this.width >> 1)) {
				leftX = desRect[0];
				rightX = this.posX + (this.width >> 1);
			} else {
				leftX = this.posX - (this.width >> 1);
				rightX = desRect[0] + desRect[2];
			}
			if (desRect[1] < this.posY - this.height) {
				topY = desRect[1];
				bottomY = this.posY;
			} else {
				topY = this.posY - this.height;
				bottomY = desRect[1] + desRect[3];
			}

			if (rightX - leftX < desRect[2] + this.width && bottomY - topY < desRect[3] + this.height) {
				return true;
			}
			return false;
		} catch (Exception e) {
			System.out.println("conflictCheckAll " + e);
			for (int i = 0; i < desRect.length; i++) {
				System.out.println("rect = " + desRect[i]);
			}
			return false;
		}
	}

	/**
	 * true if the point lies within the radius of this sprite's position
	 * @param x
	 * @param y
	 * @param radius
	 * @return
	 */
	public final boolean isWithinRadius(int x, int y, int radius) 
	{
	int dx = x - this.posX;
	int  dy = y - this.posY;
	// Uses squared distances to avoid a square root; a large radius or distance can overflow int.
	boolean isContact=(dx * dx + dy * dy < radius * radius)?true:false;
	return isContact;
}
	
	public boolean isOnScreen(int x, int y) 		// x is the central point
	{
		if(x + (width >> 1) >= 0 && x - (width >> 1) <= EnemyPool.mapWidth && y >= 0 && y - height <= EnemyPool.mapHeight){
			return true;
		}
		return false;
	}

public final void drawFrame(Graphics g)
{
	try
	{
		// A frame entry of -1 means nothing is drawn for that frame.
		if(frameMap[sequence[sequenceIndex]][frame] != -1)
			assets.drawSpriteFrame(g, frameMap[sequence[sequenceIndex]][frame], posX, posY, actionId);
	}
	catch(Exception exception)
	{
		System.out.println((new StringBuffer())
						.append("index = ")
						.append(sequenceIndex)
						.append(" ,frame = ")
						.append(frame)
						.append(" ,id = ")
						.append(sequence[sequenceIndex])
						.append("act_id = ")
						.append(actionId)
						.append(",ex = ").append(exception)
						.toString());
	}
}

/**
 * advances the frame after a delay, wrapping at n
 * @param n
 */
public final void advanceFrame(int n)
{
	if(frameTimer-- <= 0)
	{
		frameTimer = frameDelay;
		frame++;
	}
	if(frame >= n)
	{
		frame = 0;
	}
}


}
