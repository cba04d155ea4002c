/**
 * Plain holder for an array of frames, with a frame count, width and height.
 */
public final class AnimGroup {
    public AnimFrame[] frames;
    public int height;
    public int frameCount;
    public int width;

    public AnimGroup() {
    }
}
