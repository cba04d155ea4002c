/**
 * Reads and writes 32-bit integers in a byte array, most significant byte first, at offset through
 * offset + 3. Each byte is masked to 0–255 before shifting, so sign extension cannot leak into the
 * result.
 */
public final class BigEndian {

    public static int readInt(byte[] buffer, int offset) {
        int ch1 = buffer[offset] & 0xff;
        int ch2 = buffer[offset + 1] & 0xff;
        int ch3 = buffer[offset + 2] & 0xff;
        int ch4 = buffer[offset + 3] & 0xff;

        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    public static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset + 3] = (byte) (0xff & value);
        buffer[offset + 2] = (byte) (0xff & (value>>8));
        buffer[offset + 1] = (byte) (0xff & (value>>16));
        buffer[offset + 0] = (byte) (0xff & (value>>24));
    }
}
