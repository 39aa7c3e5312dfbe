/*
 * Answers data passed by EidJni.onRfalExtCB, which returns the reply bytes unchanged.
 */
package com.lorvevia.sdk;

public interface RfalExtCallback
{
    public byte[] onRfalExt(byte[] data);
}
