/*
 * Gives typed access to keys in the app's default SharedPreferences. Each static constant pairs a
 * key with a value class. set stores a value by its runtime type, get reads a value by the
 * constant's declared class with a default from the caller, and remove deletes the key. All three
 * go through a statically held Context, so initialize must run before any of them, or
 * PreferenceManager receives a null context. Writes use apply, which updates the in-memory copy at
 * once and saves to disk in the background.
 */
package com.valnelor.cities.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences<T> {

    // STATIC
    public static final Preferences<Boolean> TOKEN_VALIDATION            = new Preferences<>("valid",Boolean.class);
    public static final Preferences<String>  ACCESS_TOKEN                = new Preferences<>("accessToken", String.class);
    public static final Preferences<String>  CITY_INDEX_FOR_URL          = new Preferences<>("cityIndex", String.class);
    public static final Preferences<String>  CITY_INDEX_FOR_ANALITICS    = new Preferences<>("cityIndexForAnalitics", String.class);
    public static final Preferences<String>  CITY_NAME                   = new Preferences<>("cityName", String.class);
    public static final Preferences<String>  USER_ID                     = new Preferences<>("userId",String.class);
    public static final Preferences<String>  USER_NAME                   = new Preferences<>("userName",String.class);
    public static final Preferences<String>  USER_SURNAME                = new Preferences<>("userSurname",String.class);
    public static final Preferences<String>  USER_PHOTO                  = new Preferences<>("userPhoto",String.class);
    public static final Preferences<String>  USER_COORDINATES_LATITUDE   = new Preferences<>("latitude", String.class);
    public static final Preferences<String>  USER_COORDINATES_LONGITUDE  = new Preferences<>("longitude", String.class);
    public static final Preferences<String>  LAST_ACTIVITY               = new Preferences<>("lastActivity", String.class);
    public static       Preferences<Boolean> IS_DATA_DELETED             = new Preferences<>("isDeleted", Boolean.class);
    public static final Preferences<Boolean> IS_TOS_ACCEPTED             = new Preferences<>("tosAccepted", Boolean.class);


    // FIELDS
    private static Context mContext;
    private        String  mKey;
    private        Class<T> mValueType;

    // CONSTRUCTORS
    private Preferences(String key, Class<T> valueType) {
        mKey = key;
        mValueType = valueType;
    }

    // PUBLIC
    // -------------setter & getter------------------
    public void set(T value) {
        storePreference(mKey, value);
    }

    /**
     * For Boolean constants the default is unboxed, so get(null) throws NullPointerException,
     * while TOKEN_VALIDATION.get(false) returns false when "valid" was never written. If the key
     * holds a value of another type, the SharedPreferences getter throws ClassCastException.
     */
    public T get(T defaultValue) {
        return loadPreference(mKey,defaultValue,mValueType);
    }

    /**
     * Remove preference change
     */
    public void remove() {
        removePreference(mKey);
    }

    // -------------static------------------

    public static void initialize(Context context) {
        mContext = context;
    }

    // PRIVATE
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // SET PREFERENCE
    private static void storePreference(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();

        // Chooses the put method from the value's runtime class. A null value matches no branch
        // and falls to the last one, so ACCESS_TOKEN.set(null) stores the text "null" rather than
        // removing the key.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float)value);
        } else {
            // Enums and any other types are saved as String.valueOf(value). For an enum that is
            // toString, which must equal the constant's name for loadPreference to read it back.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    // GET PREFERENCE
    private static <T> T loadPreference(String key, T defaultValue, Class<T> valueType) {
        SharedPreferences preferences = getPreferences();
        T value;

        // Chooses the getter from the constant's declared class, not from what is stored.
        if (valueType == String.class) {
            value = (T) preferences.getString(key, (String) defaultValue);
        } else if (valueType == Boolean.class) {
            value = (T) (Boolean) preferences.getBoolean(key, (boolean) defaultValue);
        } else if (valueType == Integer.class) {
            value = (T) (Integer) preferences.getInt(key, (int) defaultValue);
        } else if (valueType == Long.class) {
            value = (T) (Long) preferences.getLong(key, (long) defaultValue);
        } else if (valueType == Float.class) {
            value = (T) (Float) preferences.getFloat(key, (float) defaultValue);
        } else {  // Get enum value
            // Enums are read back by name; a missing key, or a name that matches no constant,
            // returns defaultValue instead of throwing.
            if (valueType.isEnum()) {
                String enumName = preferences.getString(key, null);
                if (enumName == null) {
                    return defaultValue;
                }
                try {
                    value = (T) Enum.valueOf((Class<Enum>) valueType, enumName);
                } catch (IllegalArgumentException ex) {
                    return defaultValue;
                }
            } else {
                String valueAsString = preferences.getString(key, null);
                if (valueAsString == null) {
                    return defaultValue;
                }
                // Unchecked cast: for a type other than String this does not fail here, so a
                // ClassCastException appears only where the caller uses the result as its declared
                // type.
                value = (T) valueAsString;
            }
        }
        return value;
    }

    // REMOVE PREFERENCE
    private static void removePreference(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // After this, get returns whatever default the caller passes.
        editor.remove(key);
        editor.apply();
    }
}
