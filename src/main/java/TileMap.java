/**
 * Holds tile and collision grids with their sizes; the constructor sets none of them.
 */
public final class TileMap {
    public short[][] collisionMap;
    public int width;
    public int height;
    public short[][] tiles;

    public TileMap(GameScreen gameScreen) {
    }
}
