// Stand-in for Firebase Remote Config (its servers can't be reached): XML defaults, overridden by system properties "remote_config.<key>".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Settings are ignored and the returned task is already complete, unlike Firebase, which
     * applies them to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads a defaultsMap resource: entry elements, each with a key and a value element. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Map<String, String> parsed = new HashMap<>();
            XmlResourceParser parser = application.getResources().getXml(resourceId);
            try {
                String element = null;
                String key = null;
                String value = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        element = parser.getName();
                    } else if (event == XmlPullParser.TEXT) {
                        if ("key".equals(element)) {
                            key = parser.getText();
                        } else if ("value".equals(element)) {
                            value = parser.getText();
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName())) {
                            if (key != null && value != null) {
                                parsed.put(key, value);
                            }
                            key = null;
                            value = null;
                        }
                        element = null;
                    }
                }
            } finally {
                parser.close();
            }
            defaults.clear();
            defaults.putAll(parsed);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized String getString(String key) {
        // Values come only from system properties and the XML defaults; unlike Firebase, nothing
        // fetched or activated from the server is ever read.
        String value = System.getProperty("remote_config." + key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).matches("(?i)1|true|t|yes|y|on");
    }
}
