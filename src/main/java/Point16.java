/**
 * Mutable pair of short coordinates; the fromX and fromY arguments are not stored.
 */
public final class Point16 {

    public short x;
    public short y;

    public Point16(short x, short y, short fromX, short fromY) {
        this.x = x;
        this.y = y;
    }
}
