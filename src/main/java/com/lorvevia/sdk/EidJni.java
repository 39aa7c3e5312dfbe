/*
 * Java side of a native card-reader library. The init variants configure a transport (BLE, UART or
 * USB HID) and then call native init with that mode's name. The native layer then calls back into
 * the on*CB methods. Those methods forward to whichever listener field is set, and fall back to
 * Android logging or a default return value when it is null. Setting a check-card or NFC listener
 * also installs internalIdcardCallback, which splits raw event codes between those two listeners.
 */
package com.lorvevia.sdk;

import android.content.Context;
import android.util.Log;

import app.usb.HexEncoder;
import hid.UsbHidDevice;

import java.util.Arrays;

public class EidJni
{
    static
    {
        // Static blocks and initializers run in textual order, so the library is loaded and every
        // native method is bound before instance is created.
        System.loadLibrary("_eididcard_sdk");
    }

    /**
     * The one shared object returned by getInst and inst. The listener fields live on it, so every
     * caller shares one set of listeners.
     */
    public static EidJni instance = new EidJni();

    public static EidJni getInst()
    {
        return instance;
    }

    public static EidJni inst()
    {
        return instance;
    }

    public boolean initBle(String appId)
    {
        return this.init(appId, "BLE");
    }

    public boolean initUart(String appId, String path, int baudrate)
    {
        // Transport settings are applied before init, which itself receives only the mode name.
        this.setUart(path, baudrate);
        return this.init(appId, "UART");
    }

    public boolean init(Context context, boolean bReset, String appId)
    {
        // Calls initUsbHid with the fixed vendor ID 1155 and product ID 59398.
        return this.initUsbHid(context, bReset, appId, 1155, 59398);
    }

    public boolean initUsbHid(Context context, boolean bReset, String appId, int vid, int pid)
    {
        // Kept for openUsbHid, which passes this context to UsbHidDevice.open.
        this.context = context;
        this.setUsbHid(bReset, vid, pid);
        return this.init(appId, "USBHID");
    }

    public void setCheckCardCB(CheckCardCallback callback)
    {
        checkCardCallback = callback;
        // Installs the internal dispatcher in place of any custom IdcardCallback. A later
        // setIdcardCB call replaces the dispatcher, and check-card events then no longer reach
        // checkCardCallback.
        setIdcardCB(internalIdcardCallback);
    }

    public void setIdcardStatusCB(IdcardStatusCallback callback)
    {
        idcardStatusCallback = callback;
    }

    public void setNfcCmdCB(NfcCmdCallback callback)
    {
        nfcCmdCallback = callback;
        // Uses the same dispatcher as setCheckCardCB, so the two listeners can be set in either
        // order and both still receive their events.
        setIdcardCB(internalIdcardCallback);
    }

    public boolean setNfcCmdSwitch(byte group, byte cmd, boolean valid)
    {
        // The record is group, command, then 1 for enabled or 0 for disabled, sent as config type
        // 10 with open flag 0. For example, group 3, cmd 0, valid true gives {3, 0, 1}.
        byte[] buf = new byte[]{group, cmd, (byte) (valid? 1: 0)};
        return this.setCfg(10, 0, buf);
    }

    public void setRfalExtCB(RfalExtCallback callback)
    {
        rfalExtCallback = callback;
    }

    public boolean setRfalSwitch(byte group, byte cmd, boolean valid)
    {
        // Same three-byte layout as setNfcCmdSwitch, but sent as config type 11.
        byte[] buf = new byte[]{group, cmd, (byte) (valid? 1: 0)};
        return this.setCfg(11, 0, buf);
    }

    public void setHidWriteCB(HidWriteCallback callback)
    {
        hidWriteCallback = callback;
    }

    public void setIdcardCB(IdcardCallback callback)
    {
        idcardCallback = callback;
    }

    public void setLogCB(LogCallback callback)
    {
        logCallback = callback;
    }

    public boolean isStart()
    {
        // Any status of 2 or more counts as started. What each value means comes from the native
        // library.
        return this.getStatus() >= 2;
    }

    public native byte[] wltUnpack(byte[] idcard_data);

    public native int getStatus();

    public native boolean setHost(int index, String host, int port);

    public native boolean setHostEnable(int index, boolean enable);

    public native boolean setPublicKey(int index, String key);

    public native boolean setAppID(String appId);

    public native boolean init(String appId, String mode);

    public native boolean setUart(String path, int baudrate);

    public native boolean setUsbHid(boolean bReset, int vid, int pid);

    public native boolean setUsbHidIODelay(int delay);

