// Stand-in for FirebaseDynamicLinks of com.google.firebase:firebase-dynamic-links, which this build cannot fetch.
// No link service here: links are built locally from the caller's parameters (DynamicLink.Builder), and the
// pending link is the one the app was launched with (the intent's data, or the deep link in its "link" parameter).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {

    static FirebaseDynamicLinks instance;

    FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Answers null when the intent carries no link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String deepLink = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : data));
    }
}
