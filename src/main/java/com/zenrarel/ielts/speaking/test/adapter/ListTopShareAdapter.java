/*
 * Shows the top shared tests in a list and handles likes, comments and profile taps on each row.
 * An item whose isCheck is 1 is drawn as a week header. Any other item shows the user, message,
 * counts, rating and a title looked up in listOption. Each bind calls initEvent, which routes
 * clicks on the avatar, like and comment views by id to a profile dialog, likeTest or the comment
 * dialog. likeTest posts the share id and, on a successful reply, flips the item's like state and
 * count and repaints the row through the Holder it was given.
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

public class ListTopShareAdapter extends BaseAdapter {
    LayoutInflater inflater;
    HomeActivity context;
    List<SharingModel> mListTest;
    /**
     * Loaded once in the constructor; getView matches each item's option against it to find the
     * title.
     */
    List<TestOption> listOption;
    /**
     * likeTest replaces this at the start of each request. The callbacks read the field when they
     * run, so they write into whichever model it holds at that moment.
     */
    LogApiModel logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.Like_the_test_share);



    public ListTopShareAdapter(HomeActivity context, List<SharingModel> mListTest) {
        this.context = context;
        this.mListTest = mListTest;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listOption = TestOption.getListTest(context);
    }

    @Override
    public int getCount() {
        return mListTest.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    Boolean isLiked = false;

    /**
     * A Holder is built only when a new row is inflated, with both buttons starting in style 0. A
     * reused row brings its Holder back via the tag.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            Holder holder = new Holder();
            view = inflater.inflate(R.layout.item_top_sharing, viewGroup, false);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.btnLike = (ButtonFlat2) view.findViewById(R.id.btnLike);
            holder.btnComment = (ButtonFlat2) view.findViewById(R.id.btnComment);
            holder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            holder.tvRating = (TextView) view.findViewById(R.id.tvRating);
            holder.imgAvatar = (CircleImageView) view.findViewById(R.id.imgAvatar);
            holder.imgCountry = (ImageView) view.findViewById(R.id.imgCountry);
            holder.imgLike = (ImageView) view.findViewById(R.id.imgLike);
            holder.imgComment = (ImageView) view.findViewById(R.id.imgComment);
            holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            holder.tvShowWeek = (TextView) view.findViewById(R.id.tvshowweek);
            holder.rlShowWeek = (RelativeLayout) view.findViewById(R.id.rlshowweek);
            holder.lnUserAvatar = (LinearLayout) view.findViewById(R.id.lnUserAvatar);
            holder.lnContainer = (LinearLayout) view.findViewById(R.id.lnContainer);
            holder.imgStar = (ImageView) view.findViewById(R.id.imgStartOrReview);
            holder.rlAvatar = (RelativeLayout) view.findViewById(R.id.rlAvatar);
            holder.btnLike.setStyle(0);
            holder.btnComment.setStyle(0);
            view.setTag(holder);
        }
        Holder holder = (Holder) view.getTag();
        SharingModel item = mListTest.get(position);
        // Any isCheck other than 1 is a regular share row. A value of 1 hides the user and content
        // parts and shows only the week text.
        if (item.getIsCheck() != 1) {
            holder.rlShowWeek.setVisibility(View.GONE);
            holder.lnUserAvatar.setVisibility(View.VISIBLE);
            holder.lnContainer.setVisibility(View.VISIBLE);

            holder.tvMessage.setText(item.getMessage());
            // Counts above 1 take the plural: 2 gives "2 comments ", while 1 and 0 give "1 comment
            // " and "0 comment ".
            if (item.getNumOfComment() > 1) {
                holder.btnComment.setText(item.getNumOfComment() + " comments ");
            } else {
                holder.btnComment.setText(item.getNumOfComment() + " comment ");
            }

            if (item.getNumOfLike() > 1) {
                holder.btnLike.setText(item.getNumOfLike() + " likes");
            } else {
                holder.btnLike.setText(item.getNumOfLike() + " like");
            }
            // Liked items get the purple icon and button style 1, others the black icon and style
            // 0. Both branches set both, so a reused row does not keep the previous item's state.
            if (item.getHasLike()) {
                holder.imgLike.setImageResource(R.drawable.ic_purple_like);
                holder.btnLike.setStyle(1);
            } else {
                holder.imgLike.setImageResource(R.drawable.ic_black_like);
                holder.btnLike.setStyle(0);
            }
            holder.tvUserName.setText(item.getUserNane());
            holder.tvTime.setText(item.getTime());

            // Both images load asynchronously through Glide, with the activity as its context.
            Glide.with(context).load(item.getCountryUrl(context)).into(holder.imgCountry);
            Glide.with(context).load(item.getUserAvatar()).into(holder.imgAvatar);
            // The grade is truncated to one decimal, not rounded. For 7.25, unit is 7, (int)72.5
            // is 72 and stem is 72 - 70 = 2, so the row shows "7.2 of N", where N is the rate
            // count and "of" comes from resources.
            if (item.getNumOfRate() > 0) {
                double num = item.getGrade();
                int unit = (int) num;
                int stem = (int) (num * 10) - (unit * 10);
                holder.tvRating.setText(unit + "." + stem + " " + context.getString(R.string.of) + " " + item.getNumOfRate());
                holder.imgStar.setImageResource(R.drawable.ic_yellow_star);
            } else {
                // With no rates the text is fixed and the grey star is shown, whatever the grade.
                holder.tvRating.setText("0 Of 0");
                holder.imgStar.setImageResource(R.drawable.ic_grey_star);
            }
            Log.e("aa", "__" + position + " iso " + item.getCountryUrl(context));
            // The first option whose id matches sets the title. If none matches, the title stays empty.
            holder.tvTitle.setText("");
            for (int i = 0; i < listOption.size(); i++) {
                if (item.getOption() == listOption.get(i).getTestOption()) {
                    holder.tvTitle.setText(listOption.get(i).getTitle());
                    break;
                }
            }

        } else {
            // Header rows leave the share fields untouched and only hide them. They are refilled
            // when the row is next bound to a share.
            holder.rlShowWeek.setVisibility(View.VISIBLE);
            holder.lnUserAvatar.setVisibility(View.GONE);
            holder.lnContainer.setVisibility(View.GONE);
            holder.tvShowWeek.setText(item.getWeek());
        }
        // Listeners are rebound on every bind, header rows included, so they always capture this
        // position's item and Holder.
        initEvent(item, holder);
        return view;
    }

    /**
     * One listener serves five views and picks the action by view id. The button and the icon for
     * like share a case, as do those for comment, so either one starts the same action. Each case
     * returns early when offline, without logging.
     */
    void initEvent(final SharingModel share, final Holder holder) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rlAvatar:
                        if (!Utils.isOnline(context)) {
                            return;
                        }
                        LogApiModel logClickAvatar = new LogApiModel(LogActionName.top_sharing_click_avatar);
                        LogUtils.writeToFileLog(logClickAvatar.convertToJson(), context);
                        // Opens the profile of the share's author by user id; setCancelable(true)
                        // lets the dialog be dismissed.
                        OtherInfoDialog otherInfoDialog = OtherInfoDialog.newInstance(share.getUserId());
                        otherInfoDialog.setCancelable(true);
                        otherInfoDialog.show(context.getSupportFragmentManager(), "null");
                        break;

                    case R.id.btnLike:
                    case R.id.imgLike:
                        if (!Utils.isOnline(context)) {
                            return;
                        }
                        LogApiModel logUserolikeshare = new LogApiModel(LogActionName.top_sharing_click_like);
                        LogUtils.writeToFileLog(logUserolikeshare.convertToJson(), context);
                        // The same call is made whether or not the item is liked. The shown state
                        // flips only after the server reports success.
                        likeTest(holder, share);
                        break;

                    case R.id.btnComment:
                    case R.id.imgComment:
                        if (!Utils.isOnline(context)) {
                            return;
                        }
                        LogApiModel logUserComment = new LogApiModel(LogActionName.top_sharing_click_comment);
                        LogUtils.writeToFileLog(logUserComment.convertToJson(), context);
                        // The comment dialog is keyed by share id, not user id.
                        DialogListMainComment.newInstant(share.getShareId()).show(context.getSupportFragmentManager(), "");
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

    void likeTest(final Holder holder, final SharingModel sharing) {
        // The loading indicator shown here is hidden again in both callbacks.
        context.showLoading();
        FormBody.Builder builder = new FormBody.Builder();
        // The only form field is share_id, so id 17 is sent as "17".
        builder.add("share_id", "" + sharing.getShareId());
        FormBody formBody = builder.build();
        String url = "https://speaking-api.example/api/v1/ielts-test/like-share";
        // A fresh log model per request, with the URL and share id recorded before the call.
        logApi = new LogApiModel(LogActionName.CALL_API + LogActionName.Like_the_test_share);
        logApi.addData(LogActionName.URL ,url);
        logApi.addData("share_id" ,""+ sharing.getShareId());
        // The authorization value from ShareUtils is passed along with the form, URL and callback.
        ConnectUtils.connectApiWithHeader(formBody, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back off the UI thread, so hiding the loader, the error dialog and
                // logging run via runOnUiThread. The like state stays unchanged.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.hideLoading();
                        context.showErrorDialog();
                        logApi.setStatus(LogActionName.FAIL);
                        logApi.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApi.convertToJson(), context);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before posting to the UI thread because string() does network
                // I/O and consumes the body.
                final String data = response.body().string();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.addData(LogActionName.RESPONSE, data);
                        context.hideLoading();
                        Log.e("Sucess", "___Sucess " + data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(), context);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_LIKE_TEST_SUCCESS", "" + sharing.getShareId());
                                // The local state is flipped from what the item held before the
                                // call: liked with 5 likes becomes unliked with 4, and unliked
                                // with 5 becomes liked with 6. Until the next rebind, the label
                                // uses likeEndString rather than the singular and plural words of
                                // getView.
                                if (sharing.getHasLike()) {
                                    holder.btnLike.setStyle(0);
                                    sharing.setNumOfLike(sharing.getNumOfLike() - 1);
                                    holder.imgLike.setImageResource(R.drawable.ic_black_like);
                                    holder.btnLike.setText(sharing.getNumOfLike() + " " + context.getString(R.string.likeEndString));
                                    sharing.setHasLike(false);
                                } else {
                                    sharing.setHasLike(true);
                                    holder.imgLike.setImageResource(R.drawable.ic_purple_like);
                                    holder.btnLike.setStyle(1);
                                    sharing.setNumOfLike(sharing.getNumOfLike() + 1);
                                    holder.btnLike.setText(sharing.getNumOfLike() + " " + context.getString(R.string.likeEndString));
                                }
                            } else {
                                // A non-success reply changes nothing on screen and shows no
                                // dialog; the server's "messages" text goes to the log.
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(jsonObject.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(), context);
                                HomeActivity.sendFirebaseLog("SHARE_DETAIL_LIKE_TEST_FAIL", "" + sharing.getShareId());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            context.showErrorDialog();
                            logApi.setStatus(LogActionName.EXCEPTION);
                            logApi.setMessage("fail 2 " + e2.getMessage());
                            logApi.addException(e2);
                            LogUtils.writeToFileLog(logApi.convertToJson(), context);
                        }
                    }
                });

            }
        }, ShareUtils.getAuthorization(context));
    }

    /**
     * Holds a row's child views. It is stored as the view's tag and also captured by initEvent and
     * likeTest, which update it after a like.
     */
    class Holder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvMessage;
        TextView tvUserName;
        TextView tvShowWeek;
        TextView tvRating;
        CircleImageView imgAvatar;
        ImageView imgCountry;
        ButtonFlat2 btnLike;
        ButtonFlat2 btnComment;
        ImageView imgLike;
        ImageView imgComment;
        ImageView imgStar;
        LinearLayout lnUserAvatar, lnContainer;
        RelativeLayout rlShowWeek, rlAvatar;
    }
}
