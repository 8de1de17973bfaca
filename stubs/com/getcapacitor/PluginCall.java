// Stand-in for Capacitor's PluginCall: the options of one call from the web layer, and what the
// plugin sends back, kept for the host to read.
package com.getcapacitor;

import org.json.JSONArray;

public class PluginCall {

    private final JSObject data;
    private JSObject resolved = null;
    private String errorMessage = null;
    private String errorCode = null;
    private JSObject errorData = null;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public JSArray getArray(String key) {
        Object value = data.opt(key);
        if (!(value instanceof JSONArray)) {
            return null;
        }
        JSONArray values = (JSONArray) value;
        JSArray array = new JSArray();
        for (int i = 0; i < values.length(); i++) {
            array.put(values.opt(i));
        }
        return array;
    }

    /**
     * The result is only stored for the host to read, whereas Capacitor sends it to the web layer.
     */
    public void resolve(JSObject data) {
        resolved = data;
    }

    public void reject(String message) {
        reject(message, null, null);
    }

    public void reject(String message, String code) {
        reject(message, code, null);
    }

    /**
     * Drops the exception, which Capacitor passes on with the rejection.
     */
    public void reject(String message, Exception exception) {
        reject(message, null, null);
    }

    public void reject(String message, String code, JSObject data) {
        errorMessage = message;
        errorCode = code;
        errorData = data;
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public JSObject getErrorData() {
        return errorData;
    }
}
