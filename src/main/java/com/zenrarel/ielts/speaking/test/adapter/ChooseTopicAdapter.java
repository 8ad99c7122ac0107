/*
 * List adapter for speaking test topics, whose rows show a title, a selection box and a
 * download-state icon. Tapping the box or the row background toggles the topic's selected flag
 * through selectItem, which reports the change to the InteractSelectItem listener. Tapping the
 * download icon on a topic not yet downloaded opens a confirm dialog; OK then opens a
 * non-cancelable DownloadTopicDialog, and when that dialog reports completion the icon and the
 * model's downloaded flag are updated. Both dialogs are shown through the host HomeActivity's
 * support fragment manager, which is why the adapter takes that activity type.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.dialog.DownloadTopicDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractDownloadDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractSelectItem;
import com.zenrarel.ielts.speaking.test.model.TestTopicModel;

import java.util.List;

public class ChooseTopicAdapter extends BaseAdapter {
    List<TestTopicModel> mList;
    LayoutInflater inflater;
    HomeActivity context;
    InteractSelectItem myInterface;
    public ChooseTopicAdapter(HomeActivity context, List<TestTopicModel> mList, InteractSelectItem myInterface) {
        this.context = context;
        this.mList = mList;
        this.myInterface = myInterface;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        Holder holder = new Holder();
        View rowView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.item_choose_topic, viewGroup, false);
            holder.imgSelect = (ImageView) rowView.findViewById(R.id.imgSelect);
            holder.imgDownload = (ImageView) rowView.findViewById(R.id.imgDownload);
            holder.tvTopic = (TextView) rowView.findViewById(R.id.tvTopic);
            holder.lnBackground = (RelativeLayout) rowView.findViewById(R.id.lnBackGround);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (Holder) rowView.getTag();
        }

        final TestTopicModel currentTopic = mList.get(i);
        holder.tvTopic.setText(currentTopic.getTitle());
        // Both icons are repainted on every bind from the model's flags, where 0 means not
        // downloaded or not selected, so a recycled row loses the last topic's state.
        if (currentTopic.getDownloaded() == 0)
            holder.imgDownload.setImageResource(R.drawable.ic_download);
        else
            holder.imgDownload.setImageResource(R.drawable.ic_complete);
        if (currentTopic.getSelected() == 0)
            holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        else holder.imgSelect.setImageResource(R.drawable.cb_selected);

        final Holder finalHolder = holder;
        // One listener serves all three views and branches on the id of the clicked view; it is
        // built on each bind so that it captures this position's topic and holder.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.imgSelect) {
                    selectItem(finalHolder, currentTopic);
                } else if (id == R.id.lnBackGround) {
                    selectItem(finalHolder, currentTopic);
                } else if (id == R.id.imgDownload) {
                    // A topic whose downloaded flag is not 0 ignores the tap, so the confirm
                    // dialog never opens for a finished download; cancelling the confirm dialog
                    // does nothing.
                    if (currentTopic.getDownloaded() == 0) {
                        ConfirmDialog confirmDialog = ConfirmDialog.NewInstanst("Do you want download topic : " + currentTopic.getTitle(), new InteractConfirmDialog() {
                            @Override
                            public void onOkClick() {
                                DownloadTopicDialog downloadDialog = DownloadTopicDialog.newInstance(currentTopic, new InteractDownloadDialog() {
                                    @Override
                                    public void onFinishDownload() {
                                        // Setting downloaded to 1 makes later binds show the
                                        // complete icon and makes later taps on the icon do
                                        // nothing.
                                        finalHolder.imgDownload.setImageResource(R.drawable.ic_complete);
                                        currentTopic.setDownloaded(1);
                                    }
                                });
                                // Non-cancelable, so back presses and touches outside the dialog
                                // do not dismiss the download dialog.
                                downloadDialog.setCancelable(false);
                                downloadDialog.show(context.getSupportFragmentManager(),"");
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        confirmDialog.setCancelable(true);
                        confirmDialog.show(context.getSupportFragmentManager(), "");
                    }
                }
            }
        };
        holder.imgSelect.setOnClickListener(listener);
        holder.lnBackground.setOnClickListener(listener);
        holder.imgDownload.setOnClickListener(listener);
        return rowView;
    }
    /**
     * Toggles selected between 0 and 1, tells the listener which way it went, then repaints the
     * box from the new value. Example: selected 1 becomes 0, onUnSelected fires, and the box shows
     * cb_un_selected.
     */
    public void selectItem(Holder holder, TestTopicModel currentTopic){
        if (currentTopic.getSelected() == 0){
            currentTopic.setSelected(1);
            myInterface.onSelected();
        }
        else {
            currentTopic.setSelected(0);
            myInterface.onUnSelected();
        }
        if (currentTopic.getSelected() == 0) holder.imgSelect.setImageResource(R.drawable.cb_un_selected);
        else holder.imgSelect.setImageResource(R.drawable.cb_selected);
    }

    class Holder {
        TextView tvTopic;
        ImageView imgDownload;
        ImageView imgSelect;
        RelativeLayout lnBackground;
    }
}
