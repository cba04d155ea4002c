public final class ActorState2 {
    public short[] waypoints;
    public byte type;
    public short x;
    public short y;
    public short health;
    public boolean facingLeft;
    public boolean alive;

    public ActorState2() {
        this.waypoints = new short[50];
    }
}
