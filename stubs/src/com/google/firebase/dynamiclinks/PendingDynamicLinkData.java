// Stand-in for PendingDynamicLinkData of com.google.firebase:firebase-dynamic-links, which this build cannot fetch.
// The deep link the app was launched with.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class PendingDynamicLinkData {

    Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
