public final class LevelLayer {
    public AnimFrame[] sprites;
    public int tileSize;
    public int cols;
    public int rows;

    public LevelLayer() {
    }
}
