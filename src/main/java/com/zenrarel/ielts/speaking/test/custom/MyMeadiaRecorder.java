/*
 * Holds an Android MediaRecorder together with a pause flag so the two can be passed around as one
 * object. The class only stores and returns them and never calls the recorder itself.
 */
package com.zenrarel.ielts.speaking.test.custom;

import android.media.MediaRecorder;

public class MyMeadiaRecorder {

    MediaRecorder mediaRecorder;
    boolean isPause;

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public void setMediaRecorder(MediaRecorder mediaRecorder) {
        this.mediaRecorder = mediaRecorder;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }
}
