public final class TextLayout {
	
	/**
	 * Rows of characters; the byte counters below limit indices to 127.
	 */
	public char[][] lines; // 2D array for character data
	
	public byte lineCount, currentLine, firstBoxIndex, secondBoxIndex;
	
	public boolean done;

}
