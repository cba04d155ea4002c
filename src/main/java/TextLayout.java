public final class TextLayout {
	
	public char[][] charRows; // 2D array for character data
	
	public byte cropX, cropY, cropWidth, cropHeight;
	
	public boolean visible;

}
