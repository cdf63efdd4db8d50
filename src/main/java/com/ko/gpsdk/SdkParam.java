/*
 * Wraps an org.json JSONObject so callers read and write typed values without handling
 * JSONException. Getters print the exception and return 0, 0.0, "", 0L or false for a missing or
 * unconvertible key, and setters print and skip. Parse turns JSON text into an SdkParam or returns
 * null, and ExportMap turns it into a String map with Gson or returns null. toString gives the
 * compact JSON text that goes back to Unity.
 */
package com.ko.gpsdk;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkParam {
    public static SdkParam Parse(String json_param){
        return Parse(json_param, "json parse with error");
    }

    public static SdkParam Parse(String json_param, String error_msg){
        try {
            // Text that is not a JSON object, such as "abc" or "[1]", makes the constructor throw,
            // and null is returned after error_msg is printed.
            return new SdkParam(json_param);
        } catch (JSONException e) {
            System.out.println(error_msg);
            System.out.println(e);
        }
        return null;
    }

    public static Map<String, String> ExportMap(String json_param){
        return ExportMap(json_param, "export map with error");
    }

    public static Map<String, String> ExportMap(String json_param, String error_msg){
        Map<String, String> map_json = null;
        try {
            // Gson reads every value as a String, so {"a":1} gives "a" → "1". A nested object or
            // array fails to convert, and the failure is printed with null returned.
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            Gson gson = new Gson();
            map_json = gson.fromJson(json_param, type);
        } catch (Exception e) {
            System.out.println(error_msg);
            System.out.println(e);
        }
        return map_json;
    }

    /**
     * 持有的json参数.
     */
    private JSONObject json_object;

    /**
     * 构造函数.
     */
    public SdkParam(){
        json_object = new JSONObject();
    }

    /**
     * 无异常的构造函数，需要外界处理.
     */
    public SdkParam(String json_param) throws JSONException {
        json_object = new JSONObject(json_param);
    }

    /**
     * 是否有key.
     */
    public boolean HasKey(String key){
        return json_object.has(key);
    }

    /**
     * 返回int值.
     */
    public int GetInt(String key){
        try {
            // getInt converts numbers and numeric strings and truncates fractions, so 7.9 or "7"
            // both give 7. A failure returns 0, which cannot be told apart from a stored 0.
            return json_object.getInt(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return 0;
    }

    /**
     * 设置int值.
     */
    public void PutInt(String key, int value){
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * 返回double值.
     */
    public double GetDouble(String key){
        try {
            // Numeric strings convert too, so "4.99" gives 4.99; a missing or non-numeric value
            // gives 0.0.
            return json_object.getDouble(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return 0.0;
    }

    /**
     * 设置double值.
     */
    public void PutDouble(String key, double value){
        try {
            // put throws for NaN or infinite values, so those are printed and the key is left
            // unchanged.
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * 返回string值.
     */
    public String GetString(String key){
        try {
            // Non-string values come back as their text, so 4.99 gives "4.99"; only a missing key
            // falls back to "".
            return json_object.getString(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return "";
    }

    /**
     * 设置string值.
     */
    public void PutString(String key, String value){
        try {
            // Putting a null value removes the key, so a null email from login leaves "email" out
            // of the result.
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * 返回long值.
     */
    public long GetLong(String key){
        try {
            return json_object.getLong(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return 0L;
    }

    /**
     * 设置long值.
     */
    public void PutLong(String key, long value){
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    /**
     * 返回bool值.
     */
    public boolean GetBoolean(String key){
        try {
            // Accepts JSON booleans and the strings "true" or "false" in any case; anything else
            // gives false.
            return json_object.getBoolean(key);
        } catch (JSONException e) {
            System.out.println(e);
        }
        return false;
    }

    /**
     * 设置bool值.
     */
    public void PutBoolean(String key, boolean value){
        try {
            json_object.put(key, value);
        } catch (JSONException e) {
            System.out.println(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Compact JSON text with no whitespace; this is the string handed to each GPSdkCallback.
        return json_object.toString();
    }
}
