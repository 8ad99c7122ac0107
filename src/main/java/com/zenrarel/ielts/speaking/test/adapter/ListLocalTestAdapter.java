/*
 * Shows the user's locally saved tests as a list and deletes a test and its files once the user
 * confirms. getView binds each TestModel to a reused row and gives it a delete button. When the
 * device is online, the button logs the click and opens a ConfirmDialog whose OK callback calls
 * deleteTheTest. deleteTheTest uses the HomeActivity's database helpers and the shared listTest.
 * It removes the test from storage and from the list together, then redraws the list.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.AnswerModel;
import com.zenrarel.ielts.speaking.test.model.ManageFileModel;
import com.zenrarel.ielts.speaking.test.model.TestConversationModel;
import com.zenrarel.ielts.speaking.test.model.TestModel;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListLocalTestAdapter extends BaseAdapter {
    /**
     * Serves as the Context for inflating, file paths, logging and dialogs, and also supplies the
     * database helpers and the fragment manager.
     */
    HomeActivity mContext ;
    /**
     * The reference passed in is kept, not copied, so removing a test here also shortens the
     * caller's list.
     */
    List<TestModel> listTest ;
    LayoutInflater inflater ;

    public ListLocalTestAdapter(HomeActivity context , List<TestModel> listTest){
        this.mContext = context ;
        this.listTest = listTest ;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listTest.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    class Holder {
        ImageView imgAvatar ;
        TextView tvTitle , tvDuration , tvDate ;
        ButtonFlat btnDelete ;
    }

    /**
     * The position must be a valid index into listTest, because the same index is used both to
     * read the test and to remove it.
     */
    void deleteTheTest(int position){
        /*
         * Collect the question videos of the test (and the repeated video when a sentence has 3 answers),
         * delete the answer files, update those videos in the file table,
         * delete every file the table lists for deletion,
         * then delete the test and refresh the list.
         * */
        List<ManageFileModel> listRealDelIntoDb = new ArrayList<>();
        List<TestConversationModel> listData = listTest.get(position).getListSentenceFromTest();
        for (int i=0; i<listData.size();i++){
            TestConversationModel model = listData.get(i);

            ManageFileModel question = new ManageFileModel() ;
            question.setVideoUrl(model.getVideoUrl());
            listRealDelIntoDb.add(question);
            // Only a sentence with exactly three answers also queues its repeated video next to
            // the question video.
            if (model.getListAnswer().size() == 3) {
                ManageFileModel repeatedVideo = new ManageFileModel() ;
                repeatedVideo.setVideoUrl(model.getRepeatedVideo());
                listRealDelIntoDb.add(repeatedVideo);
            }
            if (model.getListAnswer().size() > 0) {
                for (int k = 0; k < model.getListAnswer().size(); k++) {
                    String url = model.getListAnswer().get(k).getAnswerUrl();
                    // Answer files are deleted where the data folder is now (the stored path may
                    // name the folder before the move). The result of delete() is ignored, so a
                    // file that is already gone does not stop the loop.
                    File f = new File(Utils.getNewFilePath(url, mContext));
                    f.delete();
                }
            }

        }
        // Writes every collected question and repeated video to the file table with the value 0
        // before the table is asked which files to remove.
        mContext.getMyDbHelperV2().getManageFileHelper().updateListFile(listRealDelIntoDb ,0 );
        listRealDelIntoDb.clear();
        // The list is refilled from the table's own deletion list, so this can include videos that
        // other tests marked earlier.
        listRealDelIntoDb = mContext.getMyDbHelperV2().getManageFileHelper().getListDeleteFile() ;

        for (int i=0 ; i< listRealDelIntoDb.size(); i++){
            // Each entry's URL is turned into its local play path before deleting, and a failed
            // delete is ignored.
            String url = Utils.getVideoPlayLink(listRealDelIntoDb.get(i).getVideoUrl() ,mContext  );
            File f = new File(url);
            f.delete();
        }
        // The table's deletion entries are cleared only after the file loop has used them.
        mContext.getMyDbHelperV2().getManageFileHelper().deleteListFile();

        // The test is deleted from the database before it leaves listTest, because deleteTest
        // needs the model at this position.
        mContext.getMyDbHelperV2().getTestHelperV2().deleteTest(listTest.get(position));
        listTest.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null){
            v = inflater.inflate(R.layout.item_local_test , parent , false );
            Holder holder = new Holder();
            holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
            holder.tvDuration = (TextView) v.findViewById(R.id.tvDuration);
            holder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            holder.imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
            holder.btnDelete = (ButtonFlat) v.findViewById(R.id.btnDelete);
            v.setTag(holder);
        }
        Holder holder = (Holder) v.getTag();

        // Final so that the click listener can read the test's server id.
        final TestModel test = listTest.get(position);
        holder.tvTitle.setText(test.getTitle());
        holder.tvDate.setText(test.getDate());
        // Converts the stored duration in seconds to display text.
        holder.tvDuration.setText(Utils.convertSecToTime(test.getDuration()));
        // The listener is set again on every bind, so a reused row always acts on the position it
        // now shows.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, nothing is logged and no dialog opens.
                if (!Utils.isOnline(mContext))
                    return;
                LogApiModel ml = new LogApiModel(LogActionName.my_test_click_delete);
                JSONObject data = new JSONObject();
                // A JSONException is only printed, and the log entry is still written with
                // whatever data was put.
                try {
                    data.put("test_id" , test.getServerId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ml.setData(data);
                LogUtils.writeToFileLog(ml.convertToJson() , mContext);
                InteractConfirmDialog inter = new InteractConfirmDialog() {
                    @Override
                    public void onOkClick() {
                        LogApiModel ml = new LogApiModel(LogActionName.confirm_delete_test_click_ok);
                        LogUtils.writeToFileLog(ml.convertToJson() , mContext);
                        // Uses the position captured when the row was bound.
                        deleteTheTest(position);
                    }

                    @Override
                    public void onCancelClick() {
                        LogApiModel ml = new LogApiModel(LogActionName.confirm_delete_test_click_cancel);
                        LogUtils.writeToFileLog(ml.convertToJson() , mContext);
                    }
                };
                ConfirmDialog.NewInstanst(mContext.getString(R.string.deleteTest), inter).show(mContext.getSupportFragmentManager(), "");
                ml = new LogApiModel(LogActionName.show_confirm_delete_test);
                LogUtils.writeToFileLog(ml.convertToJson() , mContext);
            }
        });

        // Each of the types 1 to 5 picks its own avatar drawable.
        switch (test.getType()){
            case 1:
                holder.imgAvatar.setImageResource(R.drawable.avt_p1);
                break;
            case 2:
                holder.imgAvatar.setImageResource(R.drawable.avt_p2);
                break;
            case 3:
                holder.imgAvatar.setImageResource(R.drawable.avt_p3);
                break;
            case 4:
                holder.imgAvatar.setImageResource(R.drawable.avt_p23);
                break;
            case 5:
                holder.imgAvatar.setImageResource(R.drawable.avt_full);
                break;
        }

        return v;
    }
}
