/*
 * Downloads a list of files one after another, skipping any already present at its buffer path and
 * reporting progress and failures through an InteractLoadingDataNew callback. downloadFileAsync
 * handles one index: it either moves straight to the next index or starts a thread that enqueues
 * an OkHttp request, and onResponse starts the next index only after writeFile succeeds. A failure
 * stops the chain and reports the file; reloadFile restarts from the index held in currentfile.
 * The file list and callback are static, so all instances share them and each constructor call
 * replaces them for every instance.
 */
package com.zenrarel.ielts.speaking.test.util;

import android.content.Context;

import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFileThread {
    /**
     * Static and replaced by each constructor; the failure handlers recheck its size because it
     * can differ from the list the request was started from.
     */
    static List<FileModel> listFile = new ArrayList<>();
    /**
     * Set by stopDowload and checked only at the start of downloadFileAsync, so a transfer already
     * running completes, but no further file starts.
     */
    Boolean isCancel = false;
    int currentfile = 0;
    /**
     * When true, files are written to the saved folders instead of the play buffer path.
     */
    Boolean isLocalTest = false;
    String curentFileProgress = "";

    Context context;


    public DownloadFileThread(List<FileModel> urls, InteractLoadingDataNew callback, Context context) {
        listFile = urls;
        this.callback = callback;
        this.context = context;
    }


    public DownloadFileThread(List<FileModel> urls, InteractLoadingDataNew callback, Boolean isLocalTest, Context context) {
        listFile = urls;
        this.callback = callback;
        this.isLocalTest = isLocalTest;
        this.context = context;
    }

    public void dowloadFile() {
        downloadFileAsync(0);
    }


    /**
     * Nulling the shared callback silences progress and failure reports from the transfer still in
     * flight, and does so for every instance because the field is static.
     */
    public void stopDowload() {
        callback = null;
        isCancel = true;
        isFinishDowload = true;
    }

    /**
     * Resumes from currentfile, the index last passed to downloadFileAsync, which after a failure
     * is the failed file.
     */
    public void reloadFile() {
        downloadFileAsync(currentfile);
    }

    Thread downloadThread;
    int currentPercentage = 0;
    static InteractLoadingDataNew callback;
    Boolean isFinishDowload = false;

    public void downloadFileAsync(final int index) {

        if (isCancel) {
            return;
        }
        // Recorded before any work so reloadFile can resume at this index.
        currentfile = index;
        try {
            if (index < listFile.size()) {

                final FileModel file = listFile.get(index);
                currentPercentage = 0;

                File fileToSave = new File(TestConversationModel.getPlayBufferVideoUrl(file.getPath(), context));

                // A file already at its buffer path counts as done: progress is reported at 0
                // percent and the next index is handled at once. For example, with 4 files of
                // which the first two exist, calls for 0 and 1 report "1/4" and "2/4" and recurse
                // straight to index 2, which starts a download.
                if (fileToSave.exists()) {

                    curentFileProgress = (index + 1) + "/" + listFile.size();

                    if (callback != null) {
                        callback.onUpdateProgress(curentFileProgress, currentPercentage, index + 1);
                    }

                    downloadFileAsync(index + 1);
                    return;
                }


                // The thread only builds a client and enqueues the call; OkHttp then runs the
                // callbacks on its own worker thread, from which the next download is started.
                downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A new client is built for each file, with a 10 s connect timeout and
                            // 15 s read and write timeouts.
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(10, TimeUnit.SECONDS)
                                    .writeTimeout(15, TimeUnit.SECONDS)
                                    .readTimeout(15, TimeUnit.SECONDS)
                                    .build();
                            Request request = new Request.Builder()
                                    .url(file.getPath())
                                    .build();

                            Call call = client.newCall(request);


                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Reports nothing once stopped or when the shared list no
                                    // longer holds this index; the chain does not continue in any
                                    // of these cases.
                                    if (callback == null) {
                                        return;
                                    }
                                    if (listFile == null) {
                                        return;
                                    }
                                    if (listFile.size() <= index) {
                                        return;
                                    }

                                    callback.onDownloadFail(listFile.get(index), index);


                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // A non-success status closes the response and is reported
                                    // through onFailure.
                                    if (!response.isSuccessful()) {
                                        response.close();
                                        onFailure(call, new IOException("Failed to download file: " + response));
                                        return;
                                    }

                                    // The buffer folder matching the file type is created before
                                    // writing, in both normal and local-test mode.
                                    if (file.getType() == UrlHelper.FILE_AUDIO) {
                                        File forder = new File(TestConversationModel.getAudioBufferForder(context));
                                        if (!forder.exists()) {
                                            forder.mkdirs();
                                        }
                                    } else {
                                        File forder = new File(TestConversationModel.getBufferForder(context));
                                        if (!forder.exists()) {
                                            forder.mkdirs();
                                        }
                                    }

                                    // The progress label is the 1-based position over the list
                                    // size, so index 2 of 5 gives "3/5".
                                    curentFileProgress = (index + 1) + "/" + listFile.size();

                                    if (callback != null) {
                                        callback.onUpdateProgress(curentFileProgress, 0, index + 1);
                                    }


                                    boolean writeOk = false;

                                    // Outside local-test mode the file goes to the same buffer
                                    // path that the existence check in downloadFileAsync looks at.
                                    if (!isLocalTest) {
                                        writeOk = writeFile(response, TestConversationModel.getPlayBufferVideoUrl(file.getPath(), context), index);

                                    } else {
                                        File forder = new File(TestConversationModel.getSaveVideoForder(context));
                                        if (!forder.exists()) {
                                            forder.mkdirs();
                                        }

                                        // Audio in local-test mode goes under a per-test folder
                                        // test_<server id>/ in the save audio folder, which is
                                        // created first.
                                        if (file.getType() == UrlHelper.FILE_AUDIO) {
                                            File child = new File(TestConversationModel.getSaveAudioForder(context) + "test_" + file.getSeverId() + "/");
                                            if (!child.exists()) {
                                                child.mkdirs();
                                            }

                                            writeOk = writeFile(response, AnswerModel.getAnswerSavedVideoUrl(file.getPath(), file.getSeverId(), context), index);


                                        } else {
                                            writeOk = writeFile(response, TestConversationModel.getPlaySavedVideoUrl(file.getPath(), context), index);

                                        }

                                    }

                                    // A failed write has already reported onDownloadFail inside
                                    // writeFile, so the chain simply stops here.
                                    if (writeOk) {
                                        downloadFileAsync(index + 1);
                                    }

                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                downloadThread.start();

            } else {
                // Past the last index, the run is marked finished and onFinishLoadData is sent.
                isFinishDowload = true;
                callback.onFinishLoadData();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Streams the body in 1 KB chunks and reports the percentage after each chunk. For example,
     * 512 KB received of 2048 KB gives 25. When the content length is unknown, the percentage is
     * not updated.
     */
    boolean writeFile(final Response response, final String path, final int index) {
        OutputStream output = null;
        try {
            long mtotalSizeFile = response.body().contentLength();

            InputStream inputStream = response.body().byteStream();
            output = new FileOutputStream(path);
            byte[] data = new byte[1024];
            long total = 0;
            int count;

            while ((count = inputStream.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);

                if (mtotalSizeFile > 0) {
                    currentPercentage = (int) (total * 100 / mtotalSizeFile);
                }

                if (callback != null) {
                    callback.onUpdateProgress(curentFileProgress, currentPercentage, index + 1);
                }
            }

            output.close();
            return true;

        } catch (Exception e) {

            e.printStackTrace();
            // The partial file is removed so the existence check in downloadFileAsync will not
            // count it as downloaded.
            new File(path).delete();

            if (callback == null) {
                return false;
            }
            if (listFile == null) {
                return false;
            }
            if (listFile.size() <= index) {
                return false;
            }
            callback.onDownloadFail(listFile.get(index), index);

            return false;
        } finally {
            // The stream is closed again here to cover the exception path, and the response is
            // closed on every path, releasing its connection.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            response.close();
        }

    }


}
