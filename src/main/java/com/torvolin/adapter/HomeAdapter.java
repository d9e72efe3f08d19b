/*
 * Feeds a vertical RecyclerView from a mixed list. Each CategoriesWithTampleteModel becomes a
 * titled row holding its own horizontal RecyclerView of templates, and every other entry is
 * handled as a native ad slot. getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder branches on the holder class. Each bound category row's
 * TemplatesAdapter is kept by row position in templateAdapters, so updateTemplateItem can later
 * refresh one template cell. Ad rows get a freshly inflated NativeAdView on every bind through
 * populateNativeAd, which calls populateAdView to register and fill its asset views.
 */
package com.torvolin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torvolin.listener.OnTemplateActionListener;
import com.torvolin.model.CategoriesWithTampleteModel;
import com.torvolin.videostatusmaker.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the frame that receives the inflated ad view and a warning layout that binding hides
     * once an ad is present.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;
        LinearLayout warningLayout;

        public AdViewHolder(View view) {
            super(view);
            RelativeLayout admobNativeContainer = view.findViewById(R.id.admob_native_container);
            this.adContainer = view.findViewById(R.id.frame_ad_container);
            this.warningLayout = view.findViewById(R.id.layout_ad_warning);
        }
    }

    Context context;
    /**
     * Mixed list of CategoriesWithTampleteModel entries and NativeAd or null entries; the
     * constructor replaces this initial list with the caller's.
     */
    ArrayList<Object> items = new ArrayList<>();
    OnTemplateActionListener listener;
    /**
     * Keyed by row position; a rebind of a row replaces its entry with the row's new adapter.
     */
    HashMap<Integer, TemplatesAdapter> templateAdapters = new HashMap<>();

    /**
     * One category row: the title, a "see all" label, the nested template list, and mainLayout,
     * which is hidden when the category has no templates.
     */
    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView seeAllText;
        TextView titleText;
        RecyclerView templatesList;
        RelativeLayout mainLayout;

        public TemplateViewHolder(View view) {
            super(view);
            this.seeAllText = view.findViewById(R.id.txtSeeAll);
            this.titleText = view.findViewById(R.id.txtVideoName);
            this.templatesList = view.findViewById(R.id.rvcTemplates);
            this.mainLayout = view.findViewById(R.id.rlyMain);
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear only after a notify
     * call on this adapter.
     */
    public HomeAdapter(Context context, ArrayList<Object> arrayList, OnTemplateActionListener onTemplateActionListener) {
        this.context = context;
        this.items = arrayList;
        this.listener = onTemplateActionListener;
    }

    /**
     * Registers every asset view of the ad layout with the NativeAdView first, because the
     * getXView() calls below return those registered views. Missing text assets become INVISIBLE
     * and keep their space, while a missing icon becomes GONE. Any exception is printed, and the
     * ad may then be only partly filled.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
            nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            // Media content is set without a null check, unlike the optional text assets below.
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            if (nativeAd.getBody() == null) {
                nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // Attaches the ad to the view only after its asset views are registered and filled.
            nativeAdView.setNativeAd(nativeAd);
            // The callback only forwards onVideoEnd to the base class, so it adds no behaviour of
            // its own.
            VideoController videoController = nativeAd.getMediaContent().getVideoController();
            if (videoController.hasVideoContent()) {
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a category row and 2 is anything else, null entries included; for example
        // [category, ad, null] gives 1, 2, 2.
        return this.items.get(position) instanceof CategoriesWithTampleteModel ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null ad entry returns without changing the holder's views.
        if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            Object item = this.items.get(position);
            if (item != null) {
                NativeAd nativeAd = (NativeAd) item;
                adViewHolder.warningLayout.setVisibility(View.GONE);
                populateNativeAd(nativeAd, adViewHolder);
                return;
            }
            return;
        }
        CategoriesWithTampleteModel categoriesWithTampleteModel = (CategoriesWithTampleteModel) this.items.get(position);
        TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
        // A category with zero templates hides the whole row, yet its nested adapter is still
        // built and registered below.
        if (categoriesWithTampleteModel.getTemplates().size() >= 1) {
            templateViewHolder.mainLayout.setVisibility(View.VISIBLE);
            templateViewHolder.titleText.setText(categoriesWithTampleteModel.getCategoryName());
        } else {
            templateViewHolder.mainLayout.setVisibility(View.GONE);
        }
        // A new TemplatesAdapter is built on every bind and is told its row position, so rebinding
        // a row replaces its map entry.
        TemplatesAdapter templatesAdapter = new TemplatesAdapter(this.context, categoriesWithTampleteModel.getTemplates(), position, this.listener);
        templateViewHolder.templatesList.setHasFixedSize(true);
        // Horizontal orientation, so each category's templates scroll sideways.
        templateViewHolder.templatesList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        templateViewHolder.templatesList.setAdapter(templatesAdapter);
        // The key is the bind-time row position that updateTemplateItem looks up.
        this.templateAdapters.put(position, templatesAdapter);
        // The listener captures the bind-time position and is replaced each time the row is bound.
        templateViewHolder.seeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClicked(view, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 2 gets the ad container layout; any other type gets the category row layout.
        if (viewType == 2) {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_native_ad_container, viewGroup, false));
        }
        return new TemplateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_name, viewGroup, false));
    }

    /**
     * rowPosition is the row position the template adapter was bound at; a row never bound has no
     * entry.
     */
    public void updateTemplateItem(int rowPosition, int position) {
        // get returns null for a row that was never bound, so this call throws
        // NullPointerException for such a row; position is an index into that row's template list.
        this.templateAdapters.get(rowPosition).notifyItemChanged(position);
    }

    /**
     * A null ad does nothing. Otherwise the frame is cleared and a new ad_unified view is inflated
     * without a parent, filled, and added, so the frame holds exactly one ad view even when the
     * holder is reused.
     */
    public void populateNativeAd(NativeAd nativeAd, AdViewHolder adViewHolder) {
        if (nativeAd != null) {
            try {
                NativeAdView nativeAdView = (NativeAdView) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_unified, null);
                // Without this, a recycled holder would stack a second ad view on top of the
                // previous one.
                adViewHolder.adContainer.removeAllViews();
                populateAdView(nativeAd, nativeAdView);
                adViewHolder.adContainer.addView(nativeAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
