/**
 * Holds the layout and style for a text area: position and size as shorts, border and fill colours
 * as packed 0xRRGGBB ints, a mode byte that selects scrolling behaviour in TextRenderer, a rounded
 * flag choosing the button style, and a font number. The shorter constructor sets rounded to false
 * and font to 0.
 */
public final class TextBox {
    public short x;
    public short y;
    public short width;
    public short height;
    public int borderColor;
    public int fillColor;
    public byte mode;
    public boolean rounded;
    public short font;

    public TextBox() {
    }

    public TextBox(short x, short y, short width, short height, int borderColor, int fillColor, byte mode) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.mode = mode;
        this.rounded = false;
        this.font = 0;
    }

    public TextBox(short x, short y, short width, short height, int borderColor, int fillColor, byte mode, boolean rounded, short font) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.mode = mode;
        this.rounded = rounded;
        this.font = font;
    }
}
