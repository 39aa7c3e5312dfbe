/*
 * Receives status values forwarded by EidJni.onIdcardStatusCB; without a listener they are logged.
 */
package com.lorvevia.sdk;

public interface IdcardStatusCallback
{
    public void onIdcardStatus(int cmd);
}
