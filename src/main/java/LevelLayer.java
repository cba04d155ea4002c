public final class LevelLayer {
    public AnimFrame[] frames;
    public int tileSize;
    public int frameCount;
    public int rows;

    public LevelLayer() {
    }
}
