/*
 * Reads primitive values from a DataInputStream and returns 0 or false instead of throwing when a
 * read fails. Short and int values are read little-endian, unlike DataInputStream's own big-endian
 * readers.
 */
import java.io.DataInputStream;

public final class DataReader {

    public static byte readByte(DataInputStream dis) {
        try {
            return dis.readByte();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean readBoolean(DataInputStream dis) {
        try {
            return dis.readBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns how many bytes were actually skipped, which may be fewer than requested, or 0 if
     * skipping throws.
     */
    public static long skipBytes(long skip, DataInputStream dis) {
        try {
            return dis.skip(skip);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static short readShort(DataInputStream dis) {
        try {
            byte byte1 = dis.readByte();
            byte byte2 = dis.readByte();
            // The second byte read is the high byte, so bytes 0x34 then 0x12 give 0x1234.
            return joinShort(byte2, byte1);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readInt(DataInputStream dis) {
        try {
            byte byte1 = dis.readByte();
            byte byte2 = dis.readByte();
            byte byte3 = dis.readByte();
            byte byte4 = dis.readByte();
            // Bytes are passed in reverse order, so reading 0x78, 0x56, 0x34, 0x12 yields
            // 0x12345678.
            return joinInt(byte4, byte3, byte2, byte1);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Each byte is masked with 0xff so that negative bytes do not sign-extend into the higher
     * bits.
     */
    private static int joinInt(byte byte1, byte byte2, byte byte3, byte byte4) {
        return (((((byte1 & 0xff) << 8) | (byte2 & 0xff)) << 8 | (byte3 & 0xff)) << 8) | (byte4 & 0xff);
    }

    private static short joinShort(byte byte1, byte byte2) {
        return (short) (((byte1 & 0xff) << 8) | (byte2 & 0xff));
    }
}
