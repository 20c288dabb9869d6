package com.zf3.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A simple wrapper for the default SharedPreferences object, which adds some
 * more type support and caching on top.
 */
@SuppressWarnings("unused")

public class AndroidPreferences {

    private static final String PREFERENCES_FILENAME = "zf3_prefs";
    private static final String USER_KEY_PREFIX = "zf3_";
    private static final String DOUBLES_KEY = "doubles";

    private SharedPreferences m_preferences;
    private SharedPreferences.Editor m_editor;

    // Since the SharedPreferences implementation internally doesn't store doubles, we store doubles
    // as the matching long values. This implies we have to manually remember which values are
    // actually supposed to be doubles in the end.
    private Set<String> m_doublesKeys;

    /**
     * A cache-map, mapping in-memory key-value pairs.
     */
    private HashMap<String, Object> m_cache;

    /**
     * Creates the default preferences instance, binding it to the filename specified in the
     * PREFERENCES_FILENAME constant.
     */
    public AndroidPreferences () {
        Context context = ServiceLocator.instance().getGlobalContext();
        m_preferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        m_editor = m_preferences.edit();
        // Copying the stored set means later additions and removals never touch the set instance
        // handed out by the preferences.
        m_doublesKeys = new HashSet<String>(m_preferences.getStringSet(DOUBLES_KEY, new HashSet<String>()));
        m_cache = new HashMap<String, Object>();

        // Populate the cache:
        Map<String, ?> initialPreferencesMap = m_preferences.getAll();
        // Loads every stored entry into the cache under its key without the prefix, so the getters
        // never read the disk.
        for (Map.Entry<String, ?> entry : initialPreferencesMap.entrySet()) {
            String entryKey = entry.getKey();

            // The internal "doubles" key is not a user value.
            if (entryKey.equals(DOUBLES_KEY)) {
                continue;
            }

            // This strips the prefix by length alone, so "zf3_score" becomes "score". Every stored
            // key other than DOUBLES_KEY is expected to carry the prefix. A shorter key throws
            // StringIndexOutOfBoundsException.
            String baseKey = entryKey.substring(USER_KEY_PREFIX.length());
            Object value = entry.getValue();

            // Doubles are stored as raw long bits. A Long is decoded back to a double only when
            // its key is listed in m_doublesKeys. Every other Long stays a long.
            if (value instanceof Long && m_doublesKeys.contains(baseKey)) {
                m_cache.put(baseKey, Double.longBitsToDouble((long)value));
            }
            else {
                m_cache.put(baseKey, value);
            }
        }
    }

    /**
     * Wipe out *all* values, in-memory and on disk!
     */
    public void clear() {
        // Nothing on disk changes until commit(). At that point the editor's clear takes effect,
        // and the now empty doubles set is written back.
        m_cache.clear();
        m_doublesKeys.clear();
        m_editor.clear();
    }

    /**
     * Writes the pending in-memory changes to storage asynchronously.
     */
    public void commit() {
        // The doubles set is rewritten on every commit, so the next load can tell double bits from
        // real longs. apply() writes in the background and reports no failure.
        m_editor.putStringSet(DOUBLES_KEY, m_doublesKeys);
        m_editor.apply();
    }

    /**
     * Tests whether the key is available.
     * @param key key
     * @return value
     */
    public boolean hasKey(String key) {
        // This answers from the cache, so values that are set but not yet committed count as
        // present.
        return m_cache.containsKey(key);
    }

    /**
     * Lists all the keys currently in this key-value store.
     * @return array of keys
     */
    public String[] allKeys() {
        return m_cache.keySet().toArray(new String[0]);
    }

    /**
     * Removes the value details corresponding to the key.
     * @param key key
     */
    public void erase(String key) {
        // Removing the key from m_doublesKeys keeps a later long under the same name from being
        // decoded as a double on the next load.
        m_cache.remove(key);
        m_doublesKeys.remove(key);
        m_editor.remove(addPrefix(key));
    }

    /**
     * Sets a new integer value.
     * @param key   key
     * @param value value
     */
    public void setInt(String key, int value) {
        // The cache changes at once, but the disk changes only after commit(). The same pattern
        // holds for every setter.
        m_cache.put(key, value);
        m_editor.putInt(addPrefix(key), value);
    }

    /**
     * Gets the integer value associated with the key, or
     * returns the default one if the key cannot be found.
     * @param key          key
     * @param defaultValue default value
     * @return value
     */
    public int getInt(String key, int defaultValue) {
        Object storedValue = m_cache.get(key);
        // The default comes back both when the key is absent and when it holds another type. For
        // example, getInt on a key written with setLong returns the default.
        return (storedValue instanceof Integer) ? (int)storedValue : defaultValue;
    }

    /**
     * Sets a new long value.
     * @param key   key
     * @param value value
     */
    public void setLong(String key, long value) {
        m_cache.put(key, value);
        m_editor.putLong(addPrefix(key), value);
        m_doublesKeys.remove(key);
    }

