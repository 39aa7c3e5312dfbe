// Stand-in for a licensed ID-card photo (wlt) decoder's native bridge (not served): it refuses, as
// the decoder does without its licence, and leaves the buffer untouched.
package com.guoguang.jni;

public class JniCall {
    /** Decodes wlt into a bmp buffer; here always -1 (no licence). */
    public static int a(byte[] wlt, byte[] bmp, int flag) {
        return -1;
    }
}
