// Stand-in for ShortDynamicLink of com.google.firebase:firebase-dynamic-links, which this build cannot fetch.
// The link DynamicLink.Builder made.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class ShortDynamicLink {

    Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
