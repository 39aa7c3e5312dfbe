/*
 * Switches power for the sfz and finger devices by writing single ASCII command bytes to sysfs
 * control nodes. A lazily created singleton holds two flags, set through setSfzOpen and
 * setFingerOpen, which openUsb and closeUsb read to choose which commands to send, so the flags
 * should be set before those calls. openUsb always sends two init bytes and then turns on each
 * flagged device. closeUsb turns off each unflagged device and sends two further bytes when both
 * are unflagged. Every write goes through setGpioStatus, which opens the node afresh, writes, and
 * only logs failures.
 */
package com.cw.serialportsdk;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbPowerManager {

    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UsbPowerManager instance;
    private static String fingerPowerOnPath = "/sys/class/finger/finger/poweron";//指纹开机的节点
    private static String gpioPowerPath = "/sys/class/gpio_power/stm32power/enable";//gpio power的节点
    private static String fingerGpioPath = "/sys/class/gpio_power/stm32power/enable";//指纹控制的gpio power节点
    private static String u8FingerPowerOnPath = "/sys/class/u8finger/u8finger/poweron";//指纹开机的节点
    /**
     * Commands are ASCII characters, so '5' is the single byte 0x35, written to the node as is.
     */
    private byte[] fingerOnValue = {'5'};//指纹上电的字符
    private byte[] fingerOffValue = {'4'};//指纹断电的字符
    private byte[] fingerCmdThree = {'3'};
    private byte[] fingerCmdTwo = {'2'};
    private byte[] fingerCmdOne = {'1'};
    private byte[] fingerCmdZero = {'0'};
    private final byte[] sfzFirstOn = {'1'};
    private final byte[] sfzFirstOff = {'0'};
    private final byte[] sfzSecondOn = {'2'};
    private final byte[] sfzSecondOff = {'3'};
    private final byte[] fingerFirstOn = {'1'};
    private final byte[] fingerFirstOff = {'0'};
    private final byte[] fingerSecondOn = {'3'};
    private final byte[] fingerSecondOff = {'2'};


    private String sfzGpioPath = "/sys/class/gpio_power/stm32power/enable";
    private String serialPortPath = "/dev/ttyHSL1";//串口号
    private int baudRate = 115200;//波特率
    private byte[] serialOnCmd = {'1'};
    private byte[] serialOffCmd = {'0'};

    private String gpioPathAlt = "/sys/class/gpio_power/stm32power/enable";
    private String serialPortPathAlt = "/dev/ttyHSL1";//串口号
    private int baudRateAlt = 115200;//波特率
    private byte[] serialOnCmdAlt = {'1'};
    private byte[] serialOffCmdAlt = {'0'};


    private String gpioPathFinal = "/sys/class/gpio_power/stm32power/enable";
    private byte[] altOnCmd = {'1'};
    private byte[] altOffCmd = {'0'};
    private String serialPortPathFinal = "/dev/ttyHSL1";//串口号
    private int baudRateFinal = 115200;//波特率

    private byte[] openSfzCmd = {'J'};
    private byte[] closeSfzCmd = {'I'};
    private byte[] sfzInitCmd = {'L'};
    private byte[] closeAllCmdFirst = {'K'};
    private byte[] fingerInitCmd = {'F'};
    private byte[] closeAllCmdSecond = {'E'};
    /**
     * Both flags start false, so closeUsb before any setter sends every shutdown command, while
     * openUsb sends only the two init bytes.
     */
    private boolean sfzOpen = false;
    private boolean fingerOpen = false;

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two racing threads from each constructing one.
     */
    public static UsbPowerManager getInstance() {
        if (instance == null) {
            synchronized (UsbPowerManager.class) {
                if (instance == null) {
                    instance = new UsbPowerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the flag; no node is written until openUsb or closeUsb runs.
     */
    public void setSfzOpen(boolean sfzOpen) {
        this.sfzOpen = sfzOpen;
    }

    public void setFingerOpen(boolean fingerOpen) {
        this.fingerOpen = fingerOpen;
    }

    //打开usb
    public void openUsb() {
        Log.i("USBCombinationKeys", "openUSB isOpenSFZ = " + sfzOpen + ",isOpenFinger = " + fingerOpen);
        // The init bytes go first, in this order, on every call whatever the flags are.
        setGpioStatus(gpioPathFinal, sfzInitCmd);
        setGpioStatus(gpioPathFinal, fingerInitCmd);
        if (sfzOpen) {
            //打开身份证
            Log.i("USBCombinationKeys", "openUSB OpenSFZ");
            setGpioStatus(gpioPathFinal, openSfzCmd);
        }
        if (fingerOpen) {
            //打开指纹
            Log.i("USBCombinationKeys", "openUSB OpenFinger");
            // fingerGpioPath holds the same path string as gpioPathFinal, so every write in this
            // class reaches one node.
            setGpioStatus(fingerGpioPath, fingerOnValue);
        }
    }


    //关闭usb
    public void closeUsb() {
        Log.i("USBCombinationKeys", "closeUSB isOpenSFZ = " + sfzOpen + ",isOpenFinger = " + fingerOpen);
        // Acts on devices whose flag is false, the inverse of openUsb, so a device flagged open
        // stays powered; with sfzOpen true and fingerOpen false only fingerOffValue is sent.
        if (!sfzOpen) {
            //关闭身份证
            Log.i("USBCombinationKeys", "closeUSB SFZ");
            setGpioStatus(gpioPathFinal, closeSfzCmd);
        }

        if (!fingerOpen) {
            //关闭指纹
            Log.i("USBCombinationKeys", "closeUSB Finger");
            setGpioStatus(fingerGpioPath, fingerOffValue);
        }

        // Both operands are plain booleans, so & gives the same result as &&; the branch runs only
        // when both flags are false and sends K then E.
        if (!fingerOpen & !sfzOpen) {

            Log.i("USBCombinationKeys", "closeUSB Close All");
            setGpioStatus(gpioPathFinal, closeAllCmdFirst);
            setGpioStatus(gpioPathFinal, closeAllCmdSecond);
        }
    }

    /**
     * 设置Gpio的状态
     *
     * @param filePath gpio的路径
     * @param value    写入的值
     */

    private void setGpioStatus(String filePath, byte[] value) {


        // try-with-resources closes the stream after each write, so every command is its own open,
        // write and close. Errors are caught and logged, callers get no signal, and later commands
        // still run.
        try (FileOutputStream fileWriter = new FileOutputStream(filePath)) {
            fileWriter.write(value);
            Log.e("USBCombinationKeys", value + "------------------setGpioStatus suc----------------------");
        } catch (FileNotFoundException e) {
            Log.e("USBCombinationKeys", value + "------------------setGpioStatus----------------------" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("USBCombinationKeys", value + "------------------setGpioStatus----------------------" + e.toString());
            e.printStackTrace();
        }
    }

}
