/*
 * Feeds a grid that mixes template cards with native ad cells. TemplateDetails entries get type 1
 * and the item_grid card; everything else gets type 2 and an ad cell whose asset views are
 * registered once in the holder constructor. Binding sizes both cell kinds from half the screen
 * width and fills the card's badges, premium icon, and favourite Lottie frame stored through
 * FavoriteUtils. It then shows either a Lottie preview loaded from a URL or a Glide thumbnail, and
 * routes taps to OnSoundActionListener with the bind-time position. When showAds is true, cards
 * swap the favourite control for removal by a delete icon or a long press.
 */
package com.torvolin.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torvolin.listener.OnSoundActionListener;
import com.torvolin.model.TemplateDetails;
import com.torvolin.utils.FavoriteUtils;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private ArrayList<Object> items;
    private OnSoundActionListener listener;
    private boolean showAds;

    /**
     * Registers the ad's asset views once, at creation, so populateAdView only fills them.
     * adLayout and noAdView switch between a loaded ad and a placeholder shown for null entries.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdView adView;
        RelativeLayout adLayout;
        RelativeLayout noAdView;
        CardView thumbCard;

        public NativeAdViewHolder(View view) {
            super(view);
            this.adView = (NativeAdView) view.findViewById(R.id.ad_view);
            this.noAdView = (RelativeLayout) view.findViewById(R.id.rlNoadView);
            this.thumbCard = (CardView) view.findViewById(R.id.cv_video_thumb);
            this.adLayout = (RelativeLayout) view.findViewById(R.id.rladView);
            this.adView.setMediaView((MediaView) view.findViewById(R.id.ad_media));
            this.adView.setHeadlineView(view.findViewById(R.id.ad_headline));
            this.adView.setBodyView(view.findViewById(R.id.ad_body));
            this.adView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
            this.adView.setIconView(view.findViewById(R.id.ad_icon));
            this.adView.setPriceView(view.findViewById(R.id.ad_price));
            this.adView.setStarRatingView(view.findViewById(R.id.ad_stars));
            this.adView.setStoreView(view.findViewById(R.id.ad_store));
            this.adView.setAdvertiserView(view.findViewById(R.id.ad_advertiser));
        }
    }

    /**
     * One template card: thumbnail or Lottie preview, title, new and hot badges, premium icon,
     * delete icon and favourite animation.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public CardView imageCard;
        public ImageView deleteImage;
        public LottieAnimationView animationView;
        LottieAnimationView favoriteAnimation;
        public TextView hotBadge;
        public TextView newBadge;
        public ImageView premiumImage;
        public TextView titleText;
        public ImageView thumbnailImage;

        public VideoViewHolder(View view) {
            super(view);
            this.thumbnailImage = (ImageView) view.findViewById(R.id.imgThumbnail);
            this.premiumImage = (ImageView) view.findViewById(R.id.imgPremium);
            this.deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
            this.titleText = (TextView) view.findViewById(R.id.tvTitle);
            this.newBadge = (TextView) view.findViewById(R.id.tv_isNew);
            this.hotBadge = (TextView) view.findViewById(R.id.tv_isHot);
            this.imageCard = (CardView) view.findViewById(R.id.cvImage);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llMain);
            this.animationView = (LottieAnimationView) view.findViewById(R.id.lottieTemplate);
            this.favoriteAnimation = (LottieAnimationView) view.findViewById(R.id.lottieFavorite);
        }
    }

    /**
     * The defaults set on the first two lines are overwritten by the arguments; the list reference
     * is held as given.
     */
    public VideoListAdapter(Activity activity, ArrayList<Object> items, OnSoundActionListener listener, boolean showAds) {
        this.items = new ArrayList<>();
        this.showAds = true;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.showAds = showAds;
    }

    /**
     * Multiplies by the system display density and truncates; for example, 30 dp at density 2.75
     * is 82.5, which becomes 82 px.
     */
    private Integer dpToPx(Integer dp) {
        return Integer.valueOf((int) (dp.intValue() * Resources.getSystem().getDisplayMetrics().density));
    }

    /**
     * Fills the asset views registered in NativeAdViewHolder; an optional asset that is absent
     * becomes GONE. Headline and call to action are set without null checks, and any exception is
     * swallowed with no log.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            if (nativeAd.getBody() == null || nativeAdView.getBodyView() == null) {
                nativeAdView.getBodyView().setVisibility(View.GONE);
            } else {
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            }
            NativeAd.Image icon = nativeAd.getIcon();
            // Media content is applied only when the ad has some.
            if (nativeAd.getMediaContent() != null) {
                nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            }
            if (icon == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.GONE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(View.GONE);
            } else {
                nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(Float.parseFloat("" + nativeAd.getStarRating()));
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // Attaches the ad to the view after its assets are filled.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<Object> arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only TemplateDetails entries are type 1; NativeAd and null entries are both type 2.
        return this.items.get(position) instanceof TemplateDetails ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A 10 dp margin on every side and a 30 dp side offset, shared by ad cells and template
        // cards.
        Integer margin = Integer.valueOf(10);
        Integer sideOffset = Integer.valueOf(30);
        if (holder instanceof NativeAdViewHolder) {
            NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
            Object item = this.items.get(position);
            // Two columns: half the screen width minus the side offset, height scaled from a 540 wide frame
            int width = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - dpToPx(sideOffset).intValue();
            // For example, on a 1080 px wide screen at density 3, the width is 540 - 90 = 450 px
            // and the height is 450 * 1020 / 540 = 850 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (width * 1020) / 540);
            layoutParams.setMargins(dpToPx(margin).intValue(), dpToPx(margin).intValue(), dpToPx(margin).intValue(), dpToPx(margin).intValue());
            nativeAdViewHolder.thumbCard.setLayoutParams(layoutParams);
            // A non-null entry shows the filled ad; a null entry shows the noAdView placeholder at
            // the same card size.
            if (item != null) {
                populateAdView((NativeAd) item, nativeAdViewHolder.adView);
                nativeAdViewHolder.adLayout.setVisibility(View.VISIBLE);
                nativeAdViewHolder.noAdView.setVisibility(View.GONE);
                return;
            }
            nativeAdViewHolder.adLayout.setVisibility(View.GONE);
            nativeAdViewHolder.noAdView.setVisibility(View.VISIBLE);
            return;
        }
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        Object item = this.items.get(position);
        if (item != null) {
            final TemplateDetails templateDetails = (TemplateDetails) item;
            if (templateDetails == null) {
                return;
            }
            // An empty title hides the text view. Otherwise "%20" sequences become spaces, and
            // setSelected(true) lets a marquee TextView scroll.
            if (templateDetails.getTitle().equals("")) {
                videoViewHolder.titleText.setVisibility(View.GONE);
            } else {
                videoViewHolder.titleText.setVisibility(View.VISIBLE);
                String title = templateDetails.getTitle().replaceAll("%20", " ");
                videoViewHolder.titleText.setText(title);
                videoViewHolder.titleText.setSelected(true);
            }
            // Both badges are reset first because holders are recycled. When a template is both
            // new and hot, only the hot badge shows.
            videoViewHolder.newBadge.setVisibility(View.GONE);
            videoViewHolder.hotBadge.setVisibility(View.GONE);
            if (templateDetails.getIsNew() && templateDetails.getIsHot()) {
                videoViewHolder.hotBadge.setVisibility(View.VISIBLE);
                videoViewHolder.newBadge.setVisibility(View.GONE);
            } else if (templateDetails.getIsNew()) {
                videoViewHolder.newBadge.setVisibility(View.VISIBLE);
            } else if (templateDetails.getIsHot()) {
                videoViewHolder.hotBadge.setVisibility(View.VISIBLE);
            }
            // Frame 200 shows the favourite state, frame 20 the normal one
            if (FavoriteUtils.isFavorite(this.activity.getApplicationContext(), templateDetails.getId())) {
                videoViewHolder.favoriteAnimation.setFrame(200);
            } else {
                videoViewHolder.favoriteAnimation.setFrame(20);
            }
            // The favourite state is read again at click time, not at bind time. Removing sets the
            // rest frame at once, and replacing the listeners drops any pending listener that
            // would pin frame 200 when a running animation ends.
            videoViewHolder.favoriteAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FavoriteUtils.isFavorite(VideoListAdapter.this.activity.getApplicationContext(), templateDetails.getId())) {
                        FavoriteUtils.removeFavorite(VideoListAdapter.this.activity.getApplicationContext(), templateDetails.getId());
                        videoViewHolder.favoriteAnimation.setFrame(20);
                        videoViewHolder.favoriteAnimation.removeAllAnimatorListeners();
                        videoViewHolder.favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                super.onAnimationEnd(animator);
                                videoViewHolder.favoriteAnimation.setFrame(20);
                            }
                        });
                        return;
                    }
                    // The animation plays before the favourite is stored, and the end listener
                    // then pins the favourite frame. Each click replaces the earlier end listener.
                    videoViewHolder.favoriteAnimation.setSpeed(1.5f);
                    videoViewHolder.favoriteAnimation.playAnimation();
                    FavoriteUtils.addFavorite(VideoListAdapter.this.activity.getApplicationContext(), templateDetails.getId());
                    videoViewHolder.favoriteAnimation.removeAllAnimatorListeners();
                    videoViewHolder.favoriteAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            videoViewHolder.favoriteAnimation.setFrame(200);
                        }
                    });
                }
            });
            // The card is resized only when a size exists; the size value itself is not used, and
            // the height is width * 960 / 540 (450 px wide gives 800 px).
            if (templateDetails.getSize() != null) {
                int width = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - dpToPx(sideOffset).intValue();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (width * 960) / 540);
                layoutParams.setMargins(dpToPx(margin).intValue(), dpToPx(margin).intValue(), dpToPx(margin).intValue(), dpToPx(margin).intValue());
                videoViewHolder.imageCard.setLayoutParams(layoutParams);
            }
            // The premium icon shows only when isPremium equals "1", ignoring case; null or any
            // other value hides it.
            if (templateDetails.getIsPremium() == null || !templateDetails.getIsPremium().equalsIgnoreCase("1")) {
                videoViewHolder.premiumImage.setVisibility(View.GONE);
            } else {
                videoViewHolder.premiumImage.setVisibility(View.VISIBLE);
            }
            // A Lottie URL is used unless it is null, empty, or the text "null" in any case.
            if (templateDetails.getLottieUrl() != null && !templateDetails.getLottieUrl().equalsIgnoreCase("null") && !templateDetails.getLottieUrl().equals("")) {
                try {
                    videoViewHolder.animationView.setVisibility(View.VISIBLE);
                    // Stops any animation left from the holder's previous item and puts the loader
                    // image in the thumbnail before the new URL loads.
                    videoViewHolder.animationView.cancelAnimation();
                    videoViewHolder.thumbnailImage.setImageDrawable(this.activity.getDrawable(R.drawable.ic_image_loader));
                    videoViewHolder.animationView.setSpeed(1.0f);
                    // A repeat count of 2 plays the animation three times in all, then it stops.
                    videoViewHolder.animationView.setRepeatCount(2);
                    videoViewHolder.animationView.setAnimationFromUrl(templateDetails.getLottieUrl());
                    // Replaces Lottie's default failure handling with a listener that ignores load
                    // errors.
                    videoViewHolder.animationView.setFailureListener(new LottieListener<Throwable>() {
                        @Override
                        public void onResult(Throwable error) {
                        }
                    });
                    videoViewHolder.animationView.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                videoViewHolder.thumbnailImage.setVisibility(View.VISIBLE);
                videoViewHolder.animationView.setVisibility(View.GONE);
                // The loader drawable stands in both while loading and when loading fails.
                Glide.with(this.activity).load(templateDetails.getThumbnailUrl()).placeholder(R.drawable.ic_image_loader).error(R.drawable.ic_image_loader).into(videoViewHolder.thumbnailImage);
            }
            // Reports the bind-time position, which can differ from the current adapter position
            // after later list changes.
            videoViewHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoListAdapter.this.listener != null) {
                        VideoListAdapter.this.listener.onItemPlay(view, position);
                    }
                }
            });
            // Runs on every bind of a template card: positions above 10 call onDismiss and
            // positions 0 to 10 call onCancel, so binding position 11 calls onDismiss while
            // position 10 calls onCancel.
            if (position > 10) {
                this.listener.onDismiss();
            } else {
                this.listener.onCancel();
            }
            // When true, the favourite control is hidden and both the delete icon and a long press
            // on the thumbnail report onItemRemove. When false, these listeners are not set here,
            // so a recycled holder keeps whatever it had.
            if (this.showAds) {
                videoViewHolder.favoriteAnimation.setVisibility(View.GONE);
                videoViewHolder.deleteImage.setVisibility(View.VISIBLE);
                videoViewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (VideoListAdapter.this.listener != null) {
                            VideoListAdapter.this.listener.onItemRemove(view, position);
                        }
                    }
                });
                videoViewHolder.thumbnailImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (VideoListAdapter.this.listener != null) {
                            VideoListAdapter.this.listener.onItemRemove(view, position);
                        }
                        // Returning true consumes the long press, so the normal click (onItemPlay)
                        // does not run after it.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 2 gets the native ad cell layout; any other type gets the grid card layout.
        if (viewType == 2) {
            return new NativeAdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_list_native_ad, viewGroup, false));
        }
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, viewGroup, false));
    }
}
