/*
 * Static helpers that read a BLE byte array as one unsigned big-endian number or print it as hex.
 */
package be.valrania.mymove.sdk.service.bluetooth.le;

/**
 * Byte array conversions for the BLE frames.
 */
public final class TypeConverter {

    private TypeConverter() {
    }

    /**
     * Reads the bytes as one unsigned big-endian number: {0x01, 0x02} gives 258.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (byte x : b) {
            // The 0xFF mask stops a negative byte from filling the high bits. Only the last four
            // bytes survive the shifts, and {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
            value = (value << 8) | (x & 0xFF);
        }
        return value;
    }

    /**
     * Two upper-case hex digits per byte: {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuilder builder = new StringBuilder();
        for (byte x : b) {
            // Masking first makes a negative byte such as (byte) 0xFF print as FF.
            builder.append(String.format("%02X", x & 0xFF));
        }
        return builder.toString();
    }
}
