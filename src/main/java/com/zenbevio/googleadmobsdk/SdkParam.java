/*
 * Wraps an org.json JSONObject behind typed put and get methods. These catch JSONException, print
 * it and fall back to a default instead of throwing. The static Parse and ExportMap helpers turn
 * an incoming JSON string into an SdkParam or, through Gson, into a string-to-string map,
 * returning null when parsing fails. toString gives the compact JSON text that GoogleAdUtil passes
 * to its callbacks.
 */
package com.zenbevio.googleadmobsdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkParam {
    private JSONObject json_object;

    public static SdkParam Parse(String param) {
        return Parse(param, "json parse with error");
    }

    public static SdkParam Parse(String param, String error_desc) {
        // Stays null when the text is not a valid JSON object, so callers must check it before
        // use. error_desc is printed first, then the exception.
        SdkParam result = null;
        try {
            result = new SdkParam(param);
        } catch (JSONException e) {
            System.out.println(error_desc);
            System.out.println(e);
        }
        return result;
    }

    public static Map<String, String> ExportMap(String map) {
        return ExportMap(map, "export map with error");
    }

    /**
     * Catches every Exception, so malformed input yields null rather than an exception reaching
     * the caller.
     */
    public static Map<String, String> ExportMap(String map, String error_desc) {
        Map<String, String> result = null;
        try {
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            result = new Gson().fromJson(map, type);
        } catch (Exception e) {
            System.out.println(error_desc);
            System.out.println(e);
        }
        return result;
    }

    public SdkParam() {
        json_object = new JSONObject();
    }

    public SdkParam(String param) throws JSONException {
        json_object = new JSONObject(param);
    }

    public boolean HasKey(String key) {
        return json_object.has(key);
    }

    /**
     * Returns 0 both for a missing key and for a value that cannot be read as a number, so a
     * stored 0 looks the same; check HasKey first. A stored 3.7 comes back as 3.
     */
    public int GetInt(String key) {
        try {
            return json_object.getInt(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return 0;
    }

    public void PutInt(String key, int value) {
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    public double GetDouble(String key) {
        try {
            return json_object.getDouble(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return 0;
    }

    /**
     * JSONObject rejects NaN and infinite doubles with JSONException; the error is printed and the
     * key is left unchanged.
     */
    public void PutDouble(String key, double value) {
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * A missing key gives the empty string, and a stored number is returned in text form, so 5
     * comes back as "5".
     */
    public String GetString(String key) {
        try {
            return json_object.getString(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return "";
    }

    public void PutString(String key, String value) {
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    public long GetLong(String key) {
        try {
            return json_object.getLong(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return 0;
    }

    public void PutLong(String key, long value) {
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * Returns false for a missing or unreadable value, the same as for a stored false.
     */
    public boolean GetBoolean(String key) {
        try {
            return json_object.getBoolean(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return false;
    }

    public void PutBoolean(String key, boolean value) {
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Compact text with no whitespace, for example {"result":"Cancel","msg":"User Cancel"}.
        return json_object.toString();
    }
}