    /**
     * Gets the long value associated with the key, or
     * returns the default one if the key cannot be found.
     * @param key          key
     * @param defaultValue default value
     * @return value
     */
    public long getLong(String key, long defaultValue) {
        Object storedValue = m_cache.get(key);
        return (storedValue instanceof Long) ? (long)storedValue : defaultValue;
    }

    /**
     * Sets a new float value.
     * @param key   key
     * @param value value
     */
    public void setFloat(String key, float value) {
        m_cache.put(key, value);
        m_editor.putFloat(addPrefix(key), value);
    }

    /**
     * Gets the float value associated with the key, or
     * returns the default one if the key cannot be found.
     * @param key          key
     * @param defaultValue default value
     * @return value
     */
    public float getFloat(String key, float defaultValue) {
        Object storedValue = m_cache.get(key);
        return (storedValue instanceof Float) ? (float)storedValue : defaultValue;
    }

    /**
     * Sets a new double value.
     * @param key   key
     * @param value value
     */
    public void setDouble(String key, double value) {
        m_cache.put(key, value);
        // The raw bits keep the exact value. For example, 1.0 is stored as the long
        // 0x3FF0000000000000.
        m_editor.putLong(addPrefix(key), Double.doubleToRawLongBits(value));

        // Remember which exact keys are supposed to be treated as doubles:
        m_doublesKeys.add(key);
    }

    /**
     * Gets the double value associated with the key, or
     * returns the default one if the key cannot be found.
     * @param key          key
     * @param defaultValue default value
     * @return value
     */
    public double getDouble(String key, double defaultValue) {
        Object storedValue = m_cache.get(key);
        return (storedValue instanceof Double) ? (double)storedValue : defaultValue;
    }

    /**
     * Sets a new boolean value.
     * @param key   key
     * @param value value
     */
    public void setBool(String key, boolean value) {
        m_cache.put(key, value);
        m_editor.putBoolean(addPrefix(key), value);
    }

    /**
     * Gets the boolean value associated with the key, or
     * returns the default one if the key cannot be found.
     * @param key          key
     * @param defaultValue default value
     * @return value
     */
    public boolean getBool(String key, boolean defaultValue) {
        Object storedValue = m_cache.get(key);
        return (storedValue instanceof Boolean) ? (boolean)storedValue : defaultValue;
    }

    /**
     * Sets a new string value.
     * @param key   key
     * @param value value
     */
    public void setString(String key, String value) {
        m_cache.put(key, value);
        m_editor.putString(addPrefix(key), value);
    }

    /**
     * Gets the string value associated with the key, or
     * returns the default one if the key cannot be found.
     * @param key          key
     * @param defaultValue default value
     * @return value
     */
    public String getString(String key, String defaultValue) {
        Object storedValue = m_cache.get(key);
        return (storedValue instanceof String) ? (String)storedValue : defaultValue;
    }

    /**
     * Notifies a visitor object about the values that are currently available.
     * Allows polymorphic iteration.
     * @param visitorPtr Visitor pointer
     */
    public void acceptVisitor(long visitorPtr) {
        // Each cached value is dispatched once, by its exact class. visitorPtr is passed unchanged
        // to the native callbacks.
        for (Map.Entry<String, Object> entry : m_cache.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value.getClass() == Integer.class) {
                onInt(visitorPtr, key, (Integer)value);
            }
            else if (value.getClass() == String.class) {
                onString(visitorPtr, key, ((String)value));
            }
            else if (value.getClass() == Boolean.class) {
                onBool(visitorPtr, key, (Boolean)value);
            }
            else if (value.getClass() == Float.class) {
                onFloat(visitorPtr, key, (Float)value);
            }
            else if (value.getClass() == Long.class) {
                onLong(visitorPtr, key, (Long)value);
            }
            else if (value.getClass() == Double.class) {
                onDouble(visitorPtr, key, (Double)value);
            }
            else {
                // Any other type, such as a string set, is logged and skipped rather than passed
                // to the visitor.
                String error = String.format("Value of unknown type [%s] for key [%s].", value.getClass().toString(), key);
                ZLog.taggedError("Preferences", error);
            }
        }
    }

    // Methods that are called when iterating the preferences via a given visitor:
    private static native void onInt(long visitorPtr, String k, int v);
    private static native void onString(long visitorPtr, String k, String v);
    private static native void onBool(long visitorPtr, String k, boolean v);
    private static native void onFloat(long visitorPtr, String k, float v);
    private static native void onLong(long visitorPtr, String k, long v);
    private static native void onDouble(long visitorPtr, String k, double v);

    // Add a prefix to the user-defined key, so that it can be automatically
    // differentiated from the non-user, internally managed keys:
    private static String addPrefix(String userKey) {
        // For example, "score" becomes "zf3_score". The unprefixed DOUBLES_KEY can therefore never
        // clash with a user key, even one named "doubles".
        return USER_KEY_PREFIX + userKey;
    }

}
