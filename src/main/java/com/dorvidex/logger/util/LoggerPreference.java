/*
 * Keeps the crash reporter's settings in a private SharedPreferences store and keeps its crash
 * list as a serialized object in a private app file. One instance, built on the first getInstance
 * call, opens the store and stamps its format version. The crash-log flag is written through one
 * shared editor and the static apply helper, which prefers Editor.apply and otherwise commits. The
 * crash list is never cached: every read deserializes the file, and add or remove read the whole
 * list, change it and write it all back.
 */
package com.dorvidex.logger.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dorvidex.logger.model.CrashDetail;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * <p/>
 * Stores the settings of the internal crash reporter, use the class for getting or setting the
 * values.
 *
 */
public class LoggerPreference {
    public static final String KEY_PREF_VERSION = "prefVersion";
    public static final String KEY_CRASH_LOG_FILES_REQUIRED = "crashLogFilesRequired";
    /**
     * Not a preference key: getCrashList and setCrashList use it as the name of the private file
     * that holds the serialized list.
     */
    public static final String KEY_CRASH_LIST = "crashList";

    private static final String TAG = "LoggerPreference";
    private static final String LOGGER_PREFERENCE = "LoggerPreference";

    /**
     * The only format version so far; load stores it on first use and rewrites it after any
     * upgrade pass.
     */
    private static final int PREF_VERSION_1 = 0x01;

    /**
     * Looked up once when the class loads; null when SharedPreferences.Editor has no public apply
     * method.
     */
    private static final Method SHARED_PREF_APPLY_METHOD = findApplyMethod();
    /**
     * Created on the first getInstance call and then reused, so the context passed to any later
     * call is ignored.
     */
    private static LoggerPreference instance;

    private SharedPreferences sharedPreferences;
    private Context appContext;

    /**
     * One editor, taken in load, is shared by every save overload, so each save also applies any
     * earlier put still pending on it.
     */
    private SharedPreferences.Editor preferenceEditor;
    /**
     * Maps each listener to the Handler given with it; LinkedHashMap keeps insertion order, and
     * adding the same listener again only replaces its handler.
     */
    private LinkedHashMap<ConfigEditListener, Handler> configEditListenerMap;

    public static LoggerPreference getInstance(final Context context) {
        if (instance == null) {
            instance = new LoggerPreference(context);
        }
        return instance;
    }

    private LoggerPreference(final Context context) {
        // Only the application context is kept, so this long-lived singleton holds no reference to
        // a shorter-lived caller context.
        appContext = context.getApplicationContext();
        configEditListenerMap = new LinkedHashMap<ConfigEditListener, Handler>();
        load(appContext);
    }

    private void load(final Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = context.getSharedPreferences(LOGGER_PREFERENCE, 0);
        preferenceEditor = sharedPreferences.edit();
        // -1 means the version key has never been written, so this is the first load of the store.
        int currentPrefVersion = sharedPreferences.getInt(KEY_PREF_VERSION, -1);
        if (currentPrefVersion == -1) {
            save(KEY_PREF_VERSION, PREF_VERSION_1);
            createPreferences();
        } else if (currentPrefVersion != PREF_VERSION_1) {
            // Runs every step from the stored version up to version 1: a stored 0 runs steps 0 and
            // 1, while a stored value above 1 skips the loop and is simply overwritten with 1.
            for (int i = currentPrefVersion; i <= PREF_VERSION_1; i++) {
                upgradePreferences(i);
            }
            save(KEY_PREF_VERSION, PREF_VERSION_1);
        }
    }

