/**
 * Mutable record for one placed object: position, depth, animation group, frame, state and flags,
 * all narrowed by the constructor into short or byte fields.
 */
public final class LevelObject {

	public byte stopFrame;

	public boolean flipped;

	public byte animGroup;

	public byte state;

	public byte endState;

	public byte onScreen;

	public short x;

	public short y;
	
	public short sizeZ;
	
	public short frame;

	///////////////////////////////////////////////////////////////////////

	public LevelObject(int nX, int nY, int nSZ, int byStopFrame, int byAnimGroup, int nFrame,
			int byState, int byEndState, boolean bFlipped, int byOnScreen) {

		x = (short) nX;
		y =  (short) nY;
		sizeZ =  (short) nSZ;

		// Byte casts keep only the low 8 bits, so 200 is stored as -56.
		stopFrame = (byte) byStopFrame;
		animGroup = (byte) byAnimGroup;

		frame = (short)nFrame;

		state = (byte) byState;

		endState = (byte) byEndState;
		flipped = bFlipped;
		onScreen = (byte) byOnScreen;

	}

}
