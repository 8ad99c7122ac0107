// Stand-in for DynamicLink of com.google.firebase:firebase-dynamic-links, which this build cannot fetch.
// Its Builder puts the deep link and the app parameters into a link under the caller's domain prefix
// (prefix/?link=...&apn=...&amv=...&ibi=...&isi=...&imv=...), made here without any link service.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    DynamicLink() {
    }

    public static final class Builder {

        Uri link;
        String domainUriPrefix;
        AndroidParameters androidParameters;
        IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /**
         * The argument is dropped, whereas the library adds the social tags to the link as its st,
         * sd and si parameters.
         */
        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            return this;
        }

        /**
         * This finishes at once with the long link itself and makes no network call, whereas the
         * library sends these parameters to the Dynamic Links service and answers with a shortened
         * link, or with a failed task.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
                uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (iosParameters != null) {
                uri.appendQueryParameter("ibi", iosParameters.bundleId);
                uri.appendQueryParameter("isi", iosParameters.appStoreId);
                uri.appendQueryParameter("imv", iosParameters.minimumVersion);
            }
            return Tasks.forResult(new ShortDynamicLink(uri.build()));
        }
    }

    public static final class AndroidParameters {

        String packageName;
        int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {

            String packageName;
            int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static final class IosParameters {

        String bundleId;
        String appStoreId;
        String minimumVersion;

        IosParameters(String bundleId, String appStoreId, String minimumVersion) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {

            String bundleId;
            String appStoreId;
            String minimumVersion;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, minimumVersion);
            }
        }
    }

    /** The callers set no tags, so it carries none and adds nothing to the link. */
    public static final class SocialMetaTagParameters {

        SocialMetaTagParameters() {
        }

        public static final class Builder {

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
