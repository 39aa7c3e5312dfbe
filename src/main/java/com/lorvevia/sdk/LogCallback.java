/*
 * Receives native log messages; when set, it replaces EidJni's Android log fallback.
 */
package com.lorvevia.sdk;

public interface LogCallback
{
    public void onLogCB(int type, String msg);
}
