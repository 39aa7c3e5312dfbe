/*
 * Deprecated thin wrapper that forwards initialize, exit and quality scoring to the static Bione
 * API and returns Bione's codes unchanged. It also publishes a set of result codes as fields, with
 * 0 for success and negative values for errors.
 */
package com.cw.fpfbbsdk;

import android.content.Context;

import cn.com.aratek.fp.Bione;
import cn.com.aratek.fp.FingerprintImage;

@Deprecated
public class BioneFingerprintWrapper {

    /**
     * Created on the first getInstance call. The constructor stays public, so separate instances
     * can also be made.
     */
    private static BioneFingerprintWrapper INSTANCE;
    private static String powerControlPath = "/sys/class/u8finger/u8finger/poweron";
    private static int powerOnValue = 2;

    /**
     * Unlike the other codes, this one is static and can be read without an instance.
     */
    public static int errorUnknown = -2004;

    // 0 means success.
    public final int resultSuccess = 0;
    public final int errorInitFailed = -1006;
    public final int errorParam = -2000;
    public final int errorNoDevice = -2001;
    public final int errorBusy = -2002;
    public final int errorCapture = -2003;
    public final int errorImageQuality = -2005;
    public final int errorTimeout = -2006;
    public final int errorNoFinger = -2007;
    public final int errorAlreadyOpen = -2008;
    public final int errorFileIo = -2010;
    public final int errorMemory = -2011;
    public final int errorUnsupported = -2012;
    public final int errorCancelled = -2013;
    public final int errorDeviceLost = -2014;

    private final byte[] pulseOne = {'1'};
    private final byte[] pulseThree = {'3'};

    private final byte[] pulseZero = {'0'};
    private final byte[] pulseTwo = {'2'};

    public BioneFingerprintWrapper() {
    }

    public static BioneFingerprintWrapper getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new BioneFingerprintWrapper();
        }
        return INSTANCE;
    }

    public int exit() {
        return Bione.exit();
    }

    /**
     * Passes the context and license path through unchanged and returns Bione's result code as is.
     */
    public int initialize(final Context context, final String licensePath) {
        return Bione.initialize(context, licensePath);
    }

    public int getFingerprintQuality(FingerprintImage image) {
        return Bione.getFingerprintQuality(image);
    }

}
