/*
 * Turns a fixed-size raw pixel buffer into a bitmap file image and can write it to disk. It copies
 * a stored header, swaps the byte order within each pixel and lays the rows out with padding. The
 * static block loads two native libraries for the declared native method.
 */
package com.example.libdecodewlt;

import java.io.File;
import java.io.FileOutputStream;

public class RAW2BMP {
    static byte[] BMP_HEADER = new byte[]{0x42, 0x4D, (byte) 0xCE, (byte) 0x97,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x36, 0x00, 0x00, 0x00, 0x28,
            0x00, 0x00, 0x00, 0x66, 0x00, 0x00, 0x00, 0x7E, 0x00, 0x00, 0x00,
            0x01, 0x00, 0x18, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    static {
        System.loadLibrary("HSRAW2BMP");
        System.loadLibrary("wlt2bmp");
    }

    public static native int HS_RAW2BMP(byte[] b, byte[] bmp, int flag);


    public static void convertToBmp(byte[] pRAWData, byte[] pBMPData, String bmpFile) {
        for (int i = 0; i < 54; i++) {
            pBMPData[i] = BMP_HEADER[i];
        }

        // 38556 = 126 rows × 306 bytes, and 306 bytes hold 102 three-byte pixels, so pRAWData must
        // hold at least 38556 bytes.
        byte[] byTemp = new byte[38556];

        // swap the first and third byte of every pixel
        for (int y = 0; y < 38556; y += 3) {
            byTemp[y] = pRAWData[y + 2];
            byTemp[y + 2] = pRAWData[y];
            byTemp[y + 1] = pRAWData[y + 1];
        }

        // 306 bytes per row, padded to 308 in the bitmap
        for (int y = 0; y < 126; y++) {
            // Each row starts 308 bytes after the previous one, a multiple of four. The last row
            // ends at 54 + 125 × 308 + 306 = 38860, so pBMPData must be at least that long, and
            // the two padding bytes per row keep whatever pBMPData already held.
            System.arraycopy(byTemp, y * 306, pBMPData, 54 + y * 308, 306);
        }
        // An empty name skips writing and leaves the result only in pBMPData.
        if (!"".equals(bmpFile)) {
            writeFile(pBMPData, bmpFile);
        }

    }

    /**
     * Writes the whole array. Any failure, including opening the file, is caught and only printed.
     */
    private static void writeFile(byte[] bmpData, String fileName) {
        try (FileOutputStream fileOS = new FileOutputStream(new File(fileName))) {
            fileOS.write(bmpData, 0, bmpData.length);
            fileOS.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
