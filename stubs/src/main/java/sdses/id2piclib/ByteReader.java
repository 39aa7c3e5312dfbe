// Stand-in for the ID-card photo library's byte reader (not served): reads one byte of a buffer as
// two hex digits.
package sdses.id2piclib;

public class ByteReader {
    /** The byte at position as two upper-case hex digits. */
    public static String read(byte[] src, int position) {
        return String.format("%02X", src[position] & 0xFF);
    }
}
