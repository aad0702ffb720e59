/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, which no registry here
 * serves): the client with only the members this app calls, and the Remote Config service as an
 * in-process store. The store holds no values unless a test's own call to publish puts some there.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final Map<String, String> server = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The service side: replaces the values that the next fetch brings. */
    public static synchronized void publish(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are stored but nothing reads them, so the minimum fetch interval has no
        // effect in this stub, unlike Firebase, which serves cached values within that interval.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads a defaults map of entry, key and value elements from the app's XML resource; the app
     * context is the running application, since getInstance() is called without one.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String tag = null, key = null, value = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (ev == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (ev == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (ev == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(map);
        }
        return Tasks.forResult(null);
    }

    /** Fetches the published values and activates them; true when the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        synchronized (FirebaseRemoteConfig.class) {
            // Fetch copies the in-process store and the returned task is already complete, unlike
            // Firebase, which fetches over the network and completes asynchronously.
            fetched = new HashMap<>(server);
        }
        synchronized (this) {
            boolean changed = !fetched.equals(active);
            active.clear();
            active.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }
}
