/*
 * Shows a row of image slots in a RecyclerView and tracks which one is selected. Each bind draws a
 * green border on the slot at selectedPosition, then shows one of three things: a pick prompt for
 * "text" items, a placeholder with a plus icon when the item has no image path, or the image
 * itself with a close icon. A tap on the border area reports the slot to the OnViewClickListener
 * and makes it the selected one. A tap on the close icon reports the slot for the caller to
 * handle. Both then rebind every row.
 */
package com.torvolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.torvolin.listener.OnViewClickListener;
import com.torvolin.model.ImagesModel;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;

public class ImagePickAdapter extends RecyclerView.Adapter<ImagePickAdapter.ViewHolder> {
    Context context;
    ArrayList<ImagesModel> images;
    OnViewClickListener listener;
    /**
     * Position of the slot drawn with the green border. The constructor overwrites the 0, and a
     * value that matches no row leaves every row unbordered.
     */
    int selectedPosition = 0;

    public ImagePickAdapter(Context context, ArrayList<ImagesModel> images, OnViewClickListener onViewClickListener, int selectedPosition) {
        this.context = context;
        this.images = images;
        this.listener = onViewClickListener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImagesModel imagesModel = this.images.get(position);
        // Both branches set the background, so a recycled holder never keeps the border of the row
        // it showed before.
        if (this.selectedPosition == position) {
            holder.borderLayout.setBackground(context.getDrawable(R.drawable.border_green_btn));
        } else {
            holder.borderLayout.setBackgroundColor(context.getColor(R.color.transparent));
        }
        // Text items show the pick prompt; the picture and close icon a recycled holder may hold
        // are hidden.
        if (position == -1 || imagesModel.getType().equals("text")) {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.plusIcon.setVisibility(View.GONE);
            holder.videoImage.setVisibility(View.GONE);
            holder.closeIcon.setVisibility(View.GONE);
            holder.pickIcon.setVisibility(View.VISIBLE);
            holder.pickText.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(context.getColor(R.color.black_light));
        } else {
            holder.videoImage.setVisibility(View.VISIBLE);
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.pickIcon.setVisibility(View.GONE);
            holder.pickText.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
            // An empty image path means the slot has no picture yet, so its placeholder is shown
            // with the plus icon. With the disk and memory caches off, Glide reads the path again
            // on every bind, so a file replaced at the same path shows its new content.
            if (imagesModel.getImagePath().equals("")) {
                Glide.with(context).load(imagesModel.getPlaceholderPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new RoundedCorners(10)).into(holder.videoImage);
                holder.plusIcon.setVisibility(View.VISIBLE);
                holder.closeIcon.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(imagesModel.getImagePath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new RoundedCorners(10)).into(holder.videoImage);
                holder.plusIcon.setVisibility(View.GONE);
                holder.closeIcon.setVisibility(View.VISIBLE);
            }
        }
        // The captured position is the one from this bind; each click path ends with
        // notifyDataSetChanged, so all rows rebind with current positions. The listener runs
        // before selectedPosition moves, so during the callback the adapter still holds the old
        // selection.
        holder.borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemLongClicked(view, position);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(view, position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selected_image_list, viewGroup, false));
    }

    /**
     * Lets the caller move the border, for example after items are added or removed; every row
     * rebinds.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView selectedIcon;
        RelativeLayout borderLayout;
        ImageView videoImage;
        ImageView plusIcon;
        ImageView pickIcon;
        ImageView closeIcon;
        TextView pickText;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cv_parent_layout);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            borderLayout = (RelativeLayout) view.findViewById(R.id.layout_border);
            TextView textView = (TextView) view.findViewById(R.id.txtNumber);
            videoImage = (ImageView) view.findViewById(R.id.iv_video_image);
            plusIcon = (ImageView) view.findViewById(R.id.iv_plus);
            pickIcon = (ImageView) view.findViewById(R.id.ivPick);
            pickText = (TextView) view.findViewById(R.id.tvPick);
            closeIcon = (ImageView) view.findViewById(R.id.imgClose);
        }
    }
}
