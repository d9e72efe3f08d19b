/*
 * Shows the chosen image slots in a RecyclerView, much like ImagePickAdapter but with no selection
 * border and no close icon. Each bind shows one of three things: a pick prompt for "text" items, a
 * placeholder with a plus icon when an item has no image path, or the image itself. A tap on a
 * slot's main layout reports its position to the OnViewClickListener through onItemLongClicked.
 * The adapter never calls notify itself, so the caller must refresh it after changing the list.
 */
package com.torvolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.ViewHolder> {
    Context context;
    /**
     * The caller's list, kept without copying; getItemCount and each bind read it directly.
     */
    ArrayList<ImagesModel> images;
    OnViewClickListener listener;

    public SelectedImagesAdapter(Context context, ArrayList<ImagesModel> images, OnViewClickListener onViewClickListener) {
        this.context = context;
        this.images = images;
        this.listener = onViewClickListener;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImagesModel imagesModel = this.images.get(position);
        // A "text" item gets the pick prompt in place of a picture, so the picture a recycled
        // holder last loaded is hidden.
        if (position == -1 || imagesModel.getType().equals("text")) {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.plusIcon.setVisibility(View.GONE);
            holder.videoImage.setVisibility(View.GONE);
            holder.pickIcon.setVisibility(View.VISIBLE);
            holder.pickText.setVisibility(View.VISIBLE);
            // Both branches paint the card background, which keeps the card's rounded shape.
            holder.cardView.setCardBackgroundColor(context.getColor(R.color.black_light));
        } else {
            holder.videoImage.setVisibility(View.VISIBLE);
            holder.plusIcon.setVisibility(View.VISIBLE);
            holder.pickIcon.setVisibility(View.GONE);
            holder.pickText.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#EEEEEE"));
            // An empty path means no picture yet, so the placeholder is shown and the plus icon
            // stays visible. Otherwise the picture is shown and the plus icon hidden. The else
            // branch has already made the plus icon visible, so only the picture case changes it.
            if (imagesModel.getImagePath().equals("")) {
                // The number 10 passed to RoundedCorners is the one value both Glide calls share, so a change
                // to the corner look must be made in both branches.
                Glide.with(context).load(imagesModel.getPlaceholderPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new RoundedCorners(10)).into(holder.videoImage);
                holder.plusIcon.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(imagesModel.getImagePath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(new RoundedCorners(10)).into(holder.videoImage);
                holder.plusIcon.setVisibility(View.GONE);
            }
        }
        // The position is the one from this bind, so after the list changes, the caller's notify
        // is what keeps the reported position current.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemLongClicked(view, position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Uses the item_selected_image_list1 layout, whose views the ViewHolder looks up by id.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selected_image_list1, viewGroup, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView selectedIcon;
        RelativeLayout mainLayout;
        ImageView videoImage;
        ImageView plusIcon;
        ImageView pickIcon;
        TextView pickText;

        /**
         * Each view is looked up once here and reused on every bind of this holder, so the layout
         * must hold each id the bind touches.
         */
        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cv_parent_layout);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            mainLayout = (RelativeLayout) view.findViewById(R.id.rlmainlayout);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llyMain);
            TextView textView = (TextView) view.findViewById(R.id.txtNumber);
            videoImage = (ImageView) view.findViewById(R.id.iv_video_image);
            plusIcon = (ImageView) view.findViewById(R.id.iv_plus);
            pickIcon = (ImageView) view.findViewById(R.id.ivPick);
            pickText = (TextView) view.findViewById(R.id.tvPick);
        }
    }
}
