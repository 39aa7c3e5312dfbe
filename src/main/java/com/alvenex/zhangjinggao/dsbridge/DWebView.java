/*
 * Keeps one map from namespace to bridge object, and the page reaches it only through the Bridge
 * added in init. A page call moves to the main thread, where dispatch finds the object by
 * namespace, looks up the method by reflection and invokes it with a PageAnswer that writes
 * results back by evaluating script. callHandler goes the other way: it builds a call expression
 * from JSON-wrapped arguments and decodes what the page returns.
 */
package com.alvenex.zhangjinggao.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * X5 WebView with a JavaScript bridge.
 * <p>
 * Page to native: the page calls {@code _dsbridge.call(name, message, callback)}. {@code name} is
 * "namespace.method", or the bare method name for an object added without a namespace;
 * {@code message} is the JSON text of the object the method receives as {@code msg} (text that is
 * not a JSON object arrives as an empty object); {@code callback} names a global function of the
 * page that receives, as its argument, every value the method passes to
 * {@link CompletionHandler#complete}. Only public methods annotated {@link JavascriptInterface}
 * with the parameters (Object msg, CompletionHandler handler) are reached; they run on the main
 * thread.
 * <p>
 * Native to page: {@link #callHandler} evaluates {@code name(args...)} in the page and hands the
 * handler's return value to the callback: a string as it is, any other value as its JSON text.
 */
public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";

    /**
     * Adding a second object under an existing namespace replaces the first, so the page can no
     * longer reach the first object's methods.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // JavaScript must be enabled for the page to call the bridge and for callHandler's scripts
        // to run; the bridge is added here, so it exists before any page loads.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Exposes the object's bridge methods to the page under "namespace.method"; a null or empty
     * namespace exposes them under their bare names.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** The objects added with {@link #addJavascriptObject}. */
    public Object[] getJavascriptObjects() {
        return javascriptObjects.values().toArray();
    }

    /**
     * Calls the page's handler {@code method} with {@code args}; its return value goes to
     * {@code handler}.
     */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(JSONObject.wrap(arg));
            }
        }
        String arguments = array.toString();
        // Stripping the array's brackets leaves the argument list: args {1, "a"} give [1,"a"] and
        // the script name(1,"a"), and no args give name().
        String script = method + "(" + arguments.substring(1, arguments.length() - 1) + ")";
        runOnMain(() -> evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (handler != null) {
                    // The cast is unchecked and the value is always a String or null, so T must be
                    // a type that a String can be.
                    handler.onValue((T) decodeReturnValue(value));
                }
            }
        }));
    }

    private static String decodeReturnValue(String value) {
        // evaluateJavascript returns the result as JSON text: "null" becomes null, "\"ok\""
        // becomes ok, and 42 or {"a":1} is handed over as that text.
        if (value == null || value.equals("null")) {
            return null;
        }
        try {
            Object decoded = new JSONTokener(value).nextValue();
            if (decoded instanceof String) {
                return (String) decoded;
            }
        } catch (JSONException e) {
            // not JSON: handed over as it came
        }
        return value;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void dispatch(String name, String message, String callback) {
        // Splits at the last dot, so "ui.dialog.show" gives namespace "ui.dialog" and method show,
        // while "show" gives namespace "" and method show.
        int dot = name.lastIndexOf('.');
        String namespace = dot < 0 ? "" : name.substring(0, dot);
        String methodName = name.substring(dot + 1);
        Object target = javascriptObjects.get(namespace);
        if (target == null) {
            Log.w(TAG, "no object for " + name);
            return;
        }
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // are exactly these two.
            method = target.getClass().getMethod(methodName, Object.class, CompletionHandler.class);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "no bridge method " + name);
            return;
        }
        // The annotation check means public methods of the right shape are still not reachable
        // unless they are marked.
        if (!method.isAnnotationPresent(JavascriptInterface.class)) {
            Log.w(TAG, name + " is not a JavascriptInterface method");
            return;
        }
        Object msg;
        try {
            // A null message or text that is not a JSON object, such as [1,2], gives an empty
            // object instead of failing the call.
            msg = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            msg = new JSONObject();
        }
        try {
            method.invoke(target, msg, new PageAnswer(callback));
        } catch (IllegalAccessException e) {
            Log.e(TAG, name + " not accessible", e);
        } catch (InvocationTargetException e) {
            // The method's own exception is unwrapped and logged; the page gets no answer unless
            // complete ran before the throw.
            Log.e(TAG, name + " failed", e.getCause());
        }
    }

    /** Answers one page call by calling the page's callback function. */
    private class PageAnswer implements CompletionHandler<Object> {
        private final String callback;

        PageAnswer(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            if (callback == null || callback.isEmpty()) {
                return;
            }
            // Strings are quoted into a JavaScript string literal; other values go through wrap,
            // so a map becomes an object literal and null becomes null.
            String value = retValue instanceof String
                    ? JSONObject.quote((String) retValue) : String.valueOf(JSONObject.wrap(retValue));
            // Quoting the name and looking it up on window lets any global name be called without
            // the name being parsed as code.
            String script = "window[" + JSONObject.quote(callback) + "](" + value + ")";
            runOnMain(() -> evaluateJavascript(script, null));
        }
    }

    /** The object the page reaches as {@code _dsbridge}. */
    public class Bridge {
        @JavascriptInterface
        public void call(String name, String message, String callback) {
            // The page's calls arrive on a background thread, so dispatch, and the method it
            // invokes, are moved to the main thread.
            runOnMain(() -> dispatch(name, message, callback));
        }
    }
}
