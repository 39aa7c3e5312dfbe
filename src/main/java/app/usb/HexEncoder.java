/*
 * Renders byte arrays as uppercase hex text, either packed or with a space after each byte; a null
 * array yields an empty string.
 */
package app.usb;

public class HexEncoder {
    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static String toHexSpaced(final byte[] data) {
        if (data == null) {
            return "";
        }
        final StringBuilder stringBuilder = new StringBuilder(2 * data.length);
        int length = data.length;
        int index = 0;
        while (index < length) {
            byte b = data[index];
            // b >> 4 sign-extends and & 15 keeps the high nibble: for 0xA5 (-91), -91 >> 4 is -6
            // and -6 & 15 is 10, giving 'A'; the low nibble 5 gives '5'.
            stringBuilder.append(HexEncoder.hexDigits[b >> 4 & 15]);
            stringBuilder.append(HexEncoder.hexDigits[b & 15]);
            // Every byte, including the last, gets a trailing space, so {0x0F, 0xA5} gives "0F A5
            // ".
            stringBuilder.append(" ");
            ++index;
        }
        return stringBuilder.toString();
    }

    public static String toHex(final byte[] data) {
        if (data == null) {
            return "";
        }
        final StringBuilder stringBuilder = new StringBuilder(2 * data.length);
        for (final byte b : data) {
            stringBuilder.append(HexEncoder.hexDigits[b >> 4 & 15]);
            stringBuilder.append(HexEncoder.hexDigits[b & 15]);
        }
        return stringBuilder.toString();
    }
}
