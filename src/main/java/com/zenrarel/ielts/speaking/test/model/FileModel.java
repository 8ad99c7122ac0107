/*
 * Describes a file by its path, with integer status, type and server id that default to 0; each
 * constructor logs the path it receives.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.util.Log;

public class FileModel {
    /**
     * status changes only through setStatus; severId stays 0 unless the three-argument constructor
     * or the setter provides it.
     */
    int status = 0, type = 0, severId;
    String path;
    String folder = "";


    public FileModel(String path) {
        Log.e("file path", "__path " + path);
        this.path = path;
        severId = 0;
    }

    /**
     * status and severId keep their default of 0 here.
     */
    public FileModel(String path, int type) {
        Log.e("file path", "__path " + path);
        this.path = path;
        this.type = type;
    }

    public FileModel(String path, int type, int severId) {
        Log.e("file path", "__path " + path);
        this.path = path;
        this.type = type;
        this.severId = severId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeverId() {
        return severId;
    }

    public void setSeverId(int severId) {
        this.severId = severId;
    }
}
