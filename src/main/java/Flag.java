/**
 * Holds one mutable on/off switch in its public enabled field.
 */
public final class Flag {

    public boolean enabled;
}
