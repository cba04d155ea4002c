/**
 * Holds one frame's size, origin and the parts that Animation draws.
 */
public final class AnimFrame {

	public int partCount, width, height, originX, originY;

	public FramePart[] parts;
}
