public final class KeyState {

    public byte left;
    public byte right;
    public byte up;
    public byte down;
    public byte fire;
    public byte special;
}
