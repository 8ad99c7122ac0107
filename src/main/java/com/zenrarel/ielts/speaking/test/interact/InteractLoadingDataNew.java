package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.FileModel;

/**
 * Adds failure and progress reporting to the finish callback in InteractLoadingData.
 */
public interface InteractLoadingDataNew {
    void onFinishLoadData();
    /**
     * current is passed next to the FileModel that failed.
     */
    void onDownloadFail(FileModel fileModel, int current);
    /**
     * progressText is a String such as "3/5", while percent and currentFile are ints.
     */
    void onUpdateProgress(String progressText, int percent, int currentFile);
}
