/*
 * Shows the users the signed-in account follows, each row with a name, an avatar and an unfollow
 * button. A button tap logs the click with the user's id, shows a confirmation dialog and, on OK,
 * passes the row position to InteractUnfollow, which performs the unfollow. A row tap logs a
 * separate event and opens OtherInfoDialog for that user. Every click is ignored when the device
 * is offline.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.OtherInfoDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractUnfollow;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.UserModel;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFollowOriginAdapter extends BaseAdapter {

    HomeActivity mContext;
    LayoutInflater inflater;
    List<UserModel> listFollow;
    InteractUnfollow interactUnfollow;

    public ListFollowOriginAdapter(HomeActivity mContext, List<UserModel> listFollow, InteractUnfollow interactUnfollow) {
        this.mContext = mContext;
        this.listFollow = listFollow;
        this.interactUnfollow = interactUnfollow;
        inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listFollow.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position into listFollow; no item objects or ids are exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Replaced by the tagged holder when a recycled view is reused.
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_follower_v2, parent, false);
            holder.imgAvatar = convertView.findViewById(R.id.imgAvatar);
            holder.tvUserName = convertView.findViewById(R.id.tvUserName);
            holder.btnUnfollow = convertView.findViewById(R.id.btnUnfollow);
            holder.lnContainer = convertView.findViewById(R.id.lnContainer);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Captured as final so the listeners set below refer to the user bound in this call; each
        // bind replaces the previous listeners.
        final UserModel currentUser = listFollow.get(position);

        holder.tvUserName.setText(currentUser.getDisplayName());
        // The avatar URL is loaded as given, with no default-image substitution.
        Glide.with(mContext).load(currentUser.getAvatar()).into(holder.imgAvatar);
        holder.btnUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps are dropped silently, before anything is logged.
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                LogApiModel logApi = new LogApiModel(LogActionName.list_following_click_unfollow);
                JSONObject jsData = new JSONObject();
                try {
                    jsData.put("follow_id", currentUser.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(jsData);
                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);

                InteractConfirmDialog interactConfirm = new InteractConfirmDialog() {
                    @Override
                    public void onOkClick() {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_unfollow_click_ok).convertToJson(), mContext);
                        // The list position captured at bind time identifies which followed user
                        // to remove.
                        interactUnfollow.onUnfollow(position);
                    }

                    @Override
                    public void onCancelClick() {
                        LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_unfollow_click_cancel).convertToJson(), mContext);
                    }
                };
                ConfirmDialog dialog  = ConfirmDialog.NewInstanst(mContext.getString(R.string.confirmUnfollow), interactConfirm);
                dialog.setCancelable(true);
                dialog.show(mContext.getSupportFragmentManager(), "null");
                // The show event is logged after the dialog has been handed to the fragment
                // manager.
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_unfollow).convertToJson(), mContext);
            }
        });
        holder.lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                LogApiModel logApi = new LogApiModel(LogActionName.list_following_click_item);
                JSONObject jsData = new JSONObject();
                try {
                    jsData.put("follow_id", currentUser.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logApi.setData(jsData);
                LogUtils.writeToFileLog(logApi.convertToJson(), mContext);

                // Passes null for the row callback, so the dialog gets no per-row follow or
                // unfollow hook from this list.
                OtherInfoDialog dialog = OtherInfoDialog.newInstanceWithInterface(currentUser.getUserId(), interactUnfollow, position, null);
                dialog.setCancelable(true);
                dialog.show(mContext.getSupportFragmentManager(), "null");
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in the view's tag so recycled rows skip the findViewById lookups.
     */
    class Holder {
        CircleImageView imgAvatar;
        TextView tvUserName;
        ButtonFlat btnUnfollow;
        RelativeLayout lnContainer;
    }
}
