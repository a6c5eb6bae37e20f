/*
 * Keeps app-wide settings in the default SharedPreferences through a logging wrapper, together
 * with the parsed Configuration. AppSettings is created lazily. Its constructor writes the server
 * address every time it runs, but writes the device id as USER_ID only when none is saved.
 * getConfiguration parses the built-in default JSON on first use and stores that JSON under
 * CONFIGURATION. LoggingPreferences serves as both the preferences and its own editor. It logs
 * each read at verbose level and commits each put, remove or clear at once, while several other
 * members throw RuntimeException.
 */
package me.alvovia.library.tingzlibrary.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

import me.alvovia.library.tingzlibrary.AlvoviaCore;
import me.alvovia.library.tingzlibrary.model.Configuration;
import me.alvovia.library.tingzlibrary.utils.Ln;

import org.json.JSONException;

public final class AppSettings {
    private static AppSettings instance = null;
    
/**
 * This shares the one LoggingPreferences instance. Constructing AppSettings therefore loads that
 * class, which needs AlvoviaCore's context to be set already.
 */
public final LoggingPreferences prefs = LoggingPreferences.getInstance();
    
    public final static String KEY_SERVER = "SERVER";
    
public final static String KEY_CONFIGURATION = "CONFIGURATION";
    
public final static String KEY_USERID = "USER_ID";
    
    private Configuration configuration;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }
    
private AppSettings() {
        // The server value is overwritten each time the singleton is created, so a different saved
        // value does not outlive a new instance.
        prefs.putString(KEY_SERVER, "https://api.service.example/server-ws");
        Ln.d("DEFAULT_SERVER = https://api.service.example/server-ws");

        // set default user_id
        String id = prefs.getString(KEY_USERID, null);
        if (id == null) {
            prefs.putString(KEY_USERID,AlvoviaCore.getDeviceId());
        }
    }
    
    public final synchronized Configuration getConfiguration() {
        // If parsing fails, configuration stays null. Each later call then retries the default
        // JSON and returns null again.
        if (configuration == null) {
            Ln.i("initialize configuration");
            loadConfiguration(Configuration.DEFAULT_CONFIGURATION);
        }
        return configuration;
    }
    
    /**
     * The Configuration constructor runs before any field or preference changes. A JSONException
     * therefore leaves the earlier configuration in place and stores no JSON.
     */
    private synchronized void loadConfiguration(String configurationJson) {
        try {
            configuration = new Configuration(configurationJson);
            prefs.putString(KEY_CONFIGURATION, configurationJson);
        } catch (JSONException e) {
            Ln.w(e, "setting configuration failed");
        }
    }
      
    // Default preferences wrapper that logs every access and commits each write immediately.
public static final class LoggingPreferences implements SharedPreferences, SharedPreferences.Editor {
        private SharedPreferences prefs;
        private Editor editor;

        /**
         * Created eagerly when the class loads, so AlvoviaCore must already have a context at that
         * point.
         */
        private static final LoggingPreferences instance = new LoggingPreferences();

        public static LoggingPreferences getInstance() {
            return instance;
        }
        
private LoggingPreferences() {
            prefs = PreferenceManager.getDefaultSharedPreferences(AlvoviaCore.getContext());
            // One editor is obtained here and reused for the object's whole life. Every write
            // below goes through it and commits right away.
            editor = prefs.edit();
        }

        @Override
        public final boolean contains(String key) {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final Editor edit() {
            // Returning this makes edit().putX(...) go through the logging methods. Those methods
            // return the underlying editor instead, so further calls chained on their result skip
            // logging but still write through it.
            return this;
        }

        @Override
        public final Map<String, ?> getAll() {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final boolean getBoolean(String key, boolean defValue) {
            boolean result = prefs.getBoolean(key, defValue);
            Ln.v("getBoolean: (%s, %s)", key, result);
            return result;
        }

        @Override
        public final float getFloat(String key, float defValue) {
            float result = prefs.getFloat(key, defValue);
            Ln.v("getFloat: (%s, %s)", key, result);
            return result;
        }

        @Override
        public final int getInt(String key, int defValue) {
            int result = prefs.getInt(key, defValue);
            Ln.v("getInt: (%s, %s)", key, result);
            return result;
        }

        @Override
        public final long getLong(String key, long defValue) {
            long result = prefs.getLong(key, defValue);
            Ln.v("getLong: (%s, %s)", key, result);
            return result;
        }

        @Override
        public final String getString(String key, String defValue) {
            String result = prefs.getString(key, defValue);
            Ln.v("getString: (%s, %s)", key, result);
            return result;
        }

        @Override
        
public final Set<String> getStringSet(String key, Set<String> defValues) {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final void registerOnSharedPreferenceChangeListener(
                OnSharedPreferenceChangeListener listener) {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final void unregisterOnSharedPreferenceChangeListener(
                OnSharedPreferenceChangeListener listener) {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final void apply() {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final Editor clear() {
            // The clear is committed at once, like every other write here, so no separate commit
            // call is needed.
            editor.clear();
            editor.commit();
            return editor;
        }

        @Override
        public final boolean commit() {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final Editor putBoolean(String key, boolean value) {
            Ln.d("putBoolean: (%s, %s)", key, value);
            editor.putBoolean(key, value);
            // commit writes synchronously on the calling thread, and its success flag is
            // discarded.
            editor.commit();
            return editor;
        }

        @Override
        public final Editor putFloat(String key, float value) {
            Ln.d("putFloat: (%s, %s)", key, value);
            editor.putFloat(key, value);
            editor.commit();
            return editor;
        }

        @Override
        public final Editor putInt(String key, int value) {
            Ln.d("putInt: (%s, %s)", key, value);
            editor.putInt(key, value);
            editor.commit();
            return editor;
        }

        @Override
        public final Editor putLong(String key, long value) {
            Ln.d("putLong: (%s, %s)", key, value);
            editor.putLong(key, value);
            editor.commit();
            return editor;
        }

        @Override
        public final Editor putString(String key, String value) {
            Ln.d("putString: (%s, %s)", key, value);
            editor.putString(key, value);
            editor.commit();
            return editor;
        }

        @Override
        
public final Editor putStringSet(String key, Set<String> values) {
            throw new RuntimeException("Not implemented");
        }

        @Override
        public final Editor remove(String key) {
            // Removals are logged at verbose level, while puts are logged at debug level.
            Ln.v("remove: (%s)", key);
            editor.remove(key);
            editor.commit();
            return editor;
        }
    }
}
