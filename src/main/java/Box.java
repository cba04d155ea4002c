/*
 * Holds a rectangle and draws it with MIDP Graphics, either as a plain outline or fill or as a
 * two-colour button. Callers either build it with explicit bounds or later overwrite the bounds
 * through setBounds or the public fields.
 */
import javax.microedition.lcdui.Graphics;

public final class Box {

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Leaves x, y, width and height at zero; the Hero argument is not stored.
     */
    public Box(Hero hero) {
    }

    public Box(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void drawBox(Graphics g, int type, int r, int gr, int b) {
        // Resets the clip to the full 176x208 area first, so a smaller clip left by an earlier
        // draw cannot hide the box. Type 0 outlines, type 1 fills, and any other type draws
        // nothing.
        g.setClip(0, 0, 176, 208);
        if (type == 0) {
            g.setColor(r, gr, b);
            g.drawRect(this.x, this.y, this.width, this.height);
            return;
        }
        if (type == 1) {
            g.setColor(r, gr, b);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
    }

    // type 0 draws square corners, any other type rounded ones
    public final void drawButton(Graphics g, int type, int r, int gr, int b, int r2, int gr2, int b2) {
        // The caller's colour is saved and restored at the end. The border uses the first colour
        // and the fill uses the second colour, inset by one pixel from the border.
        int color = g.getColor();
        g.setColor(r, gr, b);
        if (type == 0) {
            g.drawRect(this.x, this.y, this.width, this.height);
        } else {
            g.drawRoundRect(this.x - 1, this.y, this.width, this.height, 15, 15);
        }
        g.setColor(r2, gr2, b2);
        if (type == 0) {
            g.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 1);
        } else {
            g.fillRoundRect(this.x + 1, this.y + 1, (this.width - 2) - 2, this.height - 1, 13, 13);
        }
        g.setColor(color);
    }
}
