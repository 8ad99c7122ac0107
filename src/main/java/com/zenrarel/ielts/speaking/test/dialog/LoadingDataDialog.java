/*
 * Downloads a list of files one after another into local buffer folders while a full-screen dialog
 * that the user cannot simply close shows a file count and a percentage circle. onViewCreated
 * starts downloadFileAsync at index 0. For each file it either skips one already on disk or
 * fetches it with OkHttp, writes it through writeFile, then calls itself for the next index, so at
 * most one file is in flight. A separate polling thread copies currentPercentage into the circle
 * every 200 ms. The shared flags isCancel and isFinishDowload end both the chain and the poller,
 * and the callback hears onFinishLoadData after the last file or onCancelLoadData when the user
 * stops or a download fails.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingData;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TopicModel;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.github.lzyzsd.circleprogress.DonutProgress;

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

public class LoadingDataDialog extends DialogFragment {
    HomeActivity rootActivity;
    /**
     * Static, so newInstant's assignment through an instance sets the one callback shared by every
     * LoadingDataDialog; a newer dialog replaces the callback of an older one.
     */
    static InteractLoadingData callback;
    /**
     * Also static and shared across instances; it stays an empty list until newInstant replaces it
     * with the caller's list.
     */
    static List<FileModel> listFile = new ArrayList<>();
    List<TopicModel> listTopic;
    /**
     * Holds only the most recently started download thread; each file that must be fetched gets a
     * new one.
     */
    Thread downloadThread;
    int currentFIle = 1;
    /**
     * Set by the back-key confirmation or by stopOnError; downloadFileAsync checks it first, so
     * once it is true no further file is started.
     */
    Boolean isCancel = false;
    DonutProgress circleProgress;
    TextView tvProgress;
    /**
     * Percent of the current file written so far, 0 to 100; written by writeFile on the network
     * thread and read by the poller.
     */
    int currentPercentage = 0;
    /**
     * Set once the index passes the end of the list, which ends the polling loop.
     */
    Boolean isFinishDowload = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the dialog to be hosted by HomeActivity; any other host throws
        // ClassCastException here.
        rootActivity = (HomeActivity) context;
    }

    /**
     * Binds the files and callback; because both fields are static, this also changes them for any
     * other instance still alive.
     */
    public static LoadingDataDialog newInstant(List<FileModel> listFile, InteractLoadingData callback) {
        final LoadingDataDialog d = new LoadingDataDialog();
        d.listFile = listFile;
        d.callback = callback;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses and outside touches do not close the dialog directly;
        // the key listener below is the user's only way to stop the load.
        setCancelable(false);
        View v = inflater.inflate(R.layout.dialog_loading_data, container, false);
        tvProgress = v.findViewById(R.id.tvProgress);
        circleProgress = v.findViewById(R.id.circleProgress);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Acting only on ACTION_UP opens one confirmation per back press instead of
                    // one for the down event and one for the up event.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        ConfirmDialog.NewInstanst(rootActivity.getString(R.string.confirmStopLoadData), new InteractConfirmDialog() {
                            @Override
                            public void onOkClick() {
                                try {
                                    // Setting isCancel before dismiss stops the chain at its next
                                    // downloadFileAsync call; a download already in progress still
                                    // runs through its writeFile.
                                    isCancel = true;
                                    callback.onCancelLoadData();
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).show(LoadingDataDialog.this.getChildFragmentManager(), "");
                    }
                }
                // Returning false leaves the event unconsumed, but since the dialog is not
                // cancelable the back key does not close it.
                return false;
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chain and the poller start only once the views exist, because both write to
        // tvProgress and circleProgress.
        downloadFileAsync(0);
        updateThread();
    }

    /**
     * Handles the file at index and arranges for index + 1 to follow, so a call with 0 walks the
     * whole list in order. A file already on disk is skipped by posting the next step to the UI
     * thread; a missing one is downloaded, and the next step runs from the OkHttp callback thread
     * after writeFile. Past the end of the list, for example index 0 with an empty list, it marks
     * the load finished and reports it on the UI thread.
     */
    public void downloadFileAsync(final int index) {
        if (isCancel)
            return;
        try {
            if (index < listFile.size()) {
                final FileModel file = listFile.get(index);
                // Reset per file, so the circle shows the progress of the current file, not of the
                // whole list.
                currentPercentage = 0;
                String fileName = "";
                if (file.getType() == UrlHelper.FILE_AUDIO)
                    fileName = TestConversationModel.getPlayBufferVideoUrl(file.getPath(), rootActivity);
                else
                    fileName = TestConversationModel.getPlayBufferVideoUrl(file.getPath(), rootActivity);
                // The local target path comes from getPlayBufferVideoUrl applied to the remote
                // path; whether that file exists decides if it is fetched.
                final File f = new File(fileName);
                if (f.exists()) {
                    rootActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With 3 files, skipping index 1 shows 2/3 before moving on to index
                            // 2.
                            tvProgress.setText((index + 1) + "/" + listFile.size());
                            downloadFileAsync(index + 1);
                        }
                    });
                } else {
                    downloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Timeouts are 10 s to connect, 30 s to write and 70 s between
                                // reads; reaching any of them ends in onFailure.
                                OkHttpClient client = new OkHttpClient.Builder()
                                        .connectTimeout(10, TimeUnit.SECONDS)
                                        .writeTimeout(30, TimeUnit.SECONDS)
                                        .readTimeout(70, TimeUnit.SECONDS)
                                        .build();
                                Request request = new Request.Builder()
                                        .url(file.getPath())
                                        .build();
                                // enqueue runs the call on OkHttp's own threads, so onResponse,
                                // onFailure and the recursive call they make run neither on this
                                // thread nor on the UI thread.
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Log.e("", "___fail " + listFile.get(index).getPath());
                                        // Any network failure stops the whole load, not just this
                                        // file.
                                        stopOnError();
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A non-2xx status stops the load here, before any folder
                                        // or file is created.
                                        if (!response.isSuccessful()) {
                                            Log.e("", "Failed to download file: " + response);
                                            response.body().close();
                                            stopOnError();
                                            return;
                                        }
                                        // The target folder for the file type is created before
                                        // writing; mkdir creates only the last level of the path.
                                        if (file.getType() == UrlHelper.FILE_AUDIO) {
                                            File audio = new File(TestConversationModel.getAudioBufferForder(rootActivity));
                                            if (!audio.exists())
                                                audio.mkdir();
                                        } else {
                                            File video = new File(TestConversationModel.getBufferForder(rootActivity));
                                            if (!video.exists())
                                                video.mkdir();
                                        }
                                        rootActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The count is shown as soon as the response is
                                                // accepted, before the body is written.
                                                tvProgress.setText((index + 1) + "/" + listFile.size());
                                            }
                                        });

                                        String fileName = "";
                                        if (file.getType() == UrlHelper.FILE_AUDIO)
                                            fileName = TestConversationModel.getPlayBufferVideoUrl(file.getPath(), rootActivity);
                                        else
                                            fileName = TestConversationModel.getPlayBufferVideoUrl(file.getPath(), rootActivity);
                                        // writeFile blocks until the whole body is written; if it
                                        // fails it calls stopOnError, so the next
                                        // downloadFileAsync returns at once on isCancel.
                                        writeFile(response, fileName);
                                        downloadFileAsync(index + 1);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    });
                    downloadThread.start();
                }
            } else {
                // Set before posting so the poller stops at its next check; any of its updates
                // still queued read currentPercentage at run time, which the runnable below sets
                // to 100 first.
                isFinishDowload = true;
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentPercentage = 100;
                        circleProgress.setProgress(100);
                        callback.onFinishLoadData();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the response body to fileName in 1 KB chunks, updating currentPercentage as it goes.
     * On any error the partial file is deleted, so a later load does not take a truncated file as
     * already present, and the load is stopped; the body is closed in every case.
     */
    void writeFile(Response response, String fileName) {
        OutputStream os = null;
        try {
            long total = response.body().contentLength();
            InputStream is = response.body().byteStream();
            os = new FileOutputStream(fileName);
            long totalDownload = 0;
            byte data[] = new byte[1024];
            int count = 0;
            while ((count = is.read(data)) != -1) {
                totalDownload += count;
                os.write(data, 0, count);
                // contentLength is -1 when the size is unknown, and the guard then leaves the
                // percentage at 0. For a 2048-byte body, after the first 1024 bytes the value is
                // 100 * 1024 / 2048 = 50; multiplying before dividing in long keeps integer
                // division from rounding it to 0.
                if (total > 0)
                    currentPercentage = (int) (100 * totalDownload / total);
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            new File(fileName).delete();
            stopOnError();
        } finally {
            response.body().close();
        }
    }

    /**
     * Skips everything when the load is already stopped, whether by the user or by an earlier
     * failure, so a second error does not report the cancel again.
     */
    private void stopOnError() {
        if (isCancel)
            return;
        isCancel = true;
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onCancelLoadData();
                    // dismiss commits a fragment transaction, which throws if the host's state has
                    // already been saved; the catch keeps that from crashing the UI thread.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Refreshes the progress circle every 200 ms until loading ends or is cancelled
    void updateThread() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass posts the current value and then sleeps 200 ms, so the circle trails
                // the real progress by about that long.
                while (!isFinishDowload && !isCancel) {
                    try {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                circleProgress.setProgress(currentPercentage);
                            }
                        });
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }
}
