/*
 * Loads every question of one test topic from a paged web API, turns the questions into
 * conversation models, and downloads the topic's videos that are not yet saved, with a progress
 * bar. Each page is fetched on a new thread. Its reply adds to listQuestion and either asks for
 * the next page or, once total is reached, builds listNewFile and starts a DownloadFileThread.
 * That thread reports through interactLoadData, whose handlers run on the UI thread. When it
 * finishes, the buffered files are copied into the save folder, the topic's file list is stored,
 * and the dialog closes. The cancel button sets isCancelled, stops the thread and empties the
 * buffer.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractDownloadDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractLoadingDataNew;
import com.zenrarel.ielts.speaking.test.model.FileModel;
import com.zenrarel.ielts.speaking.test.model.QuestionModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestTopicModel;
import com.zenrarel.ielts.speaking.test.util.DownloadFileThread;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTopicDialog extends DialogFragment{
    View v;
    ButtonFlat btnCancel;
    TextView tvPercent;
    ProgressBarIndeterminateDeterminate progressBar;
    /**
     * Next page address from the latest reply. It is only followed while listQuestion holds fewer
     * than total items.
     */
    String next_page_url;
    /**
     * Files still missing on disk. DownloadFileThread downloads these, and transferFile copies
     * only buffered files that match them.
     */
    List<FileModel> listNewFile = new ArrayList<>();
    /**
     * Every file the topic plays, saved or not, except the default videos. It is written to the
     * File_Topic table when the download finishes.
     */
    List<FileModel> listFileTopic = new ArrayList<>();

    List<QuestionModel> listQuestion = new ArrayList<>();
    List<TestConversationModel> listSentence = new ArrayList<>();
    TestTopicModel testTopicModel;
    InteractDownloadDialog interactDownloadDialog;
    Boolean isHaveFailDownload = false;
    /**
     * Cleared at the start of each transferFile and set by coppyFile. It decides whether the
     * buffer is emptied.
     */
    boolean isCopyFail = false;
    /**
     * Written on the UI thread by the cancel button and read on the paging thread, hence volatile.
     */
    volatile boolean isCancelled = false;
    /**
     * Question count reported by the server. Each page overwrites it.
     */
    int total;
    DownloadFileThread downloadThread;
    HomeActivity rootActivity;
    /**
     * Callbacks from DownloadFileThread. Each one moves its work to the UI thread, because it
     * touches views, the dialog or the database helper.
     */
    InteractLoadingDataNew interactLoadData = new InteractLoadingDataNew() {
        @Override
        public void onFinishLoadData() {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactDownloadDialog.onFinishDownload();
                    // Copies before the topic rows are written, so the saved files are in place
                    // when the rows exist.
                    transferFile();
                    // The insert below needs the File_Topic table, so it is created first if the
                    // database lacks it.
                    if(!rootActivity.getMyDbHelperV2().isTableExists("File_Topic")) {
                        rootActivity.getMyDbHelperV2().createTableFileTopic();
                    }

                    rootActivity.getMyDbHelperV2().getFileTopicHelper().insertListFileTopic(listFileTopic, testTopicModel.getId());
                    // After a rotation this instance is off its screen, with nothing to close.
                    if (isAdded()) {
                        dismiss();
                    }

                }
            });
        }

        @Override
        public void onDownloadFail(FileModel f, int count) {
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    isHaveFailDownload = true;
                    // Removes the local file for the failed path, so a partial download is not
                    // left for transferFile to copy into the save folder.
                    File f1 = new File(TestConversationModel.getPlayBufferVideoUrl(f.getPath(),rootActivity));
                    if(f1.exists()){
                        f1.delete();
                    }
                }
            });

        }

        @Override
        public void onUpdateProgress(String p, int percent, int totalFile) {
            Log.e("progress", "______" + percent);

            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any error from the views is printed and dropped, so a progress update never
                    // throws out of this runnable.
                    try {
                        tvPercent.setText(p);
                        progressBar.setProgress(percent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Both fields are set directly and not through a Bundle, so they live only in this instance.
     * onCreateView and the finish callback rely on them.
     */
    public static DownloadTopicDialog newInstance(TestTopicModel topicModel, InteractDownloadDialog in) {
        DownloadTopicDialog fi = new DownloadTopicDialog();
        fi.testTopicModel = topicModel;
        fi.interactDownloadDialog = in;
        return fi;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       // The host must be a HomeActivity, or this cast throws. Every later step reaches the
       // activity through rootActivity.
       rootActivity  = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog that the system re-creates, after a rotation for example, has no topic. It
        // closes, while the download it started goes on in the first instance.
        if (testTopicModel == null) {
            dismiss();
            return null;
        }
        v = inflater.inflate(R.layout.download_dialog, container, false);
        // requestFeature has to come before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView();
        // Requests the first page. Later pages are chained from the reply handler.
        loadDataApi("https://api-host.example/api/v1/ielts-test/bank/topic/" + testTopicModel.getId() + "/detail");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // downloadThread stays null until every page is loaded. Cancelling earlier clears
                // the buffer and stops the paging.
                isCancelled = true;
                if(downloadThread!= null){
                    downloadThread.stopDowload();
                }
                // Removes every file in the buffer folder, not only those of this topic.
                deleteFileInBuffer();
                dismiss();
            }
        });
        return v;
    }

    /**
     * Needs v inflated first. The maximum of 100 lets the percent from the download thread be
     * passed straight to the bar.
     */
    public void initView(){
        tvPercent = (TextView)v.findViewById(R.id.tvPercent);
        progressBar = (ProgressBarIndeterminateDeterminate)v.findViewById(R.id.prProgress);
        btnCancel = (ButtonFlat)v.findViewById(R.id.btnCancel);
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    /**
     * Runs one page request on a new thread. The reply goes to initDataFromJsonNew, which may call
     * back here for the next page. After a network failure only a toast is shown, and no further
     * page or download follows.
     */
    void loadDataApi(final String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback c = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("fail", "___fail ");

                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String json = response.body().string();
                            Log.e("fail", "___fail " + json.toString());
                            JSONObject object = new JSONObject(json);
                            // A reply whose status is not "success" ends the chain with no message
                            // and no download.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                               initDataFromJsonNew(object);
                            }
                        } catch (final Exception ex) {
                            // The toast needs the UI thread, but the reply arrives on a network
                            // thread.
                            rootActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ex.printStackTrace();
                                    Utils.showShortToast(rootActivity, rootActivity.getResources().getString(R.string.errorMessage));
                                }
                            });
                        }
                    }
                };
                ConnectUtils.connectGetApiWithHeader(url, c, ShareUtils.getAuthorization(rootActivity));
                Log.e("topic", url);
            }
        }).start();


    }

    /**
     * Stored in a field so the cancel button can stop it. It runs on the thread that handled the
     * last page.
     */
    void dowloadData(){
          downloadThread = new DownloadFileThread(listNewFile,interactLoadData,rootActivity);
          downloadThread.dowloadFile();
    }

    void initDataFromJsonNew(JSONObject object){
        try {
            Log.e("topic", "get detail success");
            JSONObject data = object.getJSONObject("data");
            // An empty stored domain falls back to the default prefix. The prefix is handed to
            // each QuestionModel to build its file addresses.
            String fileDomain = ShareUtils.getFileDomain(rootActivity).equalsIgnoreCase("")?
                    "https://api-host.example/file?filename=": ShareUtils.getFileDomain(rootActivity);
            final JSONArray list = data.getJSONArray("data");
            total = data.getInt("total");
            next_page_url = data.getString("next_page_url");
            for (int j = 0; j < list.length(); j++) {
                JSONObject ob = list.getJSONObject(j);
                QuestionModel qu = new QuestionModel();
                qu.getDataFromJson(ob, fileDomain);
                listQuestion.add(qu);
            }
            Log.e("topic","listquestion "+listQuestion.size());
            // A page already in flight is still parsed after cancel, but nothing more is requested
            // or downloaded.
            if (isCancelled) {
                return;
            }
            // Keep paging until every question of the topic has been fetched
            if (listQuestion.size() < total) {
                loadDataApi(next_page_url);
            } else {
                for (int i = 0; i < listQuestion.size(); i++) {
                    QuestionModel que = listQuestion.get(i);
                    // One conversation per question, kept in question order.
                    listSentence.add(que.getTestConversation(0, i));
                }
                initListFile();
                dowloadData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The default videos for the topic's part, the optional intro video and each sentence's video
     * are queued only when no saved copy exists. A repeated video is only checked and marked,
     * never queued.
     */
    void initListFile(){
        List<String > listDefault = ShareUtils.getListDefaultVideoUrl(rootActivity,testTopicModel.getPart());
        for(int i = 0; i<listDefault.size() ;i++){
            if(!Utils.checkSavedFileExist(listDefault.get(i),rootActivity)){
                listNewFile.add(new FileModel(listDefault.get(i)));
            }

        }

        if(testTopicModel.getIntroduceUrl()!=null){
            // The intro goes into the topic's file list even when it is already saved, so the
            // stored list stays complete.
            listFileTopic.add(new FileModel(testTopicModel.getIntroduceUrl()));
            if(!Utils.checkSavedFileExist(testTopicModel.getIntroduceUrl(),rootActivity)){
                listNewFile.add(new FileModel(testTopicModel.getIntroduceUrl()));
            }
        }

        for(int i = 0; i<listSentence.size() ;i++){
            TestConversationModel te = listSentence.get(i);
            listFileTopic.add(new FileModel(te.getVideoUrl()));
            if(!Utils.checkSavedFileExist(te.getVideoUrl(),rootActivity)){
                listNewFile.add(new FileModel(te.getVideoUrl()));
            }else {
                // Marks the sentence so it can use its saved first video.
                te.setFirstFileExist(true);
            }
            // An empty or null repeated video is treated as absent.
            if(te.getRepeatedVideo()!= null){
                if(!te.getRepeatedVideo().equalsIgnoreCase("")){
                    if(Utils.checkSavedFileExist(te.getRepeatedVideo(),rootActivity)){
                        te.setSecondFileExist(true);
                    }
                }
            }
        }

    }

    /**
     * Deletes each file directly inside the buffer folder. The path is built as rootPath plus the
     * file name, so dataBufferFolder must end with a separator.
     */
    public void deleteFileInBuffer(){
        String rootPath = Utils.getRootPath(rootActivity)+UrlHelper.dataBufferFolder;

        File f = new File(rootPath);
        if(f.exists()){
            File[] arrayF = f.listFiles();
            for(int i= 0; i<arrayF.length;i++){
                File f1 = new File(rootPath+arrayF[i].getName());
                if(f1.exists()){
                    f1.delete();
                }
            }
            Log.e("topic",""+f.listFiles().length);
        }
    }

    /**
     * Copies in 1 KB chunks. Errors are printed and recorded in isCopyFail, and a partial copy is
     * removed.
     */
    void coppyFile(String src, String dst){
        try
        {
            File fileOrg = new File(src);
            // Both streams are closed when this block ends, also when read or write throws.
            try (FileInputStream fis = new FileInputStream(fileOrg);
                 OutputStream fos =  new FileOutputStream(dst)) {
                byte[] buffer = new byte[1024];
                int noOfBytes = 0;

                while ((noOfBytes = fis.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, noOfBytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(dst).delete();
            isCopyFail = true;
        }
    }

    /**
     * Copies each buffered file whose name appears inside a queued path into the save folder, then
     * empties the buffer unless a copy failed.
     */
    public void transferFile(){
        // Reset here, so only failures from this transfer keep the buffer.
        isCopyFail = false;
        String rootPath = Utils.getRootPath(rootActivity)+UrlHelper.dataBufferFolder;

        File f = new File(rootPath);
        if(f.exists()){
            File[] arrayF = f.listFiles();
            for(int i= 0; i<arrayF.length;i++){

                // Move only buffered files that belong to this download
                for(int j=0; j< listNewFile.size() ; j++){
                    // Matching is by substring. A buffered file named a.mp4 matches a queued path
                    // such as .../video/a.mp4, as it does any path that contains that name.
                    if(listNewFile.get(j).getPath().contains(arrayF[i].getName())){
                        File f1 = new File(rootPath+arrayF[i].getName());
                        File fFolder = new File(Utils.getRootPath(rootActivity)+UrlHelper.dataSaveVideoFolder);
                        if(!fFolder.exists()){
                            fFolder.mkdirs();
                        }
                        coppyFile(f1.getAbsolutePath(), Utils.getRootPath(rootActivity)+UrlHelper.dataSaveVideoFolder+arrayF[i].getName());
                        // Each buffered file is copied at most once, even if several queued paths
                        // match it.
                        break;
                    }
                }



            }
            // If any copy failed, the buffer is kept, so no downloaded file is lost before it
            // reaches the save folder.
            if (!isCopyFail) {
                deleteFileInBuffer();
            }
        }
    }

}
