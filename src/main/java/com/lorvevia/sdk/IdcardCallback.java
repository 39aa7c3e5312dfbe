/*
 * Receives raw card events by code; EidJni.internalIdcardCallback implements it to route them.
 */
package com.lorvevia.sdk;

public interface IdcardCallback
{
    public void onIdcardData(int cmd, byte[] data);
}
