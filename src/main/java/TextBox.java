public final class TextBox {
    public short x;
    public short y;
    public short width;
    public short height;
    public int colorFrom;
    public int colorTo;
    public byte mode;
    public boolean fading;
    public short scroll;

    public TextBox() {
    }

    public TextBox(short x, short y, short width, short height, int colorFrom, int colorTo, byte mode) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
        this.mode = mode;
        this.fading = false;
        this.scroll = 0;
    }

    public TextBox(short x, short y, short width, short height, int colorFrom, int colorTo, byte mode, boolean fading, short scroll) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
        this.mode = mode;
        this.fading = fading;
        this.scroll = scroll;
    }
}
