public final class Sprites {

    public short frameCount;

    public KeyState[] frames;

}
