/*
 * Listener EidJni.onHidWrite uses for HID writes; its result returns to the caller.
 */
package com.lorvevia.sdk;

public interface HidWriteCallback
{
    public boolean write(byte[] data);
}
