/*
 * Declares a single no-argument callback for a finished download.
 */
package com.zenrarel.ielts.speaking.test.interact;

public interface InteractDownloadDialog {
    void onFinishDownload();
}
