/**
 * Holds one obstacle's rectangle as shorts, plus a byte kind and solid, enabled and locked flags;
 * the constructor narrows its int arguments by casting.
 */
public final class Obstacle {

	public short x, y, width, height;
	
	public byte kind;

	public boolean solid, enabled, locked;

	//////////////////////////////////////////////////////////////////////////

	public Obstacle(int X, int Y, int nW, int nH, int byType, boolean bSolid,
			boolean bEnable, boolean bLock) {
		x = (short) X;
		y = (short) Y;
		width = (short) nW;
		height = (short) nH;

		kind = (byte) byType;
		solid = bSolid;

		enabled = bEnable;

		locked = bLock;
	}

}
