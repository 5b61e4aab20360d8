/*
 * Wraps org.json lookups so that a missing key, a value of the wrong type or unparsable text
 * yields the caller's default instead of a JSONException. Each String overload parses the text
 * into a JSONObject and hands it to the matching JSONObject overload. A malformed string and a bad
 * key therefore both end in the default, and the parse is repeated on every call. The int, long
 * and opt variants only forward. While the public static debug flag is true, its starting value,
 * every swallowed exception's stack trace is printed.
 */
package com.syrilio.android.client.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json 解析封装
 */
public class JsonUtils {

    /**
     * 调试模式
     */
    public static boolean debug = true;

    /**
     * 获取JSONObject中的Integer，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static Integer getInteger(JSONObject json, String key,
                                     Integer defaultValue) {
        // A null object or an empty key skips the lookup and returns defaultValue without printing
        // anything.
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                // getInt throws when the key is absent or the value cannot be read as a number.
                // Numeric strings such as "12" are accepted, and a double such as 3.7 is truncated
                // to 3.
                return json.getInt(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONString中的Integer，获取错误的时候返回默认值
     *
     * @param json         JSONString
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static Integer getInteger(String json, String key,
                                     Integer defaultValue) {
        if (!StringUtils.isEmpty(json)) {
            try {
                // The inner call catches key errors itself, so this catch only sees a failure to
                // parse json.
                return getInteger(new JSONObject(json), key, defaultValue);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONObject中的int，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        // defaultValue is boxed on the way in and the result unboxed on return. It cannot be null
        // here, because both paths yield a non-null Integer.
        return getInteger(json, key, defaultValue);
    }

    /**
     * 获取JSONString中的int，获取错误的时候返回默认值
     *
     * @param json         JSONString
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static int getInt(String json, String key, int defaultValue) {
        // Parses json on each call. When several keys are needed, parse once with parseJSONObject
        // and use the JSONObject overloads.
        return getInteger(json, key, defaultValue);
    }

    /**
     * 获取JSONObject中的Long，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static Long getLong(JSONObject json, String key, Long defaultValue) {
        // Same pattern as getInteger; getLong likewise accepts numeric strings and truncates
        // fractions.
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONObject中的long，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static long getLong(JSONObject json, String key, long defaultValue) {
        // Long.valueOf selects the Long overload. Passing the primitive would resolve back to this
        // same method and recurse without end.
        return getLong(json, key, Long.valueOf(defaultValue));
    }

    /**
     * 获取JSONObject中的Boolean，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static boolean getBoolean(JSONObject json, String key,
                                     Boolean defaultValue) {
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                // getBoolean accepts a JSON boolean or the strings "true" and "false" in any
                // letter case.
                return json.getBoolean(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONObject中的String，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static String getString(JSONObject json, String key,
                                   String defaultValue) {
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                // getString turns numbers and booleans into their text, so 5 comes back as "5"
                // rather than falling back; an absent key reaches the default.
                return json.getString(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONString中的String，获取错误的时候返回默认值
     *
     * @param json         JSONString
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static String getString(String json, String key, String defaultValue) {
        if (!StringUtils.isEmpty(json)) {
            try {
                return getString(new JSONObject(json), key, defaultValue);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONObject中的String[]，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static String[] getStringArray(JSONObject json, String key,
                                          String[] defaultValue) {
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                // getJSONArray throws when the value is not an array, so a single string stored
                // under key falls back to defaultValue rather than becoming a one-element array.
                JSONArray jsonArray = json.getJSONArray(key);
                if (jsonArray != null) {
                    // The array is sized once and filled by index. If reading any element throws,
                    // the partly filled array is dropped and defaultValue is returned.
                    String[] stringArray = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString(i) gives each element's text, so [1, true] becomes {"1",
                        // "true"}.
                        stringArray[i] = jsonArray.getString(i);
                    }
                    return stringArray;
                }
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONObject中的JSONObject，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static JSONObject getJSONObject(JSONObject json, String key,
                                           JSONObject defaultValue) {
        if (json != null && !StringUtils.isNullOrEmpty(key)) {
            try {
                // A nested value that is not an object, such as an array or a string, throws and
                // falls back to defaultValue.
                return json.getJSONObject(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONString中的JSONObject，获取错误的时候返回默认值
     *
     * @param json         JSONString
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static JSONObject getJSONObject(String json, String key,
                                           JSONObject defaultValue) {
        if (!StringUtils.isEmpty(json)) {
            try {
                return getJSONObject(new JSONObject(json), key, defaultValue);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static JSONObject parseJSONObject(String json,
                                             JSONObject defaultValue) {
        // Returns the parsed object itself, or defaultValue for empty or malformed text; no key is
        // read.
        if (!StringUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    public static JSONObject parseObject(String json, JSONObject defaultValue) {
        return parseJSONObject(json, defaultValue);
    }

    public static JSONObject getJSONObjectFromString(String json, String key,
                                                     JSONObject defaultValue) {
        return getJSONObject(json, key, defaultValue);
    }

    /**
     * Despite their names, these opt methods forward to the get methods. They keep the same
     * default-on-error and debug printing, not org.json's own opt behaviour.
     */
    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        return getJSONObject(json, key, defaultValue);
    }

    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        return getJSONArray(json, key, defaultValue);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    /**
     * The opt overload is picked by the static type of defaultValue: 0 picks int and 0L picks
     * long. A bare null matches both the JSONArray and String versions and does not compile
     * without a cast.
     */
    public static JSONArray opt(JSONObject json, String key, JSONArray defaultValue) {
        return getJSONArray(json, key, defaultValue);
    }

    public static String opt(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    public static int opt(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public static long opt(JSONObject json, String key, long defaultValue) {
        return getLong(json, key, defaultValue);
    }

    /**
     * 获取JSONObject中的JSONArray，获取错误的时候返回默认值
     *
     * @param json         JSONObject
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static JSONArray getJSONArray(JSONObject json, String key,
                                         JSONArray defaultValue) {
        if (json != null && !StringUtils.isEmpty(key)) {
            try {
                return json.getJSONArray(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }

    /**
     * 获取JSONString中的JSONArray，获取错误的时候返回默认值
     *
     * @param json         JSONString
     * @param key          key的名字
     * @param defaultValue 获取错误的时候返回的默认值
     * @return
     */
    public static JSONArray getJSONArray(String json, String key,
                                         JSONArray defaultValue) {
        if (!StringUtils.isEmpty(json)) {
            try {
                // Text whose top level is an array, like "[1,2]", fails to parse as a JSONObject
                // and returns defaultValue.
                return getJSONArray(new JSONObject(json), key, defaultValue);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return defaultValue;
    }
}
