/**
 * Plain holder for a rectangle, a source index and a flip flag.
 */
public final class FramePart {
    public int left;
    public int top;
    public int width;
    public int height;
    public int sourceIndex;
    public boolean flipped;

    public FramePart() {
    }
}
