/**
 * Mutable pair of short x and y coordinates with public fields.
 */
public final class Point {
    public short x;
    public short y;

    public Point() {
    }
}