    public native boolean stop();

    public native boolean pause();

    public native boolean resume();

    public native boolean restart();

    public native void release();

    public native boolean start();

    public native boolean read();

    public native boolean onApduMode(boolean onlyApdu);

    public boolean sendNfcACmd(byte[] data)
    {
        // Sends module 1, subnumber 0, command 0x11. sendNfcVCmd and sendNfcBCmd differ only in
        // subnumber (0x50 and 0x10). The length comes from data.length, so data must be non-null.
        return this.sendCmd((byte) 1, (byte) 0, (byte) 0x11, data, data.length);
    }

    public native boolean sendCmd(byte module, byte subnum, byte cmd, byte[] data, int len);

    public native boolean setTransDelay(int delay);

    public native boolean setCfg(int cfgType, int openFlag, byte[] data);

    public native boolean setAutoSdt(boolean isAutoSetSdt);

    public native boolean setOnlyReqID(boolean isOnlyReqID);

    /**
     * Routes each event code either to the NFC listener or to the check-card listener, and drops
     * the event when that listener is null.
     */
    public final IdcardCallback internalIdcardCallback = new IdcardCallback()
    {
        @Override
        public void onIdcardData(int cmd, byte[] data)
        {
            switch(cmd)
            {
                // Code -90, like codes 0x5A to 0x5D below, goes to the NFC listener with its raw
                // bytes.
                case -90:
                {
                    if(nfcCmdCallback != null)
                    {
                        nfcCmdCallback.onNfcCmd(cmd, data);
                    }
                } break;
                case 1:
                case 5:
                {
                    if(checkCardCallback != null)
                    {
                        // Only the first byte is used, formatted as one character; e.g. data
                        // {0x41, 0x42} gives "A".
                        String strSN = String.format("%c", data[0]);
                        checkCardCallback.onCardCheck(cmd, strSN);
                    }
                } break;
                case 4:
                case 6:
                {
                    if(checkCardCallback != null)
                    {
                        // The whole array is converted by HexEncoder.toHex instead of being read
                        // as text.
                        String strSN = HexEncoder.toHex(data);
                        checkCardCallback.onCardCheck(cmd, strSN);
                    }
                } break;
                case 0x5A:
                case 0x5B:
                case 0x5C:
                case 0x5D:
                {
                    if(nfcCmdCallback != null)
                    {
                        nfcCmdCallback.onNfcCmd(cmd, data);
                    }
                } break;
                case 2:
                case 3:
                case 0xCA:
                {
                    if(checkCardCallback != null)
                    {
                        // Decoded with the platform default charset.
                        String strSN = new String(data);
                        checkCardCallback.onCardCheck(cmd, strSN);
                    }
                } break;
                // Any other code also goes to the check-card listener as text. Unlike the cases
                // above, null data is allowed here and gives a null string.
                default:
                {
                    if(checkCardCallback != null)
                    {
                        String strSN = null;
                        if(data != null)
                        {
                            strSN = new String(data);
                        }
                        checkCardCallback.onCardCheck(cmd, strSN);
                    }
                }
            }
        }
    };

    // 由底层回调
    public void onIdcardCB(int type, byte[] data)
    {
        // A set idcardCallback takes the event exclusively. Without one the event is only logged,
        // with the bytes printed element by element.
        if(idcardCallback != null)
        {
            idcardCallback.onIdcardData(type, data);
            return;
        }
        String traceInfo;
        if(data != null && data.length > 0)
        {
            traceInfo = String.format("onIdcardCB: type=%d, data=%s", type, Arrays.toString(data));
        }
        else
        {
            traceInfo = String.format("onIdcardCB: type=%d", type);
        }
        Log.i("EidJni", traceInfo);
    }

    // 由底层回调
    public void onIdcardStatusCB(int status)
    {
        // Without a listener the status is only logged.
        if(idcardStatusCallback != null)
        {
            idcardStatusCallback.onIdcardStatus(status);
            return;
        }
        String traceInfo;
        traceInfo = String.format("onIdcardStatusCB: type=%d", status);
        Log.i("EidJni", traceInfo);
    }

    // 由底层回调
    public void onLogCB(int level, String msg)
    {
        if(logCallback != null)
        {
            logCallback.onLogCB(level, msg);
            return;
        }
        // Fallback mapping of native levels: 2 is info, 3 is warning, 4 is error, and any other
        // value is debug.
        switch(level)
        {
            case 2:
            {
                Log.i("EidJni", msg);
            } break;
            case 3:
            {
                Log.w("EidJni", msg);
            } break;
            case 4:
            {
                Log.e("EidJni", msg);
            } break;
            default:
            {
                Log.d("EidJni", msg);
            } break;
        }
    }

