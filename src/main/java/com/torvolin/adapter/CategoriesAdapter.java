/*
 * Shows a list of mixed objects as category tiles. Only entries that are
 * CategoriesWithTampleteModel instances are bound; for any other entry the tile layout is hidden.
 * Each tile loads its thumbnail with Glide and shows the category name. A tap is passed to the
 * listener's onChooseClicked with the position the holder was bound at. The list given to the
 * constructor is kept by reference, not copied.
 */
package com.torvolin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torvolin.listener.OnTemplateActionListener;
import com.torvolin.model.CategoriesWithTampleteModel;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    /**
     * The constructor replaces this list, so the adapter reads whatever the caller's list holds.
     * getItemCount reports its full size, non-category entries included.
     */
    ArrayList<Object> items = new ArrayList<>();
    Activity activity;
    OnTemplateActionListener listener;

    public CategoriesAdapter(Activity activity, ArrayList<Object> data, OnTemplateActionListener listener) {
        this.activity = activity;
        this.items = data;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Object object = items.get(position);
        if (!(object instanceof CategoriesWithTampleteModel)) {
            // A category bound later to a recycled holder sets it visible again.
            holder.categoryLayout.setVisibility(View.GONE);
            return;
        }
        holder.categoryLayout.setVisibility(View.VISIBLE);
        CategoriesWithTampleteModel categoryModel = (CategoriesWithTampleteModel) object;
        // The same drawable is both the placeholder while loading and the error image, so a failed
        // load still shows the loader icon.
        Glide.with(activity)
                .load(categoryModel.getThumbnailUrl())
                .placeholder(R.drawable.ic_image_loader)
                .error(R.drawable.ic_image_loader).into(holder.iconView);
        holder.titleView.setText(categoryModel.getCategoryName());
        // The selected state lets a TextView run a marquee when its layout asks for one.
        holder.titleView.setSelected(true);
        holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps on the tile do nothing.
                if (CategoriesAdapter.this.listener != null) {
                    listener.onChooseClicked(v, position);
                }
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_category, parent, false));
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout categoryLayout;


        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.titleTab);
            iconView = itemView.findViewById(R.id.imgIcon);
            categoryLayout = itemView.findViewById(R.id.llyCategory);

        }
    }
}
