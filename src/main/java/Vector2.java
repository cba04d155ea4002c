public final class Vector2 {

    public int x, y;

    public final void reset() {
        x = 0;
        y = 0;
    }
}
