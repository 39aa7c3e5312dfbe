/*
 * Listener for APDU events relayed by EidJni.onApduCB, which passes type 1.
 */
package com.lorvevia.sdk;

public interface ApduCallback
{
    public void onApdu(byte type, byte cmd, byte param, byte[] data);
}
