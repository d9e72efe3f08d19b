/*
 * Binds template cards in a grid. Each card gets a title, a premium icon, new and hot badges, and
 * a favourite toggle stored through FavoriteUtils. Its size is scaled from the template's own
 * width and height, and it shows either a Lottie preview loaded from a URL or a Glide thumbnail.
 * The favourite state is read from FavoriteUtils at bind time and again on each tap, so the
 * animation frame follows the stored value. Taps on the thumbnail go to the listener with the
 * template, its position and the rowPosition fixed at construction.
 */
package com.torvolin.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.torvolin.listener.OnTemplateActionListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.TemplateViewHolder> {
    ArrayList<TemplateDetails> templates = new ArrayList<>();
    Context context;
    OnTemplateActionListener listener;
    /**
     * Passed back unchanged with every selection; nothing else in this adapter reads it.
     */
    int rowPosition;

    public TemplatesAdapter(Context context, ArrayList<TemplateDetails> templates, int rowPosition, OnTemplateActionListener listener) {
        this.context = context;
        this.templates = templates;
        this.rowPosition = rowPosition;
        this.listener = listener;
    }

    /**
     * Uses the system display density rather than the context's. At density 2.75, dpToPx(30) is
     * 82.5, truncated to 82.
     */
    private Integer dpToPx(Integer dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        TemplateDetails template = templates.get(position);
        holder.titleView.setText(template.getTitle());
        holder.titleView.setSelected(true);
        // isPremium is a string flag; only "1" shows the premium icon.
        if (template.getIsPremium().equalsIgnoreCase("1")) {
            holder.premiumView.setVisibility(View.VISIBLE);
        } else {
            holder.premiumView.setVisibility(View.GONE);
        }
        // Both badges are reset first so a holder bound again shows no stale badge. When a
        // template is both new and hot, only the hot badge shows.
        holder.newBadge.setVisibility(View.GONE);
        holder.hotBadge.setVisibility(View.GONE);
        if (template.getIsNew() && template.getIsHot()) {
            holder.hotBadge.setVisibility(View.VISIBLE);
            holder.newBadge.setVisibility(View.GONE);
        } else if (template.getIsNew()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else if (template.getIsHot()) {
            holder.hotBadge.setVisibility(View.VISIBLE);
        }
        // Frame 200 is shown for a stored favourite and frame 20 otherwise, without playing the
        // animation.
        if (FavoriteUtils.isFavorite(context, template.getId())) {
            holder.favoriteView.setFrame(200);
        } else {
            holder.favoriteView.setFrame(20);
        }
        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The previous tap's end listener is removed, so only this tap's frame is set.
                    holder.favoriteView.removeAllAnimatorListeners();
                    // The stored state, not the frame on screen, decides the direction. Removal
                    // jumps straight to frame 20. Adding plays the animation at 1.5x speed and
                    // parks on frame 200 when it ends.
                    if (FavoriteUtils.isFavorite(context, template.getId())) {
                        FavoriteUtils.removeFavorite(context, template.getId());
                        holder.favoriteView.setFrame(20);
                        holder.favoriteView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                holder.favoriteView.setFrame(20);
                            }
                        });
                    } else {
                        holder.favoriteView.setSpeed(1.5f);
                        holder.favoriteView.playAnimation();
                        FavoriteUtils.addFavorite(context, template.getId());
                        holder.favoriteView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                holder.favoriteView.setFrame(200);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure in the toggle is only logged, leaving the view and stored state
                    // as far as they got.
                    e.printStackTrace();
                }
            }
        });
        // Sizing runs only when a width is known. On a 1080 px wide screen at density 2.75, width
        // = 540 - 82 = 458. For a 1080x1920 template, height = 458 * 1920 / 1080 = 814 after
        // integer division. Multiplying before dividing keeps the precision. Each side gets a 10
        // dp margin.
        if (template.getWidth() != null) {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2 - dpToPx(30);
            int height = width * template.getHeight() / template.getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
            holder.cardView.setLayoutParams(params);
        }
        // The string "null", in any case, counts as a missing URL, as does an empty one.
        if (template.getLottieUrl() != null && !template.getLottieUrl().equalsIgnoreCase("null") && !template.getLottieUrl().equals("")) {
            try {
                holder.templateAnimation.setVisibility(View.VISIBLE);
                // Cancelling first stops any run left from an earlier bind of this holder before
                // the new URL is set. A repeat count of 2 plays the preview three times in all.
                holder.templateAnimation.cancelAnimation();
                holder.templateAnimation.setSpeed(1);
                holder.templateAnimation.setRepeatCount(2);
                holder.templateAnimation.setAnimationFromUrl(template.getLottieUrl());
                // Network or parse failures are handled by this listener and never reach the catch
                // below, so the listener shows the thumbnail as the fallback.
                holder.templateAnimation.setFailureListener(new LottieListener<Throwable>() {
                    @Override
                    public void onResult(Throwable result) {
                        holder.templateAnimation.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(template.getThumbnailUrl())
                                .placeholder(R.drawable.ic_image_loader)
                                .error(R.drawable.ic_image_loader).into(holder.thumbnailView);
                    }
                });
                holder.templateAnimation.playAnimation();
            } catch (Exception e) {
                // Only exceptions thrown synchronously while setting up the animation land here;
                // the thumbnail is then shown instead.
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.templateAnimation.setVisibility(View.GONE);
                Glide.with(context)
                        .load(template.getThumbnailUrl())
                        .placeholder(R.drawable.ic_image_loader)
                        .error(R.drawable.ic_image_loader).into(holder.thumbnailView);
            }
        } else {
            // Without a usable Lottie URL the card shows only the Glide thumbnail.
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.templateAnimation.setVisibility(View.GONE);
            Glide.with(context)
                    .load(template.getThumbnailUrl())
                    .placeholder(R.drawable.ic_image_loader)
                    .error(R.drawable.ic_image_loader).into(holder.thumbnailView);
        }

        // Selection is wired only to the thumbnail, which stays visible under the animation; the
        // animation view takes no clicks, so a tap on the card reaches the thumbnail.
        // thumbnailView is an ImageView, so the LottieAnimationView check only passes if the
        // layout declares it as one.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TemplatesAdapter.this.listener != null) {
                    if (v instanceof LottieAnimationView) {
                        Toast.makeText(context, "Anim", Toast.LENGTH_SHORT).show();
                    }
                    // The listener gets the position captured at bind time, the template object
                    // itself and rowPosition.
                    listener.onTemplateSelected(v, position, template, rowPosition);
                }
            }
        });
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    /**
     * Returning the position makes every item its own view type. RecyclerView then only reuses a
     * holder for the same position, never across cards. onCreateViewHolder ignores the type and
     * always inflates item_grid.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Looks up the item_grid views once per holder. The llMain lookup keeps no reference.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, newBadge;
        TextView hotBadge;
        ImageView thumbnailView, premiumView;
        LottieAnimationView templateAnimation, favoriteView;
        CardView cardView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.imgThumbnail);
            premiumView = itemView.findViewById(R.id.imgPremium);
            favoriteView = itemView.findViewById(R.id.lottieFavorite);
            templateAnimation = itemView.findViewById(R.id.lottieTemplate);
            titleView = itemView.findViewById(R.id.tvTitle);
            newBadge = itemView.findViewById(R.id.tv_isNew);
            hotBadge = itemView.findViewById(R.id.tv_isHot);
            cardView = itemView.findViewById(R.id.cvImage);
            LinearLayout mainLayout = itemView.findViewById(R.id.llMain);
        }
    }
}
