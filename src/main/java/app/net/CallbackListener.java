/*
 * Three callbacks: a response string, a failure message, or a code.
 */
package app.net;

public interface CallbackListener {
    void onSuccess(String response);

    void onFailure(String message);

    void onCode(int code);
}
