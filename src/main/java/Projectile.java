/**
 * Plain holder for a position, an in-flight flag and a frame index.
 */
public final class Projectile {
    public short x;
    public short y;
    public boolean inFlight;
    public byte frameIndex;

    public Projectile() {
    }
}