    // 由底层回调
    public boolean onHidWrite(byte[] data)
    {
        // The listener's result is returned to the caller; false is reported when no listener is
        // set.
        if(hidWriteCallback != null)
        {
            return hidWriteCallback.write(data);
        }
        return false;
    }

    /**
     * Returns the listener's reply bytes, or null when no listener is set.
     */
    public byte[] onRfalExtCB(byte[] data)
    {
        if(rfalExtCallback != null)
        {
            return rfalExtCallback.onRfalExt(data);
        }
        return null;
    }

    public native boolean onRfalExtStart(int type);

    public native boolean onHidRead(byte[] rsp);

    // 由底层回调
    public void onApduCB(byte cmd, byte param, byte[] data)
    {
        // The APDU listener is always given type 1. Without a listener the event is logged, and
        // empty but non-null data is logged as "data=null" as well.
        if(apduCallback != null)
        {
            apduCallback.onApdu((byte) 1, cmd, param, data);
            return;
        }
        String traceInfo;
        if(data != null && data.length > 0)
        {
            traceInfo = String.format("onApduCB: cmd=%d, param=%d, data=%s", cmd, param, Arrays.toString(data));
        }
        else
        {
            traceInfo = String.format("onApduCB: cmd=%d, param=%d, data=null", cmd, param);
        }
        Log.i("EidJni", traceInfo);
    }

    public void setApduCB(ApduCallback callback)
    {
        apduCallback = callback;
    }


    public native String Test();

    public native boolean update(String sdt_filepath);

    public native boolean onRestartNfc();

    public boolean sendNfcVCmd(byte[] data)
    {
        return this.sendCmd((byte) 1, (byte) 0x50, (byte) 0x11, data, data.length);
    }

    public boolean sendNfcBCmd(byte[] data)
    {
        return this.sendCmd((byte) 1, (byte) 0x10, (byte) 0x11, data, data.length);
    }

    public native boolean onUpdateBegin();

    public native boolean onUpdateSuccess();

    public native boolean onUpdateError();

    public native boolean onUpdateData(byte[] data, int len);

    public boolean sendApduNfcA(byte PackMode, byte[] data)
    {
        // PackMode goes in the command byte slot; the one-argument overload passes 0. The
        // subnumbers are 0x20 for A, 0x30 for B and 0x51 for V.
        return this.sendCmd((byte) 1, (byte) 0x20, PackMode, data, data.length);
    }

    public boolean sendApduNfcA(byte[] data)
    {
        return this.sendApduNfcA((byte) 0, data);
    }

    public boolean sendApduNfcB(byte PackMode, byte[] data)
    {
        return this.sendCmd((byte) 1, (byte) 0x30, PackMode, data, data.length);
    }

    public boolean sendApduNfcB(byte[] data)
    {
        return this.sendApduNfcB((byte) 0, data);
    }

    public boolean sendApduNfcV(byte PackMode, byte[] data)
    {
        return this.sendCmd((byte) 1, (byte) 0x51, PackMode, data, data.length);
    }

    public native boolean connect();

    public native boolean disconnect();

    public native boolean setImg(boolean isImg);

    public native String getProID();

    public native String getSAMID();

    public native String getProVersion();

    public native String getSdkVersion();

    public native String getHardVersion();

    /**
     * Listener slots read by the callback methods. Each stays null until its setter runs, and null
     * selects the fallback path.
     */
    public IdcardCallback idcardCallback = null;
    public IdcardStatusCallback idcardStatusCallback = null;
    public CheckCardCallback checkCardCallback = null;
    public NfcCmdCallback nfcCmdCallback = null;
    public HidWriteCallback hidWriteCallback = null;
    public ApduCallback apduCallback = null;
    public LogCallback logCallback = null;
    public RfalExtCallback rfalExtCallback = null;
    /**
     * Set only by initUsbHid, so openUsbHid must not run before it.
     */
    public Context context = null;

    public int openUsbHid(int vid, int pid)
    {
        // Creates the shared UsbHidDevice if none exists, checking again under the class lock
        // before creating it.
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
        UsbHidDevice inst = UsbHidDevice.instance;
        if(!inst.open(this.context, vid, pid))
        {
            // A return of 0 signals that the device did not open; otherwise the device's handle is
            // returned.
            return 0;
        }
        return inst.getHandle();
    }

    public void closeUsbHid()
    {
        // Creates the shared device first if needed, so close always has an object to act on.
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
    }

}
