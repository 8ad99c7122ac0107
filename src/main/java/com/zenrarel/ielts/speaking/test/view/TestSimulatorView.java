/*
 * Callbacks a simulator screen implements to follow data download, note taking, answer playback,
 * recording and the end of the test.
 */
package com.zenrarel.ielts.speaking.test.view;

import com.zenrarel.ielts.speaking.test.model.TestConversationModel;

/**
 * The simulator screen as the presenters (SimulatorDataPre, SimulatorMediaPre) drive it.
 */
public interface TestSimulatorView {
    void onFinishedDownloadData();

    void onUpdateDowloadProgress(String fileProgress, int progress, int curentFile);

    void onloadingRestData();

    void onStartTakeNote(TestConversationModel sentence);

    void onShowTakeNoteForReview(TestConversationModel sentence);

    void onHideDisplay();

    void onHideUserAvatar();

    void playAnswer(TestConversationModel testConversation);

    void onFinishTest();

    /**
     * isAdded is a boxed Boolean, so a caller may pass null.
     */
    void onRecordAnswer(TestConversationModel sentence, Boolean isAdded);

    void onStopRecord();

    void onUpdateRecodingViewThread();
}
