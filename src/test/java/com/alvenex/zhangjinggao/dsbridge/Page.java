/*
 * Plays the page side of a DWebView in tests: call invokes the "_dsbridge" JavaScript interface as
 * page script would, and native answers are read back from the scripts the shadow WebView
 * recorded. Answers to bridge calls go to the page function "cb", the prefix answerCode expects.
 */
package com.alvenex.zhangjinggao.dsbridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowWebView;

/** Test helper: plays the page shown in a DWebView (Robolectric runs no JavaScript). */
public final class Page {
    private final DWebView view;

    public Page(DWebView view) {
        this.view = view;
    }

    public ShadowWebView shadow() {
        // Shadow of the WebView the DWebView wraps; it records injected interfaces, evaluated
        // scripts and their callbacks.
        return shadowOf((WebView) view.getView());
    }

    /** The page calls a bridge method; the answers go to the page's function "cb". */
    public void call(String name, String message) {
        ((DWebView.Bridge) shadow().getJavascriptInterface("_dsbridge")).call(name, message, "cb");
        // Idle so work the bridge posts to the main thread has run before the caller reads
        // lastScript.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String lastScript() {
        return shadow().getLastEvaluatedJavascript();
    }

    /** The code of the last answer, when the last script native code evaluated is an answer. */
    public int answerCode() throws JSONException {
        String script = lastScript();
        assertTrue(script, script.startsWith("window[\"cb\"]("));
        // Strips the prefix and closing parenthesis; the argument is a JSON string literal, so
        // JSONTokener first unquotes it and the inner text is parsed as an object, e.g.
        // window["cb"]("{\"code\":200}") yields 200.
        String quoted = script.substring("window[\"cb\"](".length(), script.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue()).getInt("code");
    }

    /** The handler native code called last returns {@code json} (the value as JSON text). */
    public void handlerReturns(String json) {
        // Only the callback of the most recent evaluateJavascript call is reached, so this must
        // follow directly after the native call that asked the page.
        shadow().getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }
}
