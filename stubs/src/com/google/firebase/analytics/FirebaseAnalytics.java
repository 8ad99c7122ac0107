// Stand-in for FirebaseAnalytics of com.google.firebase:firebase-analytics, which this build cannot fetch.
// There is no analytics service here: each event is written, with its parameters, to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    static FirebaseAnalytics instance;

    FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
