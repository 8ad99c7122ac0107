/*
 * Moves the app's data folder from external storage into the app's internal files directory while
 * a non-cancelable dialog shows progress as "current/total". onCreateView starts a worker thread
 * that walks the external folder with tranfferFile, recreating each directory and copying each
 * file to the same relative path under getFilesDir. Back on the UI thread, checkNeedToCoppy
 * compares the two trees by existence. The worker updates currentFile, which runnables posted to
 * the UI thread read together with numOfFile. changeFolder is a separate synchronous path that
 * copies and checks fixed subfolders itself.
 */
package com.zenrarel.ielts.speaking.test.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractChangeFolderDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ChangeFolderToInternalDialog extends DialogFragment {
    TextView tvProgress;
    HomeActivity rootActivity;
    InteractChangeFolderDialog interactChangeFolderDialog;
    View rootView;
    /**
     * Starts true and only changeFolder's checks set it, always to false, so once false it stays
     * false for this instance.
     */
    boolean isChangeSuccess = true;
    /**
     * Total file count for the progress text, given by the second newInstance; the one-argument
     * factory leaves it at 0, so the text reads "1/0" and later "n/0".
     */
    int numOfFile = 0;
    /**
     * Set in onCreateView to the internal files directory before the worker starts, and
     * tranfferFile prefixes every destination path with it.
     */
    String newPath = "";
    /**
     * Incremented by the worker thread before each file is copied and read by the progress
     * runnables on the UI thread.
     */
    int currentFile = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be HomeActivity, otherwise this cast throws ClassCastException.
        rootActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar);
    }

    public static ChangeFolderToInternalDialog newInstance(InteractChangeFolderDialog interactChangeFolderDialog) {
        ChangeFolderToInternalDialog dialog = new ChangeFolderToInternalDialog();
        dialog.interactChangeFolderDialog = interactChangeFolderDialog;
        return dialog;
    }
    public static ChangeFolderToInternalDialog newInstance(InteractChangeFolderDialog interactChangeFolderDialog,int numOfFile) {
        ChangeFolderToInternalDialog dialog = new ChangeFolderToInternalDialog();
        dialog.interactChangeFolderDialog = interactChangeFolderDialog;
        dialog.numOfFile = numOfFile;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A dialog that the system re-creates, after a rotation for example, has no callback. It
        // closes without a second copy, since the new screen checks the folder again.
        if (interactChangeFolderDialog == null) {
            dismiss();
            return null;
        }
        rootView = inflater.inflate(R.layout.dialog_sync_data_change_folder, container, false);
        tvProgress = (TextView)rootView.findViewById(R.id.tvProgress);
        // Shown before any copying starts, so the first file is numbered 1.
        tvProgress.setText("1/" +numOfFile);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close the dialog while the copy runs.
        setCancelable(false);

        newPath = rootActivity.getFilesDir().getAbsolutePath();
        // The source tree is the external storage root plus UrlHelper.dataFolder, and its path
        // must contain "/icorrect_data" for the path mapping used by tranfferFile and
        // checkNeedToCoppy.
        File icorrectFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ UrlHelper.dataFolder);
        Thread changeFolderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogApiModel logApiModel_change_folder_start = new LogApiModel(LogActionName.change_folder_start);
                LogUtils.writeToFileLog(logApiModel_change_folder_start.convertToJson(), rootActivity);
                // Copies the whole tree as a blocking call, which is why it runs off the UI
                // thread.
                tranfferFile(icorrectFolder);
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is saved and the external folder deleted only when nothing is
                        // left to copy. The callback and the closing are skipped once a rotation
                        // has taken the dialog off its screen.
                        if(!checkNeedToCoppy(icorrectFolder,rootActivity.getFilesDir().getAbsolutePath())) {
                            Log.e("changefolder", "change folder success");
                            ShareUtils.saveChangeFolderData(rootActivity,true);
                            deleteRecursive(icorrectFolder);
                            if (isAdded()) {
                                interactChangeFolderDialog.onChangeFolderSuccess();
                            }
                            LogApiModel logApiModel_change_folder_success = new LogApiModel(LogActionName.change_folder_success);
                            LogUtils.writeToFileLog(logApiModel_change_folder_success.convertToJson(), rootActivity);

                        }
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                });
            }
        });
        // The thread is neither joined nor cancelled, so it keeps running if the dialog goes away.
        changeFolderThread.start();

        return rootView;
    }


    /**
     * Returns true as soon as any file or directory under src lacks a counterpart at the mapped
     * internal path. The mapping keeps the path from the last "/icorrect_data" on:
     * ".../0/icorrect_data/audio/a.mp3" with newPath "/data/files" maps to
     * "/data/files/icorrect_data/audio/a.mp3". Only existence is compared, not sizes or contents.
     * A missing src, or an existing empty directory, gives false. A path without "/icorrect_data"
     * makes substring(-1) throw.
     */
    public static Boolean checkNeedToCoppy(File src, String newPath) {
        if (src.exists()){
            String absolutePath = src.getAbsolutePath();
            String newFilePath = newPath + absolutePath.substring(absolutePath.lastIndexOf("/icorrect_data"));
            if (src.isFile()){
                File file = new File(newFilePath);
                if (!file.exists()) {
                    return true;
                } else {
                    return false;
                }
            }else {
                File file = new File(newFilePath);
                if (!file.exists()) {
                    return true;
                };
                // Once the directory itself exists, its children decide the answer, and the first
                // child that needs copying ends the search.
                File[] subFiles = src.listFiles();
                if (subFiles!=null && subFiles.length>0) {
                    for (int i = 0;i< subFiles.length;i++) {
                        if(checkNeedToCoppy(subFiles[i],newPath)) {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return false;
    }
    /**
     * Counts the files under src whose mapped path is missing, using the same mapping as
     * checkNeedToCoppy. Directories add nothing themselves, and a missing src or an empty
     * directory gives 0. For example, a folder with three files, one of them already copied, gives
     * 2.
     */
    public static int checkNeedToCoppyNew(File src, String newPath) {
        if (src.exists()){
            String absolutePath = src.getAbsolutePath();
            String newFilePath = newPath + absolutePath.substring(absolutePath.lastIndexOf("/icorrect_data"));
            if (src.isFile()){
                File file = new File(newFilePath);
                if (!file.exists()) {
                    return 1;
                } else {
                    return 0;
                }
            }else {
                File file = new File(newFilePath);
                File[] subFiles = src.listFiles();
                if (subFiles!=null && subFiles.length>0) {
                    int needCoppy = 0;
                    for (int i = 0;i< subFiles.length;i++) {
                        needCoppy = checkNeedToCoppyNew(subFiles[i],newPath)+needCoppy;
                    }
                    return needCoppy;
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }
    }
    /**
     * Recreates src's tree under newPath depth first. Each directory is made with mkdirs before
     * its children are copied, because the FileOutputStream in coppyFile cannot create a missing
     * parent. A nonexistent src is skipped, and a directory that cannot be listed is created but
     * left empty.
     */
    public void tranfferFile(File src) {
        if (src.exists()){
            String absolutePath = src.getAbsolutePath();
            String newFilePath = absolutePath.substring(absolutePath.lastIndexOf("/icorrect_data"));
            newFilePath = newPath + newFilePath;
            if (src.isFile()){
                // Counted before the copy, so the progress shows the file being copied, not the
                // number finished.
                currentFile ++;
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentFile is read when this runnable runs, which may already be past
                        // the file that posted it.
                        tvProgress.setText(currentFile + "/" +numOfFile);
                    }
                });
                coppyFile(absolutePath,newFilePath);
            }else {
                File file = new File(newFilePath);
                file.mkdirs();
                File[] subFiles = src.listFiles();
                if (subFiles!=null) {
                    for (int i = 0;i< subFiles.length;i++) {
                        tranfferFile(subFiles[i]);
                    }
                }
            }
        }
    }

    /**
     * Copies the database, its journal, the video folder's files and each answer subfolder's files
     * to the same relative paths under getFilesDir, then verifies them. Success needs the database
     * and journal at the destination, every video file present, and every answer subfolder present
     * with as many entries as its source. On success the flag is saved, the old data folder
     * deleted and the callback told. On failure nothing is removed. Any exception is printed, and
     * dismiss runs in every case.
     */
    public void changeFolder() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File filesDir = rootActivity.getFilesDir();
            //Create target folders in internal storage
            File audioBufferFolderNew = new File(filesDir.getPath() + UrlHelper.audioBufferFolder);
            if (!audioBufferFolderNew.exists()) {
                audioBufferFolderNew.mkdirs();
            }
            File videoQuestionFolderNew = new File(filesDir.getPath() + UrlHelper.dataSaveVideoFolder);
            if (!videoQuestionFolderNew.exists()) {
                videoQuestionFolderNew.mkdirs();
            }
            File answerFolderNew = new File(filesDir.getPath() + UrlHelper.dataSaveAudioFolder);
            if (!answerFolderNew.exists()) {
                answerFolderNew.mkdirs();
            }

            //Coppy DB file from sdcard to internal
            coppyFile(path + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db",filesDir.getPath() + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db");
            File journalFileOld = new File(path + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db-journal");
            // The journal is copied only when the source has one, yet the checks below require it
            // at the destination.
            if(journalFileOld.exists()) {
                Log.e("changeJournal","file journal con ton tai");
                coppyFile(path + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db-journal",filesDir.getPath() + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db-journal");
            } else {
                Log.e("changeJournal","file journal khong con ton tai");
            }

            //Coppy video question file
            File videoQuestionFolderOld = new File(path + UrlHelper.dataSaveVideoFolder);
            Log.e("alex",path + UrlHelper.dataSaveVideoFolder);
            File[] listFileVideoQuestion = videoQuestionFolderOld.listFiles();
            // listFiles returns null when the folder is missing or cannot be read, and then this
            // copy is skipped.
            if (listFileVideoQuestion != null) {
                for (int i = 0; i < listFileVideoQuestion.length; i++) {
                    coppyFile(listFileVideoQuestion[i].getPath(), filesDir.getPath() + UrlHelper.dataSaveVideoFolder + listFileVideoQuestion[i].getName());
                }
            }
            //Coppy answer file
            File answerFolderOld = new File(path + UrlHelper.dataSaveAudioFolder);
            File[] listFileAnswerQuestion = answerFolderOld.listFiles();
            if (listFileAnswerQuestion != null) {
                for (int i = 0; i < listFileAnswerQuestion.length; i++) {
                    // Each answer subfolder is recreated before its files are copied, since
                    // coppyFile needs the parent to exist.
                    File folderAnswerNew = new File(filesDir.getPath() + UrlHelper.dataSaveAudioFolder + listFileAnswerQuestion[i].getName() + "/");
                    if (!folderAnswerNew.exists()) {
                        folderAnswerNew.mkdirs();
                    }

                    File[] fileAudioQuestion = listFileAnswerQuestion[i].listFiles();
                    // Only one level deep: each entry of an answer subfolder is copied as a file.
                    for (int j = 0; j < fileAudioQuestion.length; j++) {
                        coppyFile(fileAudioQuestion[j].getPath(), folderAnswerNew.getPath() + "/" + fileAudioQuestion[j].getName());
                    }
                }
            }

            //Check data coppied
            File objectDBFile = new File(filesDir.getPath() + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db");
            if (!objectDBFile.exists()) {
                isChangeSuccess = false;
            } else {
                Log.e("changeDB","success");
            }
            File journalFile = new File(filesDir.getPath() + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db-journal");
            if (!journalFile.exists()) {
                isChangeSuccess = false;
            }

            // Here and in the answer loop below, a null listing makes the loop throw; the catch
            // prints it, and the method goes on to dismiss without saving success.
            if (isChangeSuccess) {
                for (int i = 0; i < listFileVideoQuestion.length; i++) {
                    File videoFile = new File(filesDir.getPath() + UrlHelper.dataSaveVideoFolder + listFileVideoQuestion[i].getName());
                    if (!videoFile.exists()) {
                        isChangeSuccess = false;
                        break;
                    }
                }
            }
            if (isChangeSuccess) {
                Log.e("changeVideoQuestion","success");
            }
            for (int i = 0; i < listFileAnswerQuestion.length; i++) {
                File folderAnswerNew = new File(filesDir.getPath() + UrlHelper.dataSaveAudioFolder + listFileAnswerQuestion[i].getName() + "/");
                if (!folderAnswerNew.exists()) {
                    isChangeSuccess = false;
                    break;
                }
                Log.e("changeAnswer","subfolder "+listFileAnswerQuestion[i].getName());
                Log.e("changeAnswer","folder cu "+listFileAnswerQuestion[i].listFiles().length);
                Log.e("changeAnswer","folder moi "+folderAnswerNew.listFiles().length);

                // Compares entry counts only, so the check passes when every file has a
                // counterpart of any size.
                if (listFileAnswerQuestion[i].listFiles().length != folderAnswerNew.listFiles().length) {
                    isChangeSuccess = false;
                    break;
                }
            }

            if (isChangeSuccess) {
                Log.e("changeFolder", "success");

                // The flag is saved before the old folder is deleted.
                ShareUtils.saveChangeFolderData(rootActivity,true);
                File folderOld = new File(path + UrlHelper.dataFolder);
                if(folderOld.exists()) {
                    deleteRecursive(folderOld);
                }
                interactChangeFolderDialog.onChangeFolderSuccess();
            } else {
                Log.e("changeFolder", "fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and failure, including after a caught exception.
        dismiss();
    }

    /**
     * Copies in 1024-byte blocks, writing only the bytes each read returned, until read gives -1.
     * The destination is created or overwritten, and its parent folder must exist. Failures are
     * printed and a partly written destination is removed, so callers check the destination afterwards.
     */
    void coppyFile(String fileInputPath, String fileOutputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File objectDBFileOld = new File(fileInputPath);
            in = new FileInputStream(objectDBFileOld);
            out = new FileOutputStream(fileOutputPath);


            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // The finally block closes both streams again, which has no effect on a stream that is
            // already closed.
            out.close();
            in.close();
        }  catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                // out is non-null only once the destination was opened, so a failure in opening
                // the input or output leaves nothing to delete.
                new File(fileOutputPath).delete();
            }
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Deletes the children before their directory, since File.delete fails on a directory that is
     * not empty. Failed deletes are ignored and nothing is returned.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
        for (File child : fileOrDirectory.listFiles())
        deleteRecursive(child);

            fileOrDirectory.delete();

    }


}
