/**
 * Pairs a trigger array with a separate trigger count.
 */
public final class TriggerList {

    public short triggerCount;

    public Trigger[] triggers;

}
