/*
 * Static entry points that drive the shared EidJni through its lifecycle. initSdk opens the USB
 * HID transport, startCheckCard installs listeners and starts, and shutdown tears everything down
 * in a fixed order.
 */
package com.lorvevia.sdk;

import android.content.Context;

import hid.UsbHidDevice;

public class EidSession extends EidApi
{
    public static boolean initSdk(Context context, boolean bReset, String appId)
    {
        return jni.init(context, bReset, appId);
    }

    public static boolean startCheckCard(CheckCardCallback checkCallback, IdcardStatusCallback statusCallback)
    {
        // Listeners are set before start, so an early event does not fall through to the logging
        // fallback.
        jni.setCheckCardCB(checkCallback);
        jni.setIdcardStatusCB(statusCallback);
        jni.onApduMode(false);

        return jni.start();
    }

    public static void shutdown()
    {
        // The native session is stopped before the USB device closes; disconnect and release run
        // last.
        jni.stop();

        if(UsbHidDevice.instance == null)
        {
            synchronized(UsbHidDevice.class)
            {
                if(UsbHidDevice.instance == null)
                {
                    UsbHidDevice.instance = new UsbHidDevice();
                }
            }
        }
        UsbHidDevice.instance.close();

        jni.disconnect();
        jni.release();
    }
  
}
