public final class SoundDef {

	public byte channel;

	public boolean looping;

	public byte mode;

	public byte flags;

	public byte group;

	public byte priority;

	public short sizeX;

	public short sizeY;
	
	public short sizeZ;
	
	public short length;

	///////////////////////////////////////////////////////////////////////

	public SoundDef(int nSX, int nSY, int nSZ, int byChannel, int byMode, int nLegth,
			int byFlag, int byGroup, boolean bLooping, int byPriority) {

		sizeX = (short) nSX;
		sizeY =  (short) nSY;
		sizeZ =  (short) nSZ;

		channel = (byte) byChannel;
		mode = (byte) byMode;

		length = (short)nLegth;

		flags = (byte) byFlag;

		group = (byte) byGroup;
		looping = bLooping;
		priority = (byte) byPriority;

	}

}
