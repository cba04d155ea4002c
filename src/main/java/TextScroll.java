/**
 * Holds scroll state: a 50-entry step-size array with its count, start offsets, a thumb offset and
 * direction flags.
 */
public final class TextScroll {
    public short[] stepSizes;
    public byte stepCount;
    public short start;
    public short nextStart;
    public short thumbOffset;
    public boolean scrollUp;
    public boolean scrollDown;

    public TextScroll() {
        this.stepSizes = new short[50];
    }
}
