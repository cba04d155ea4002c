public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int margin;
    public boolean visible;

    public Bounds() {
    }
}
