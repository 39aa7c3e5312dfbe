/*
 * Drives a USB fingerprint reader through the FingerprintUsbReader base class. The constructor
 * scans the UsbManager's device list for one of two vendor/product id pairs and records whether it
 * found one. open refuses to run without a match, then opens the device and queries the module
 * count. The other methods pass fixed arguments to base-class calls and return their codes.
 */
package com.cw.fpjrasdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;

import reader.FingerprintUsbReader;

public class JraUsbFingerprintDevice extends FingerprintUsbReader {
    @SuppressWarnings("unused") private static int imageWidth = 256;
    @SuppressWarnings("unused") private static int imageHeight = 288;

    /**
     * Static and public, so all instances share it; its size is 256 × 288 = 73728 bytes.
     */
    public static byte[] imageBuffer = new byte[imageHeight * imageWidth]; // fingerprint image data

    /**
     * Stays -1 until open runs. After that it holds getDeviceCount's result, which is -3 when the
     * query fails.
     */
    private int fingerprintCount = -1;
    private boolean deviceFound = false;

    /**
     * The scan covers every attached device, not only the usbDevice passed in, and stops at the
     * first match.
     */
    public JraUsbFingerprintDevice(UsbManager usbManager, UsbDevice usbDevice){
        super(usbManager,usbDevice);
        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
        Collection<UsbDevice> deviceCollection = deviceHashMap.values();

        // Look for one of the supported readers by vendor and product id.
        for (UsbDevice device : deviceCollection) {
            if(0x2109 == device.getVendorId() && 0x7638 == device.getProductId()){
                deviceFound = true;
                Log.i("cwJRA_API", "find this usb device vID:0x2109");
                break;
            }else if(0x0453 == device.getVendorId() && 0x9005 == device.getProductId()){
                deviceFound = true;
                Log.e("cwJRA_API", "find this usb device vID:0x0453");
                break;
            }
        }
    }

    /**
     * Returns -1 when the constructor found no supported device and -2 if opening or counting
     * throws. Otherwise it returns openDevice's result; the count is queried even when openDevice
     * returns a nonzero code.
     */
    public int open(){
        try {
            if(deviceFound == false){
                Log.e("cwJRA_API", "can't find this device!");
                return -1;
            }
            int result = super.openDevice();
            fingerprintCount=getDeviceCount();
            Log.i("cwJRA_API", "--当前JRA模组有指纹数量为: "+ fingerprintCount);
            return result;
        } catch (Exception e) {
            Log.e("cwJRA_API", "----------openJRA-----------" + e.toString());
            return -2;
        }
    }

    /**
     * An exception is logged and turned into 2, a positive code, unlike open's negative ones.
     */
    public int close(){
        try {
            return super.closeDevice(0);
        } catch (Exception e) {
            Log.e("cwJRA_API", "----------closeJRA-----------" + e.toString());
            return 2;
        }
    }

    public int cancel() {
        return super.cancelCapture(-1);
    }

    public int capture(byte[] imageBuffer){
        return super.captureImage(-1,imageBuffer);
    }

    /**
     * Only hardModuleNumbers[0] is returned; the other two arrays are filled by getDeviceInfo and
     * then dropped. A nonzero result from getDeviceInfo gives -3.
     */
    public int getDeviceCount(){
        int[] deviceNumbers = new int[1];
        int[] hardModuleNumbers = new int[1];
        int[] enableOptical= new int[1000];
        int result = getDeviceInfo(deviceNumbers, enableOptical, hardModuleNumbers);
        if(result != 0){
            Log.e("cwJRA_API", "获取设备信息失败");
            return -3;
        }
        return hardModuleNumbers[0];
    }

    @Override
    public int initialize(Context context, byte[] key){
        return super.initialize(context, key);
    }

}
