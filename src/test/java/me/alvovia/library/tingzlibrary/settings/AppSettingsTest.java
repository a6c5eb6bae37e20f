/*
 * Tests AppSettings and its LoggingPreferences store under Robolectric: what a first start writes,
 * how the configuration text is parsed and stored, and how each preference access is logged. setUp
 * clears the shared store and seeds ANDROID_ID, and newSettings rebuilds the singleton so that
 * each test sees a fresh start.
 */
package me.alvovia.library.tingzlibrary.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.alvovia.library.tingzlibrary.AlvoviaCore;
import me.alvovia.library.tingzlibrary.model.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private static final String DEFAULT_SERVER = "https://api.service.example/server-ws";
    private AppSettings.LoggingPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The seeded ANDROID_ID is what a first start copies as the user id when none is stored.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AlvoviaCore.init(context);
        prefs = AppSettings.LoggingPreferences.getInstance();
        prefs.clear();
    }

    /** AppSettings is a process singleton: each test starts it anew, as a new process would. */
    private static AppSettings newSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static instance field to null makes getInstance build a new
        // AppSettings.
        instance.set(null, null);
        return AppSettings.getInstance();
    }

    @Test
    public void firstStartWritesDefaultServerAndDeviceIdAsUserId() throws Exception {
        // A stored server value is replaced by the default on start, as the assertion shows.
        prefs.putString(AppSettings.KEY_SERVER, "https://old.example/ws");

        AppSettings settings = newSettings();

        assertEquals(DEFAULT_SERVER, settings.prefs.getString(AppSettings.KEY_SERVER, null));
        assertEquals("device-1", settings.prefs.getString(AppSettings.KEY_USERID, null));
    }

    @Test
    public void storedUserIdIsKept() throws Exception {
        prefs.putString(AppSettings.KEY_USERID, "user-7");

        // A stored user id takes precedence over the device id.
        assertEquals("user-7", newSettings().prefs.getString(AppSettings.KEY_USERID, null));
    }

    @Test
    public void defaultConfigurationIsParsedAndStored() throws Exception {
        Configuration configuration = newSettings().getConfiguration();

        // 900000 ms is the default's 15 minutes, and the raw default text is what gets stored.
        assertEquals(900000L, configuration.staticLoggingTimeInterval);
        assertEquals(Configuration.DEFAULT_CONFIGURATION, prefs.getString(AppSettings.KEY_CONFIGURATION, null));
    }

    @Test
    public void configurationTextThatFailsToParseLeavesItNullAndUnstored() throws Exception {
        AppSettings settings = newSettings();
        Method load = AppSettings.class.getDeclaredMethod("loadConfiguration", String.class);
        load.setAccessible(true);
        Field configuration = AppSettings.class.getDeclaredField("configuration");
        configuration.setAccessible(true);

        // One text is not JSON and the other has a non-numeric interval, so both make the
        // Configuration constructor throw JSONException.
        for (String text : new String[]{"{not json", "{\"staticLoggingTimeInterval\": \"soon\"}"}) {
            // Method.invoke wraps anything thrown inside it as InvocationTargetException, so the
            // test passing also shows that loadConfiguration does not let the parse failure
            // escape.
            load.invoke(settings, text);

            // Each failing text leaves both the field and the stored key null.
            assertNull(text, configuration.get(settings));
            assertNull(text, prefs.getString(AppSettings.KEY_CONFIGURATION, null));
        }
    }

    @Test
    public void loggingPreferencesWriteReadAndLogEachAccess() {
        prefs.putInt("count", 3);
        prefs.putString("name", "ting");

        assertEquals(3, prefs.getInt("count", 0));
        assertEquals("ting", prefs.getString("name", null));
        prefs.remove("count");
        // After remove, getInt falls back to the given default of -1.
        assertEquals(-1, prefs.getInt("count", -1));
        prefs.clear();
        assertNull(prefs.getString("name", null));
        // Each access is logged as name: (key[, value]), for example putInt: (count, 3).
        String log = ShadowLog.getLogsForTag("tingzlibrary").toString();
        assertTrue(log, log.contains("putInt: (count, 3)") && log.contains("getString: (name, ting)")
                && log.contains("remove: (count)"));
    }

    @Test
    public void membersNamedNotImplementedThrow() {
        ThrowingRunnable[] calls = {
                () -> prefs.contains("k"),
                () -> prefs.getAll(),
                () -> prefs.getStringSet("k", null),
                () -> prefs.registerOnSharedPreferenceChangeListener(null),
                () -> prefs.unregisterOnSharedPreferenceChangeListener(null),
                () -> prefs.apply(),
                () -> prefs.edit().commit(),
                () -> prefs.putStringSet("k", null)};
        for (ThrowingRunnable call : calls) {
            // Every listed member must throw a RuntimeException with exactly this message.
            assertEquals("Not implemented", assertThrows(RuntimeException.class, call).getMessage());
        }
    }
}
