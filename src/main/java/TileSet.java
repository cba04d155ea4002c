/*
 * Draws one tile by clipping to its screen rectangle and shifting the shared level image so the
 * source offset lands there, then restores the full 176×208 clip.
 */
import javax.microedition.lcdui.Graphics;

public class TileSet {

    public short width;

    public GameScreen game;


    public TileSet()
    {
    }

    public TileSet(GameScreen gamescreen, int imageWidth, int imageHeight)
    {
        game = gamescreen;
        width = (short)imageWidth;
    }

    public final void drawTile(Graphics graphics, short x, short y, short width, short height, short tx, short ty)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(game.levelImage, x - tx, y - ty, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 208);
    }
}
