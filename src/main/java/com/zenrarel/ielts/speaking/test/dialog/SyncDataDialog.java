/*
 * Moves data from an old database file into the V2 helpers and then deletes that file, doing all
 * the work synchronously inside onCreateView. If the old file is absent, the dialog dismisses at
 * once. Otherwise it builds file records for every file in the question-video folder and inserts
 * them. It then copies each old test into V2 under the current user's id, updating the file
 * records for that test's conversation videos with the value 1. Next it updates the question-video
 * records with the value 0, deletes the old file and dismisses. Each dismissal is logged.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.ManageFileModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncDataDialog extends DialogFragment{
    HomeActivity rootActivity;
    View view;
    TextView tvNotify;
    /**
     * Holds the records for the question-video files. It is filled only while empty, so a second
     * onCreateView on the same instance does not add duplicates.
     */
    List<ManageFileModel>listmanageFile=new ArrayList<ManageFileModel>();
    UserModel user=new UserModel();
    List<TestModel>listTest;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, because any other host makes this cast throw.
        this.rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        view=inflater.inflate(R.layout.dialog_sync_data,container,false);
        // Whether this old database file exists decides whether the migration runs at all.
        final String dbPath= Utils.getPathOfDB(UrlHelper.DB_NAME, rootActivity);
        File dbFile=new File(dbPath);
        if (dbFile.exists()){
            user.getDataFromShare(rootActivity);
            tvNotify=(TextView) view.findViewById(R.id.tvNotify);
           //get path of video question
            String videoFolder=Utils.getRootPath(rootActivity)+ UrlHelper.dataFolder+"videos_question";
            // The question videos are read from a videos_question folder under the app's root path
            // and data folder.
            File folderVideo=new File(videoFolder);
            if (folderVideo.exists()){
                File[]listFile=folderVideo.listFiles();
                //add video question first
                if (listmanageFile.size()==0){
                    for(int i=0;i<listFile.length;i++){
                        ManageFileModel manageFileModel=new ManageFileModel();
                        // Each file name becomes a server URL passed as the filename query
                        // parameter.
                        manageFileModel.setVideoUrl("https://service.example/file?filename="+listFile[i].getName());
                        listmanageFile.add(manageFileModel);
                        Log.e("Files", "FileName:" + listFile[i].getName());
                    }
                }

            }
            // add video question first

            if (listmanageFile.size()>0){
               // The question-video records are inserted first, so later update calls have rows to
               // act on.
               rootActivity.getMyDbHelperV2().getManageFileHelper().insertListFile(listmanageFile);
            }
            // update and add test for user
            listTest=rootActivity.getMyDbHelper().getTestHelper().getListOfTest();
            if (listTest.size()>0){
                for (int i=0;i<listTest.size();i++){
                    TestModel testModel=listTest.get(i);
                    // Each copied test is reassigned to the currently saved user before it is
                    // inserted.
                    testModel.setUserId(user.getUserId());
                    rootActivity.getMyDbHelperV2().getTestHelperV2().insertTest(testModel);
                    List<TestConversationModel>listCon=testModel.getListSentenceFromTest();
                    List<ManageFileModel>listManage=new ArrayList<ManageFileModel>();
                    for (int j=0;j<listCon.size();j++){
                        ManageFileModel manageFileModel=new ManageFileModel();
                        manageFileModel.setVideoUrl(listCon.get(j).getVideoUrl());
                        listManage.add(manageFileModel);
                        // When a conversation has exactly three answers, its repeated video gets a
                        // file record as well.
                        if (listCon.get(j).getListAnswer().size()==3){
                            ManageFileModel repeatedVideo=new ManageFileModel();
                            repeatedVideo.setVideoUrl(listCon.get(j).getRepeatedVideo());
                            listManage.add(repeatedVideo);
                        }
                    }
                    // Updates this test's video records with the value 1, one test at a time.
                    rootActivity.getMyDbHelperV2().getManageFileHelper().updateListFile(listManage,1);
                }
            }
            if (listmanageFile.size()>0){
                // The question-video records are updated with the value 0 only after every test
                // has been copied.
                rootActivity.getMyDbHelperV2().getManageFileHelper().updateListFile(listmanageFile,0);
            }
            //delete old database
            if (dbFile.exists()) {
                // Deleting the old file makes the next opening of this dialog take the else branch
                // and dismiss immediately.
                dbFile.delete();
                dismiss();
            }
        }else {
            // Nothing to migrate, so the dialog closes straight away.
            dismiss();
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logs the dismissal whichever path closed the dialog.
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.dimiss_sync_data_dialog).convertToJson(),rootActivity);
    }
}
