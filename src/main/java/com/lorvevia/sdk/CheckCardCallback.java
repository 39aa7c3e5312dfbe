/*
 * Receives card events that EidJni's internal dispatcher turns into a string for each event code.
 */
package com.lorvevia.sdk;

public interface CheckCardCallback
{
    public void onCardCheck(int cmd, String szSN);
}