    // Cached method
    private static Method findApplyMethod() {
        try {
            // Looked up by reflection so the class still loads where the method is absent.
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // Uses apply() when available, otherwise falls back to commit()
    public static void apply(final SharedPreferences.Editor editor) {
        // If invoking apply throws InvocationTargetException or IllegalAccessException, control
        // falls through to the synchronous commit, so the edit is still attempted.
        if (SHARED_PREF_APPLY_METHOD != null) {
            try {
                SHARED_PREF_APPLY_METHOD.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        editor.commit();
    }

    /**
     * Writes no defaults; the getters give their own fallback values, such as false for the
     * crash-log flag.
     */
    private void createPreferences() {
    }

    private void upgradePreferences(final int updateToVersion) {
        // Version 1 is the only case and it changes nothing; any other version number also leaves
        // the store as it is.
        switch (updateToVersion) {
            case 0x01:
                break;
        }
    }

    /**
     * Save the flag for crash logs required / not required.
     *
     * @param isRequired
     */
    public void setCrashLogFilesRequired(final boolean isRequired) {
        save(KEY_CRASH_LOG_FILES_REQUIRED, isRequired);
    }

    /**
     * Get the flag for crash logs required / not required.
     */
    public boolean isCrashLogFilesRequired() {
        // Returns false until setCrashLogFilesRequired has stored a value.
        return sharedPreferences.getBoolean(KEY_CRASH_LOG_FILES_REQUIRED, false);
    }

    /**
     * Get the list of errors or crash details saved earlier.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<CrashDetail> getCrashList() {
        ArrayList<CrashDetail> crashList;
        try {
            // Each call deserializes a fresh list, so changes to the returned list are not kept
            // until it is passed to setCrashList.
            crashList = (ArrayList<CrashDetail>) readObject(appContext, KEY_CRASH_LIST);
            // readObject returns null when the file is missing or cannot be read, for example
            // before any crash has been saved.
            if (crashList == null) {
                crashList = new ArrayList<CrashDetail>();
            }
        } catch (Exception e) {
            // Any failure, such as a stored object that is not an ArrayList, also yields an empty
            // list instead of an exception.
            Log.w(TAG, "Unable to get crash list", e);
            crashList = new ArrayList<CrashDetail>();
        }
        return crashList;
    }

    /**
     * Save the list of errors or crash details.
     */
    public void setCrashList(final ArrayList<CrashDetail> crashList) {
        // Replaces the whole file; a failed write is only logged, so the caller cannot tell
        // whether it worked.
        if (!writeObject(appContext, KEY_CRASH_LIST, crashList)) {
            Log.w(TAG, "Crash list not saved");
        }
    }

    /**
     * Add the latest errors or crash detail to crash list.
     *
     * @param crashDetail
     */
    public void addToCrashList(final CrashDetail crashDetail) {
        ArrayList<CrashDetail> crashList = getCrashList();
        // Equality comes from CrashDetail.equals, so an entry equal to one already stored is not
        // added again and the file is not rewritten.
        if (!crashList.contains(crashDetail)) {
            crashList.add(crashDetail);
            setCrashList(crashList);
        }
    }

    /**
     * Remove the crash detail from crash list.
     *
     * @param crashDetail
     */
    public void removeFromCrashList(final CrashDetail crashDetail) {
        ArrayList<CrashDetail> crashList = getCrashList();
        if (crashList.contains(crashDetail)) {
            // ArrayList.remove(Object) deletes only the first equal entry.
            crashList.remove(crashDetail);
            setCrashList(crashList);
        }
    }

    private void save(final String preferenceKey, final int preferenceValue) {
        // Each save puts one value and applies it at once through the shared editor.
        preferenceEditor.putInt(preferenceKey, preferenceValue);
        apply(preferenceEditor);
    }

    private void save(final String preferenceKey, final long preferenceValue) {
        preferenceEditor.putLong(preferenceKey, preferenceValue);
        apply(preferenceEditor);
    }

    private void save(final String preferenceKey, final float preferenceValue) {
        preferenceEditor.putFloat(preferenceKey, preferenceValue);
        apply(preferenceEditor);
    }

    private void save(final String preferenceKey, final boolean preferenceValue) {
        preferenceEditor.putBoolean(preferenceKey, preferenceValue);
        apply(preferenceEditor);
    }

    private void save(final String preferenceKey, final String preferenceValue) {
        preferenceEditor.putString(preferenceKey, preferenceValue);
        apply(preferenceEditor);
    }

    @TargetApi(11)
    private void save(final String preferenceKey, final Set<String> preferenceValue) {
        preferenceEditor.putStringSet(preferenceKey, preferenceValue);
        apply(preferenceEditor);
    }

    private void notifyEditListeners(final String key, final Object value) {
        for (final LoggerPreference.ConfigEditListener configEditListener : configEditListenerMap.keySet()) {
            configEditListenerMap.get(configEditListener).post(new Runnable() {
                @Override
                public void run() {
                    configEditListener.onConfigEdited(key, value);
                }
            });
        }
    }

    /**
     * Add a listener to get an alert on each editing of the preferences.
     *
     * @param configEditListener
     */
    public void addConfigEditListener(final ConfigEditListener configEditListener, final Handler handler) {
        // Stores the listener together with the Handler it was added with.
        configEditListenerMap.put(configEditListener, handler);
    }

    /**
     * Remove a listener to get an alert on each editing of the preferences that was added earlier.
     *
     * @param configEditListener
     */
    public void removeConfigEditListener(final LoggerPreference.ConfigEditListener configEditListener) {
        configEditListenerMap.remove(configEditListener);
    }

    /**
     * Provides listening capabilities to detect any changes made in the preferences.
     */
    public interface ConfigEditListener {
        void onConfigEdited(final String key, final Object newValue);
    }

    public static boolean writeObject(final Context context, final String fileName, final Object data) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        boolean writeSuccess = false;
        try {
            // MODE_PRIVATE overwrites any earlier file of this name in the app's private files
            // directory.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            // The object graph must be serializable; otherwise writeObject throws and the method
            // returns false.
            out.writeObject(data);
            out.close();
            fos.close();
            // Reached only after the write and both closes succeed; any exception leaves the
            // result false.
            writeSuccess = true;
        } catch (Exception e) {
            Log.w(TAG, "Write failed for [" + fileName + ']');
            // Closes both streams on failure, ignoring nulls and close errors, so the method
            // itself never throws.
            closeQuietly(out);
            closeQuietly(fos);
        }
        return writeSuccess;
    }

    public static Object readObject(final Context context, final String fileName) {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        Object readObject = null;
        try {
            // A missing file throws here and ends in the catch block, so the method returns null.
            fis = context.openFileInput(fileName);
            in = new ObjectInputStream(fis);
            readObject = in.readObject();
            in.close();
            fis.close();
        } catch (Exception e) {
            Log.w(TAG, "Read failed for [" + fileName + ']');
            // On failure the result stays null; callers must treat null as no data.
            closeQuietly(in);
            closeQuietly(fis);
        }
        return readObject;
    }

    /**
     * Skips null streams and swallows close errors, so cleanup after a failed read or write cannot
     * throw.
     */
    private static void closeQuietly(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing more to do
        }
    }
}
