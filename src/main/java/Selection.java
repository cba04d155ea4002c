public final class Selection {
    public short start;
    public short end;
    public boolean pending;
    public byte direction;

    public Selection() {
    }
}
