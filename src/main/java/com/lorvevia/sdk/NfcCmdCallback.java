/*
 * Receives NFC events, with raw bytes, that EidJni's internal dispatcher routes by code.
 */
package com.lorvevia.sdk;

public interface NfcCmdCallback
{
    public void onNfcCmd(int cmd, byte[] data);
}
