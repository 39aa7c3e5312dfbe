/*
 * Receives what the reader code reports: status codes, messages, errors, SDK log entries, decoded
 * card data with a photo, and completion.
 */
package app.device;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface EidCallback {
    void onStatus(int status);
    void onMessage(String message);
    void onError(String message);
    void onLog(int type, String message);
    void onCardRead(String address, JSONObject info, Bitmap img);
    void onComplete();
}
