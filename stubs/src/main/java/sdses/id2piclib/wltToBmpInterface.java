// Stand-in for a licensed ID-card photo (wlt) decoder (not served): it refuses, as the decoder does
// without its licence file, and leaves the buffer untouched.
package sdses.id2piclib;

public class wltToBmpInterface {
    /** Decodes wlt into a bmp buffer, 1 on success; here always -1 (no licence). */
    public static int wltToBmp(String licensePath, byte[] wlt, byte[] bmp) {
        return -1;
    }
}
