/**
 * Plain byte fields for one trigger: type, two parameters, flags and uses left.
 */
public final class Trigger {

    public byte facingLeft;
    public byte type;
    public byte param1;
    public byte active;
    public byte param2;
    public byte usesLeft;
}
