/*
 * Binds a list of shared test results to list rows, showing each share's message, author, country
 * flag, avatar, rating and like and comment counts. getView reuses rows through a Holder kept in
 * the view's tag, fills it from the SharingModel at that position, then initEvent attaches one
 * click listener to the row. A like tap posts the share id over OkHttp with the stored
 * authorization and, when the reply's status is success, flips the model's like flag and count and
 * redraws the same holder. Comment and avatar taps open dialogs through the HomeActivity's
 * fragment manager, and each tap first checks connectivity and writes a file log entry.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.DialogListMainComment;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
import com.zenrarel.ielts.speaking.test.model.TestOption;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ListSharingAdapter extends BaseAdapter {
    /**
     * Typed as HomeActivity rather than Context because the adapter calls its loading, error
     * dialog, runOnUiThread and getSupportFragmentManager methods.
     */
    HomeActivity mContext;
    LayoutInflater inflater;
    /**
     * Assigned, not copied, and getCount reads its size on each call, so the owner's later changes
     * to this list show once the adapter is notified.
     */
    List<SharingModel> listTest;
    /**
     * Loaded once in the constructor; getView scans it to turn a share's numeric option into a
     * title.
     */
    List<TestOption> listOption;
    /**
     * One field shared by every like request: likeTest replaces it before each call, and the
     * callbacks read the field when they run rather than keeping their own reference.
     */
    LogApiModel logApi31 = new LogApiModel(LogActionName.CALL_API + LogActionName.Like_the_test_share);
    Boolean isLiked = false;

    public ListSharingAdapter(HomeActivity context, List<SharingModel> listSharingModels) {
        this.mContext = context;
        this.listTest = listSharingModels;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listOption = TestOption.getListTest(mContext);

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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Child views are looked up only when no recycled row is passed in; the Holder saved with
        // setTag lets reused rows skip findViewById. Both buttons start at style 0, and binding
        // below sets the like style from the model.
        if (view == null) {
            view = inflater.inflate(R.layout.item_social_sharing, parent, false);
            Holder holder = new Holder();
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvTime = view.findViewById(R.id.tvTime);
            holder.btnLike = view.findViewById(R.id.btnLike);
            holder.btnComment = view.findViewById(R.id.btnComment);
            holder.tvMessage = view.findViewById(R.id.tvMessage);
            holder.tvRating = view.findViewById(R.id.tvRating);
            holder.imgAvatar = view.findViewById(R.id.imgAvatar);
            holder.imgCountry = view.findViewById(R.id.imgCountry);
            holder.imgLike = view.findViewById(R.id.imgLike);
            holder.imgComment = view.findViewById(R.id.imgComment);
            holder.tvUserName = view.findViewById(R.id.tvUserName);
            holder.imgStar = view.findViewById(R.id.imgStartOrReview);
            holder.lnParent = view.findViewById(R.id.lnParent);
            holder.rlAvatar = view.findViewById(R.id.rlAvatar);
            holder.btnLike.setStyle(0);
            holder.btnComment.setStyle(0);
            view.setTag(holder);
        }

        // On a recycled row this is the Holder from when it was inflated, so every field below
        // must be rewritten for the new position, or the previous item's values would remain.
        Holder holder = (Holder) view.getTag();
        SharingModel shareModel = listTest.get(position);
        holder.tvMessage.setText(shareModel.getMessage());
        // Only counts above one take the plural word, so both 0 and 1 use the singular, for
        // example "0 comment ".
        if(shareModel.getNumOfComment() > 1){
            holder.btnComment.setText(shareModel.getNumOfComment() + " comments ");
        }else {
            holder.btnComment.setText(shareModel.getNumOfComment() + " comment ");
        }
        if(shareModel.getNumOfLike() > 1){
            holder.btnLike.setText(shareModel.getNumOfLike() + " likes");
        }else {
            holder.btnLike.setText(shareModel.getNumOfLike() + " like");
        }

        // hasLike picks the icon and the button style together, the same pairing likeTest applies
        // after a successful toggle.
        if(shareModel.getHasLike()){
            holder.imgLike.setImageResource(R.drawable.ic_purple_like);
            holder.btnLike.setStyle(1);

        }else {
            holder.imgLike.setImageResource(R.drawable.ic_black_like);
            holder.btnLike.setStyle(0);
        }
        holder.tvUserName.setText(shareModel.getUserNane());
        holder.tvTime.setText(shareModel.getTime());
        // Glide loads the images asynchronously; the model builds the country image address using
        // the context.
        Glide.with(mContext).load(shareModel.getCountryUrl(mContext)).into(holder.imgCountry);
        Glide.with(mContext).load(shareModel.getUserAvatar()).into(holder.imgAvatar);

        // Shares with no ratings show fixed text and a grey star instead of reading the grade.
        if(shareModel.getNumOfRate() > 0){
            // show the grade with one decimal digit
            double  grade = shareModel.getGrade();
            int whole = (int) grade;
            // Example: grade 6.5 gives whole 6 and (int)(65.0) minus 60 = 5, so the text is "6.5",
            // then the R.string.of text, then the rating count. The decimal digit is truncated,
            // not rounded.
            holder.tvRating.setText(whole +"."+ ((int)(grade * 10) - whole * 10) + " " + mContext.getString(R.string.of) + " " + shareModel.getNumOfRate());
            holder.imgStar.setImageResource(R.drawable.ic_yellow_star);
        }else {
            holder.tvRating.setText("0 Of 0");
            holder.imgStar.setImageResource(R.drawable.ic_grey_star);
        }

        Log.e("aa","__"+ position +" iso "+ shareModel.getCountryUrl(mContext));
        // Options are matched by value. If none matches, the title stays empty.
        holder.tvTitle.setText("");
        // The break keeps the first option whose value matches.
        for (int i = 0; i < listOption.size();i++){
            if (shareModel.getOption() == listOption.get(i).getTestOption()){
                holder.tvTitle.setText(listOption.get(i).getTitle());
                break;
            }
        }
        // Listeners are attached again on every bind, so a recycled row's taps act on the current
        // model and holder, not on those it was first inflated for.
        initEvent(shareModel, holder);
        return view;
    }
    class Holder {
        TextView tvTitle,tvUserName,tvRating,tvTime,tvMessage;
        ButtonFlat2 btnLike,btnComment;
        ImageView imgCountry, imgLike, imgComment,imgStar;
        CircleImageView imgAvatar;
        LinearLayout lnParent;
        RelativeLayout rlAvatar;
    }
    /**
     * One listener serves five views and branches on the view id; the like button and like icon
     * share a path, as do the comment button and comment icon.
     */
    void initEvent(SharingModel share, Holder holder) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnLike:
                    case R.id.imgLike:
                        // When offline the tap returns with no log entry and no message.
                        if (!Utils.isOnline(mContext)) return;
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_like).convertToJson(), mContext);
                        likeTest(holder, share);
                        break;
                    case R.id.btnComment:
                    case R.id.imgComment:
                        if (!Utils.isOnline(mContext)) return;
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_comment).convertToJson(), mContext);
                        // The comment dialog receives only the share id.
                        DialogListMainComment dialog = DialogListMainComment.newInstant(share.getShareId());
                        dialog.show(mContext.getSupportFragmentManager(), "");
                        break;

                    case R.id.rlAvatar:
                        if (!Utils.isOnline(mContext)) return;
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.social_sharing_click_avatar).convertToJson(), mContext);
                        // Opens a cancelable dialog for the share's author, identified by the user
                        // id.
                        OtherInfoDialog ofd = OtherInfoDialog.newInstance(share.getUserId());
                        ofd.setCancelable(true);
                        ofd.show(mContext.getSupportFragmentManager(), "null");
                        break;
                }
            }
        };
        holder.btnLike.setOnClickListener(listener);
        holder.btnComment.setOnClickListener(listener);
        holder.rlAvatar.setOnClickListener(listener);
        holder.imgLike.setOnClickListener(listener);
        holder.imgComment.setOnClickListener(listener);
    }


    /**
     * The loading indicator shown here is hidden by the failure callback and by the posted
     * response handler.
     */
    void likeTest(Holder holder, SharingModel testModel) {
        mContext.showLoading();
        FormBody.Builder body = new FormBody.Builder();
        // The request carries only the share id; which way the like flips on screen is decided
        // later from the model's own hasLike flag.
        body.add("share_id", testModel.getShareId() + "");
        FormBody formBody = body.build();

        logApi31 = new LogApiModel(LogActionName.CALL_API + LogActionName.Like_the_test_share);
        logApi31.addData(LogActionName.URL, "https://backend.example/api/v1/ielts-test/like-share");
        logApi31.addData("share_id", "" + testModel.getShareId());
        // OkHttp runs these callbacks off the main thread, so every view, dialog and log change is
        // posted through runOnUiThread.
        ConnectUtils.connectApiWithHeader(formBody, "https://backend.example/api/v1/ielts-test/like-share", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        mContext.showErrorDialog();
                        logApi31.setStatus(LogActionName.FAIL);
                        logApi31.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi31.convertToJson(), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before posting, because the Runnable
                // needs the finished string.
                String dataString = response.body().string();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        Log.e("Sucess", "___Sucess " + dataString);
                        try {
                            logApi31.addData(LogActionName.RESPONSE, dataString);
                            JSONObject object = new JSONObject(dataString);
                            // Only a status equal to "success", ignoring case, changes the model;
                            // any other status logs the "messages" field and leaves the row
                            // unchanged. A missing key throws JSONException, which the catch below
                            // handles.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                logApi31.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi31.convertToJson(), mContext);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_LIKE_TEST_SUCCESS", testModel.getShareId() + "");
                                // Example: hasLike true with 3 likes becomes false with 2 and the
                                // black icon, while false with 3 becomes true with 4 and the
                                // purple icon. The label here uses R.string.likeEndString instead
                                // of the singular or plural word chosen in getView.
                                if(testModel.getHasLike()){
                                    holder.btnLike.setStyle(0);
                                    testModel.setNumOfLike(testModel.getNumOfLike() - 1);
                                    holder.imgLike.setImageResource(R.drawable.ic_black_like);
                                    holder.btnLike.setText(testModel.getNumOfLike() + " " + mContext.getString(R.string.likeEndString));
                                    testModel.setHasLike(false);
                                }else {
                                    testModel.setHasLike(true);
                                    holder.imgLike.setImageResource(R.drawable.ic_purple_like);
                                    holder.btnLike.setStyle(1);

                                    testModel.setNumOfLike(testModel.getNumOfLike() + 1);
                                    holder.btnLike.setText(testModel.getNumOfLike() + " " + mContext.getString(R.string.likeEndString));
                                }

                            } else {
                                logApi31.setStatus(LogActionName.ERROR);
                                logApi31.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi31.convertToJson(), mContext);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_LIKE_TEST_FAIL", testModel.getShareId() + "");
                            }

                        } catch (Exception e) {
                            // Parse errors and missing keys land here and show the error dialog;
                            // the non-success status branch above shows no dialog.
                            e.printStackTrace();
                            mContext.showErrorDialog();
                            logApi31.setStatus(LogActionName.EXCEPTION);
                            logApi31.setMessage("fail 2 " + e.getMessage());
                            logApi31.addException(e);
                            LogUtils.writeToFileLog(logApi31.convertToJson(), mContext);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));
    }

}
