import javax.microedition.lcdui.Graphics;

public class Tile {

    public short width;

    public GameScreen game;


    public Tile()
    {
    }

    public Tile(GameScreen gamescreen, int i, int j)
    {
        game = gamescreen;
        width = (short)i;
    }

    public final void drawTile(Graphics graphics, short x, short y, short width, short height, short tx, short ty)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(game.levelImage, x - tx, y - ty, 20);
        graphics.setClip(0, 0, 176, 208);
    }
}
