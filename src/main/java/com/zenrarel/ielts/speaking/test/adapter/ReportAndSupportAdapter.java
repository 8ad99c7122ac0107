/*
 * Shows a two-sided chat list. Each ChatModel appears on the report side when isMine is true and
 * on the support side otherwise, either as text or as images. getView turns the list position into
 * a list index, sets which of the holder's text, single-image card and Flexbox grid are visible,
 * and passes image lists to setImageReport or setImageSupport. Those methods load images with
 * Glide, either into the single card through a resizing bitmap listener or into a grid of bordered
 * tiles whose layouts depend on the list size modulo three. Tapping an image opens
 * ZoomMultiImageDialog for that message, and the shared domain field is written by getView before
 * the image methods read it.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.dialog.ZoomMultiImageDialog;
import com.zenrarel.ielts.speaking.test.model.ChatModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Keeps the caller's list reference rather than a copy, so getCount and every reversed-index
 * computation read the list's current size.
 */
public class ReportAndSupportAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Typed as HomeActivity rather than plain Context because zoomImage and zoomImageDetail need
     * its getSupportFragmentManager to show the dialog; it also serves as the Glide context and
     * the resource source.
     */
    HomeActivity context;
    ArrayList<ChatModel> listChat;

    public ReportAndSupportAdapter(HomeActivity context, ArrayList<ChatModel> listChat) {
        this.context = context;
        this.listChat = listChat;
        // Fetched once and reused both for whole rows in getView and for every image tile inflated
        // in the grid methods.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The size also drives the reversal in getView: with 5 messages, position 0 maps to index
        // 5 - 0 - 1 = 4 and position 4 maps to index 0.
        return listChat.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches the row's view lookups in the view's tag, so recycled rows skip findViewById. The
     * report and support widgets share one layout, and getView hides the side a message does not
     * use.
     */
    static class Holder {
        TextView tvReport;
        TextView tvSupport;
        CircleImageView civAvatar;
        ImageView imgReport, imgSupport;
        FlexboxLayout fbReport, fbSupport;
        CardView card;
        CardView cardSupport;
    }
    /**
     * Prefix joined to each image path before Glide loads it. It is a field rather than a
     * parameter, so setImageReport and setImageSupport read whatever value the latest getView call
     * left there.
     */
    String domain ;
    // Messages are shown in reverse order: position 0 is the last item of listChat.
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated only when there is no recycled view. Because rows are reused, the
        // branches below must set the visibility of every widget they rely on, since an earlier
        // message may have left them in another state.
        if (view == null) {
            final Holder holder = new Holder();
            view = inflater.inflate(R.layout.item_speech_report, viewGroup, false);
            holder.tvReport = view.findViewById(R.id.tvReportToGM);
            holder.tvSupport = view.findViewById(R.id.tvSupportUser);
            holder.civAvatar = view.findViewById(R.id.civAvatar);
            holder.imgReport = view.findViewById(R.id.imageReport);
            holder.fbReport = view.findViewById(R.id.fbReport);
            holder.fbSupport = view.findViewById(R.id.fbSupport);
            holder.card = view.findViewById(R.id.card_report);
            holder.cardSupport = view.findViewById(R.id.cardSupport);
            holder.imgSupport = view.findViewById(R.id.imageSupport);
            view.setTag(holder);
        }

        final Holder holder = (Holder) view.getTag();

        if(!ShareUtils.getFileDomain(context).equalsIgnoreCase("")){
            domain = ShareUtils.getFileDomain(context);
        }else {
            domain = "https://files.example/file?filename=";

        }
           domain = "";
        // Own messages go on the report side, so every support widget, including the avatar, is
        // hidden before the report content is chosen.
        if (listChat.get(getCount() - position - 1).isMine()) {
            holder.tvSupport.setVisibility(View.GONE);
           holder.civAvatar.setVisibility(View.GONE);
            holder.fbSupport.setVisibility(View.GONE);
            holder.fbReport.setVisibility(View.VISIBLE);
            holder.card.setVisibility(View.VISIBLE);
            holder.cardSupport.setVisibility(View.GONE);
            // With images, setImageReport decides between the single card and the grid. Without
            // images, only the text bubble is shown, and the card and grid are hidden so that no
            // earlier image content stays visible.
            if (listChat.get(getCount() - position - 1).getListImage().size() > 0) {
                setImageReport(holder, listChat.get(getCount() - position - 1).getListImage(), position);
            } else {
                holder.fbReport.setVisibility(View.GONE);
                holder.card.setVisibility(View.GONE);
                holder.tvReport.setVisibility(View.VISIBLE);
                holder.tvReport.setText(listChat.get(getCount() - position - 1).getContent());
            }
        } else {
            holder.fbReport.setVisibility(View.GONE);
            holder.tvReport.setVisibility(View.GONE);
            holder.card.setVisibility(View.GONE);
            holder.fbSupport.setVisibility(View.VISIBLE);
            // getCount() - position - 2 is the previous list index, and getCount() - position > 1
            // makes sure that index is at least 0. The avatar therefore shows only on the first
            // support message of a run. Example with list [mine, support, support]: position 1 is
            // index 1, its previous item is mine, so the avatar is visible; position 0 is index 2,
            // its previous item is support, so the avatar is hidden.
            if ((getCount() - position - 1 == 0) || ((getCount() - position > 1) && (listChat.get(getCount() - position - 2).isMine()))) {
                holder.civAvatar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the avatar's space, so consecutive support
                // bubbles stay in line with the one that shows the avatar.
                holder.civAvatar.setVisibility(View.INVISIBLE);
            }
            holder.cardSupport.setVisibility(View.VISIBLE);
            if (listChat.get(getCount() - position - 1).getListImage().size() > 0) {
                setImageSupport(holder, listChat.get(getCount() - position - 1).getListImage(), position);
            } else {
                holder.fbSupport.setVisibility(View.GONE);
                holder.cardSupport.setVisibility(View.GONE);
                holder.tvSupport.setVisibility(View.VISIBLE);
                holder.tvSupport.setText(listChat.get(getCount() - position - 1).getContent());
            }
        }

        // Listeners are set again on every bind so the captured position belongs to the message
        // now shown in this row, even after recycling. Single-image taps open the dialog with the
        // message's whole list and no start index.
        holder.imgReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomImage(position);
            }
        });
        holder.imgSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomImage(position);
            }
        });
        return view;
    }

    /**
     * Callers pass only non-empty lists, since list.get(0) is read first. One image goes into the
     * card through imgReport, and two or more are laid out as tiles in fbReport. The provider
     * check on the first path decides how every path in the list is turned into a load source.
     */
    void setImageReport(final Holder holder, final ArrayList<String> list, final int position) {
        // On this branch, grid tiles load Uri.parse(path) with no prefix, but the single-image
        // case below still loads domain + path.
        if(list.get(0).contains("provider")){
            if (list.size() == 1) {
                holder.tvReport.setVisibility(View.GONE);
                holder.card.setVisibility(View.VISIBLE);
                holder.fbReport.setVisibility(View.GONE);
                // The request uses submit() with a listener instead of into(imgReport), so the
                // bitmap reaches the view only through onResourceReady after resizeImage scales
                // it. Returning true there tells Glide the resource has been handled.
                Glide.with(context).asBitmap().load(domain+list.get(0))
                        .addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                holder.imgReport.setImageBitmap(resizeImage(resource));
                                return true;
                            }
                        }).submit();
            } else {
                holder.tvReport.setVisibility(View.GONE);
                holder.card.setVisibility(View.GONE);
                holder.fbReport.setVisibility(View.VISIBLE);
                // The grid is cleared first because a recycled row may still hold tiles from
                // another message; without this, tiles from both messages would pile up.
                holder.fbReport.removeAllViews();
                // The remainder picks the tile layouts. With remainder 0 every tile uses
                // item_border_image_1. With remainder 1 only the last tile uses
                // item_border_image_3. With remainder 2 the last two use item_border_image_2.
                // Example: 5 images give 5 % 3 = 2, so tiles 0 to 2 use _1 and tiles 3 and 4 use
                // _2; 4 images give remainder 1, so tile 3 alone uses _3.
                switch (list.size() % 3) {
                    case 0: {
                        for (int i = 0; i < list.size(); i++) {
                            View view = inflater.inflate(R.layout.item_border_image_1, null);
                            ImageView imageView = view.findViewById(R.id.imageReport);
                            Glide.with(context).
                                    load(Uri.parse(list.get(i))).
                                    into(imageView);
                            holder.fbReport.addView(view);
                            // A final copy of the loop index is needed for the anonymous listener
                            // to capture it. It is passed to zoomImageDetail so the dialog opens
                            // at the tapped tile.
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImageDetail(position, finalI);
                                }
                            });
                        }
                        break;
                    }
                    case 1: {
                        for (int i = 0; i < list.size(); i++) {
                            View view;
                            if (i == list.size() - 1) {
                                view = inflater.inflate(R.layout.item_border_image_3, null);
                            } else {
                                view = inflater.inflate(R.layout.item_border_image_1, null);
                            }
                            ImageView imageView = view.findViewById(R.id.imageReport);
                            Glide.with(context)
                                    .load(Uri.parse(list.get(i)))
                                    .into(imageView);
                            holder.fbReport.addView(view);
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImageDetail(position, finalI);
                                }
                            });
                        }
                        break;
                    }
                    case 2: {
                        for (int i = 0; i < list.size(); i++) {
                            View view;
                            if (i == list.size() - 1 || i == list.size() - 2) {
                                view = inflater.inflate(R.layout.item_border_image_2, null);
                            } else {
                                view = inflater.inflate(R.layout.item_border_image_1, null);
                            }
                            ImageView imageView = view.findViewById(R.id.imageReport);
                            Glide.with(context)
                                    .load(Uri.parse(list.get(i)))
                                    .into(imageView);
                            holder.fbReport.addView(view);
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImageDetail(position, finalI);
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }else {
            // Same card-or-grid structure as the provider branch, but here every load, single or
            // tiled, uses domain + path as a string.
            if (list.size() == 1) {
                holder.tvReport.setVisibility(View.GONE);
                holder.card.setVisibility(View.VISIBLE);
                holder.fbReport.setVisibility(View.GONE);
                Glide.with(context).asBitmap().load(domain+list.get(0))
                        .addListener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                holder.imgReport.setImageBitmap(resizeImage(resource));
                                return true;
                            }
                        }).submit();
            } else {
                holder.tvReport.setVisibility(View.GONE);
                holder.card.setVisibility(View.GONE);
                holder.fbReport.setVisibility(View.VISIBLE);
                holder.fbReport.removeAllViews();
                // Same remainder rule as above. Example: 3 images give remainder 0, so all three
                // tiles use item_border_image_1.
                switch (list.size() % 3) {
                    case 0: {
                        for (int i = 0; i < list.size(); i++) {
                            View view = inflater.inflate(R.layout.item_border_image_1, null);
                            ImageView imageView = view.findViewById(R.id.imageReport);
                            Glide.with(context).
                                    load(domain+list.get(i)).
                                    into(imageView);
                            holder.fbReport.addView(view);
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImageDetail(position, finalI);
                                }
                            });
                        }
                        break;
                    }
                    case 1: {
                        for (int i = 0; i < list.size(); i++) {
                            View view;
                            if (i == list.size() - 1) {
                                view = inflater.inflate(R.layout.item_border_image_3, null);
                            } else {
                                view = inflater.inflate(R.layout.item_border_image_1, null);
                            }
                            ImageView imageView = view.findViewById(R.id.imageReport);
                            Glide.with(context)
                                    .load(domain+list.get(i))
                                    .into(imageView);
                            holder.fbReport.addView(view);
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImageDetail(position, finalI);
                                }
                            });
                        }
                        break;
                    }
                    case 2: {
                        for (int i = 0; i < list.size(); i++) {
                            View view;
                            if (i == list.size() - 1 || i == list.size() - 2) {
                                view = inflater.inflate(R.layout.item_border_image_2, null);
                            } else {
                                view = inflater.inflate(R.layout.item_border_image_1, null);
                            }
                            ImageView imageView = view.findViewById(R.id.imageReport);
                            Glide.with(context)
                                    .load(domain+list.get(i))
                                    .into(imageView);
                            holder.fbReport.addView(view);
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    zoomImageDetail(position, finalI);
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Support-side version of the non-provider branch of setImageReport. It has no provider check,
     * so every path is loaded as domain + path, and it writes to imgSupport, cardSupport and
     * fbSupport instead. Callers pass only non-empty lists.
     */
    void setImageSupport(Holder holder, final ArrayList<String> list, final int position) {
        if (list.size() == 1) {
            holder.tvSupport.setVisibility(View.GONE);
            holder.cardSupport.setVisibility(View.VISIBLE);
            holder.fbSupport.setVisibility(View.GONE);
            // As on the report side, the bitmap reaches imgSupport only through the listener,
            // scaled by resizeImage first.
            Glide.with(context).asBitmap().load(domain+list.get(0))
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.imgSupport.setImageBitmap(resizeImage(resource));
                            return true;
                        }
                    }).submit();
        } else {
            holder.tvSupport.setVisibility(View.GONE);
            holder.cardSupport.setVisibility(View.GONE);
            holder.fbSupport.setVisibility(View.VISIBLE);
            // Clearing the recycled grid keeps tiles from an earlier message from remaining next
            // to the new ones.
            holder.fbSupport.removeAllViews();
            // Example: 6 images give remainder 0 and six item_border_image_1 tiles; 7 images give
            // remainder 1, so tile 6 uses item_border_image_3.
            switch (list.size() % 3) {
                case 0: {
                    for (int i = 0; i < list.size(); i++) {
                        View view = inflater.inflate(R.layout.item_border_image_1, null);
                        ImageView imageView = view.findViewById(R.id.imageReport);
                        Glide.with(context)
                                .load(domain+list.get(i))
                                .into(imageView);
                        holder.fbSupport.addView(view);
                        final int finalI = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                zoomImageDetail(position, finalI);
                            }
                        });
                    }
                    break;
                }
                case 1: {
                    for (int i = 0; i < list.size(); i++) {
                        View view;
                        if (i == list.size() - 1) {
                            view = inflater.inflate(R.layout.item_border_image_3, null);
                        } else {
                            view = inflater.inflate(R.layout.item_border_image_1, null);
                        }
                        ImageView imageView = view.findViewById(R.id.imageReport);
                        Glide.with(context)
                                .load(domain+list.get(i))
                                .into(imageView);
                        holder.fbSupport.addView(view);
                        final int finalI = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                zoomImageDetail(position, finalI);
                            }
                        });
                    }
                    break;
                }
                case 2: {
                    for (int i = 0; i < list.size(); i++) {
                        View view;
                        if (i == list.size() - 1 || i == list.size() - 2) {
                            view = inflater.inflate(R.layout.item_border_image_2, null);
                        } else {
                            view = inflater.inflate(R.layout.item_border_image_1, null);
                        }
                        ImageView imageView = view.findViewById(R.id.imageReport);
                        Glide.with(context)
                                .load(domain+list.get(i))
                                .into(imageView);
                        holder.fbSupport.addView(view);
                        // The tile index goes to zoomImageDetail, so the dialog starts on this
                        // image rather than the first one.
                        final int finalI = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                zoomImageDetail(position, finalI);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * Takes a ListView position, not a list index, and applies the same getCount() - position - 1
     * reversal as getView. The dialog gets the message's full image list and is shown with a null
     * fragment tag.
     */
    void zoomImage(int position) {
        ZoomMultiImageDialog.newInstant(listChat.get(getCount() - position - 1).getListImage())
                .show(context.getSupportFragmentManager(), null);
    }

    /**
     * index counts within the message's image list, matching the tile order in the grid, and picks
     * the image the dialog starts on.
     */
    void zoomImageDetail(int position, int index) {
        ZoomMultiImageDialog.newInstant(listChat.get(getCount() - position - 1).getListImage(), index)
                .show(context.getSupportFragmentManager(), null);
    }

    /**
     * Width is fixed to the image_chat_0 dimension in pixels, truncated from getDimension's float,
     * and height is derived from the source aspect ratio. Example: an 800x400 bitmap gives a ratio
     * of 2.0; with a 200 px dimension the result is 200x100. The filter flag is false, so scaling
     * does no bilinear filtering.
     */
    Bitmap resizeImage(Bitmap resource) {
        double ratio = (double) resource.getWidth() / (double) resource.getHeight();
        int imageSize = (int) context.getResources().getDimension(R.dimen.image_chat_0);
        return Bitmap.createScaledBitmap(resource, imageSize, (int) (imageSize / ratio), false);
    }
}
