/*
 * Switches fingerprint reader power by writing one-character values to a fixed set of sysfs
 * control nodes, through a single process-wide instance. powerOn writes '1' to each enable node,
 * then a two-value sequence to each of the two poweron nodes. powerOff writes '0' to the enable
 * nodes and different two-value sequences to the poweron nodes. A write to a node that does not
 * exist is logged and skipped, so one call runs through every node whichever ones a device has.
 */
package com.cw.fpjrasdk;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@Deprecated
public class UsbFpPowerSwitch {

    private static String usbFpEnablePath = "/sys/class/usbfp_gpios/usbfp-en/enable";
    private static String fparaEnablePath = "/sys/class/fpara_gpios/fpara-en/enable";
    private static String fingerPowerPath = "/sys/class/finger/finger/poweron";
    private static String gpioPowerPath = "/sys/class/gpio_power/stm32power/enable";
    private static String u8FingerPowerPath = "/sys/class/u8finger/u8finger/poweron";
    private String stm32EnablePath = "/sys/class/stm32_gpios/stm32-en/enable";

    private static final UsbFpPowerSwitch instance = new UsbFpPowerSwitch();

    /**
     * These arrays are public and not final, so a caller that changes them changes what later
     * powerOn and powerOff calls write.
     */
    public byte[] onValue = {'1'};
    public byte[] offValue = {'0'};
    private final byte[] pulseHighA = {'1'};
    private final byte[] pulseTwo = {'2'};
    private final byte[] pulseLowA = {'0'};
    private final byte[] pulseThree = {'3'};

    private final byte[] pulseHighB = {'1'};
    private final byte[] pulseThreeB = {'3'};
    private final byte[] pulseLowB = {'0'};
    private final byte[] pulseTwoB = {'2'};

    private UsbFpPowerSwitch() {
    }

    public static UsbFpPowerSwitch getInstance() {
        return instance;
    }

    /**
     * Each write opens, writes and closes its node separately. So the two values sent to each
     * poweron node, finger ('1' then '2') and u8finger ('1' then '3'), arrive as separate writes
     * in that order.
     */
    public void powerOn() {

        writeGpioValue(usbFpEnablePath, onValue);
        writeGpioValue(fparaEnablePath, onValue);
        writeGpioValue(usbFpEnablePath, onValue);
        writeGpioValue(fparaEnablePath, onValue);

        writeGpioValue(stm32EnablePath, onValue);

        writeGpioValue(gpioPowerPath, onValue);

        writeGpioValue(fingerPowerPath, onValue);
        writeGpioValue(fingerPowerPath, pulseTwo);

        writeGpioValue(u8FingerPowerPath, pulseHighB);
        writeGpioValue(u8FingerPowerPath, pulseThreeB);
    }

    /**
     * The poweron sequences differ from powerOn's: finger gets '0' then '3', and u8finger gets '0'
     * then '2'. gpio power is written '0' both before and after the u8finger steps.
     */
    public void powerOff() {

        writeGpioValue(usbFpEnablePath, offValue);
        writeGpioValue(fparaEnablePath, offValue);
        writeGpioValue(usbFpEnablePath, offValue);
        writeGpioValue(fparaEnablePath, offValue);

        writeGpioValue(stm32EnablePath, offValue);

        //pulse
        writeGpioValue(fingerPowerPath, offValue);
        writeGpioValue(fingerPowerPath, pulseThree);

        writeGpioValue(gpioPowerPath, offValue);

        writeGpioValue(u8FingerPowerPath, pulseLowB);
        writeGpioValue(u8FingerPowerPath, pulseTwoB);

        writeGpioValue(gpioPowerPath, offValue);
    }

    // Writes the given value to a sysfs control node.
    private void writeGpioValue(String path, byte[] value) {
        // Try-with-resources closes the node after each write. A missing node or a failed write is
        // logged and swallowed, so callers cannot tell whether any write took effect.
        try (FileOutputStream nodeOut = new FileOutputStream(path)) {
            nodeOut.write(value);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("cwfbiUSBSwitch", "---------------setGpio------FileNotFoundException---------------" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("cwfbiUSBSwitch", "---------------setGpio-------IOException--------------" + e.toString());
        }
    }


}
