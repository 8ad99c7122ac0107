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
     * count is a String while percent and total are ints.
     */
    void onUpdateProgress(String count, int percent, int total);
}
