/*
 * Static front end over the shared EidJni singleton. Each method forwards to one native or wrapper
 * call and returns that result unchanged. The command switches are packed into a three-byte config
 * record by EidJni.setNfcCmdSwitch.
 */
package com.lorvevia.sdk;

public class EidApi
{
    public static final EidJni jni = EidJni.getInst();

    public static String getVersion()
    {
        // This string is fixed in Java, unlike the other version getters, which query the native
        // library.
        return "3.4.8";
    }

    public static String getSdkVersion()
    {
        return jni.getSdkVersion();
    }

    public static String getProVersion()
    {
        return jni.getProVersion();
    }

    public static String getHardVersion()
    {
        return jni.getHardVersion();
    }

    public static String getSamId()
    {
        return jni.getSAMID();
    }

    public static void setLogCallback(LogCallback callback)
    {
        jni.setLogCB(callback);
    }

    public static void setNfcCmdCallback(NfcCmdCallback callback)
    {
        jni.setNfcCmdCB(callback);
    }

    public static boolean setNfcCmdSwitch(byte cmd, boolean valid)
    {
        // Group 0 addresses one NFC command by its code, e.g. cmd 5 with valid true sends the
        // record {0, 5, 1}.
        return jni.setNfcCmdSwitch((byte) 0, cmd, valid);
    }

    public static boolean setMiscCmdSwitch(boolean valid)
    {
        // Group 3 with command byte 0 turns the misc switch on or off as a whole.
        return jni.setNfcCmdSwitch((byte) 3, (byte) 0, valid);
    }

    public static boolean sendNfcA(byte[] data)
    {
        return jni.sendNfcACmd(data);
    }

    public static boolean updateData(byte[] data, int len)
    {
        return jni.onUpdateData(data, len);
    }

    public static boolean stop()
    {
        return jni.stop();
    }

    public static boolean restart()
    {
        return jni.restart();
    }

    public static boolean updateBegin()
    {
        return jni.onUpdateBegin();
    }

    public static boolean updateSuccess()
    {
        return jni.onUpdateSuccess();
    }

    public static boolean updateError()
    {
        return jni.onUpdateError();
    }

    public static boolean sendNfcV(byte[] data)
    {
        return jni.sendNfcVCmd(data);
    }
}
