// Stand-in for a licensed ID-card photo (wlt) decoder (not served): it refuses, as the decoder does
// without its licence, and leaves the buffer untouched.
package com.est.usbdevice;

public class wltUtil {
    /** Decodes wlt into a raw RGB buffer with the given licence key; here always -1 (no licence). */
    public int Wlt2Bmp(byte[] wlt, byte[] out, String key) {
        return -1;
    }
}
