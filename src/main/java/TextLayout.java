public final class TextLayout {
	
	public char[][] lines; // 2D array for character data
	
	public byte cropX, cropY, cropWidth, cropHeight;
	
	public boolean done;

}
