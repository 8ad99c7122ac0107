/*
 * Multi-select list of followers in which each row's checkbox image mirrors the model's select
 * flag, where 0 is unselected and any other value is selected. Tapping the checkbox or the row
 * toggles the flag on the UserModel itself and reports the change through InteractSelectItem.
 * Because the state lives in the models, a recycled row redraws the correct checkbox on its next
 * bind.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.model.UserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListFollowerApdater extends BaseAdapter {

    HomeActivity mContext;
    List<UserModel> listFollower;
    LayoutInflater inflater;
    InteractSelectItem interactSelectItem;

    public ListFollowerApdater(HomeActivity mContext, List<UserModel> listFollower, InteractSelectItem interactSelectItem) {
        this.mContext = mContext;
        this.listFollower = listFollower;
        this.interactSelectItem = interactSelectItem;
        inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listFollower.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position into listFollower.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_follower, parent, false);
            holder.imgSelect = convertView.findViewById(R.id.imgSelect);
            holder.imgAvatar = convertView.findViewById(R.id.imgAvatar);
            holder.tvUsername = convertView.findViewById(R.id.tvUserName);
            holder.btnUnfollow = convertView.findViewById(R.id.btnUnfollow);
            holder.lnContainer = convertView.findViewById(R.id.lnContainer);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Captured as final so the toggle listeners act on the model bound in this call.
        final UserModel currentUser = listFollower.get(i);

        holder.tvUsername.setText(currentUser.getDisplayName());
        Glide.with(mContext).load(currentUser.getAvatar()).into(holder.imgAvatar);
        // Any non-zero select value is drawn as checked.
        if (currentUser.getSelect() == 0) {
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        } else {
            holder.imgSelect.setImageResource(R.drawable.cb_selected);
        }

        // The holder is captured so the toggle can redraw this row's checkbox without rebinding
        // the list.
        final Holder finalHolder = holder;
        holder.imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(currentUser, finalHolder);
            }
        });
        // The whole row acts as the checkbox, using the same toggle as the image.
        holder.lnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCheckBox(currentUser, finalHolder);
            }
        });
        return convertView;
    }

    /**
     * Flips select between 0 and 1, fires onSelected or onUnSelected, then redraws. For example, 0
     * becomes 1 with onSelected and the checked image; a stored 2 becomes 0 with onUnSelected.
     */
    public void updateCheckBox(UserModel model, Holder finalHolder) {
        if (model.getSelect() == 0) {
            model.setSelect(1);
            interactSelectItem.onSelected();
        } else {
            model.setSelect(0);
            interactSelectItem.onUnSelected();
        }
        // The icon is taken from the value after the toggle, not before it.
        if (model.getSelect() == 0) {
            finalHolder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        } else {
            finalHolder.imgSelect.setImageResource(R.drawable.cb_selected);
        }
    }

    /**
     * Caches a row's child views, including the select image, in the view's tag.
     */
    class Holder {
        CircleImageView imgAvatar;
        TextView tvUsername;
        Button btnUnfollow;
        ImageView imgSelect;
        RelativeLayout lnContainer;
    }
}
