// Stand-in for a licensed ID-card photo (wlt) decoder (not served): it refuses, as the decoder does
// without its licence, and writes no bitmap.
package com.synjones.bluetooth;

public class DecodeWlt {
    /** Decodes the wlt file into a bmp file; here always -1 (no licence). */
    public int Wlt2Bmp(String wltPath, String bmpPath) {
        return -1;
    }
}
