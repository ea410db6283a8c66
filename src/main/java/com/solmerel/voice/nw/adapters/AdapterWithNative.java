/*
 * Lets a RecyclerView list mix a subclass's content rows with placeholder rows. Each element of
 * the shared data list is sorted into one of three view types by its runtime class, and only
 * content rows reach the subclass's createViewHolder and bind. Empty and native ad rows get a bare
 * FrameLayout holder. Native ad rows are filled at bind time: native_ad_item is inflated, styled
 * from NativeAdSettings and handed to the CMS ad. The list is kept by reference, so a caller that
 * changes it must call notifyDatasetChanged before the rows are redrawn.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.R;
import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

// a list adapter whose rows may also be empty slots or native ads
public abstract class AdapterWithNative extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * These values come back from getItemViewType, and RecyclerView passes them on to
     * onCreateViewHolder, so each one picks both the holder kind and the bind path.
     */
    public static final int CONTENT_ITEM = 0;
    public static final int EMPTY_ITEM = 1;
    public static final int NATIVE_AD_ITEM = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CONTENT_ITEM, EMPTY_ITEM, NATIVE_AD_ITEM})
    public @interface ItemType {
    }

    protected Activity mActivity;
    /**
     * The caller's list itself is stored, not a copy, so later adds and removes show up in
     * getItemCount and getItemType right away.
     */
    protected ArrayList<Object> mData;
    private final NativeAdSettings mSettings;
    /**
     * When false, native ad rows are bound but stay empty.
     */
    private final boolean mShouldShowNativeAd;

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings settings, boolean shouldShowNativeAd) {
        mActivity = activity;
        mData = data;
        mSettings = settings;
        mShouldShowNativeAd = shouldShowNativeAd;
    }

    /**
     * Only view types other than EMPTY_ITEM and NATIVE_AD_ITEM are sent here, which in practice
     * means CONTENT_ITEM.
     */
    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, @ItemType int viewType);

    // the subclasses' rows are bound here; empty and native ad rows never reach it
    public void bind(RecyclerView.ViewHolder holder, int position) {
    }

    @ItemType
    public int getItemType(int position) {
        // Any element that is neither marker, including null (instanceof is false for null),
        // counts as content.
        if (mData.get(position) instanceof EmptyItem)
            return EMPTY_ITEM;
        if (mData.get(position) instanceof NativeAdItem)
            return NATIVE_AD_ITEM;
        return CONTENT_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty FrameLayout with wrap_content height measures to zero height, so empty rows
        // take no space. ViewHolder is abstract, which is why an anonymous subclass is created.
        if (viewType == EMPTY_ITEM || viewType == NATIVE_AD_ITEM) {
            FrameLayout container = new FrameLayout(mActivity);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return createViewHolder(LayoutInflater.from(mActivity), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemType(position);
        // Empty rows are not bound at all, so the subclass's bind only sees content positions.
        if (type == NATIVE_AD_ITEM)
            bindNativeAd((FrameLayout) holder.itemView);
        else if (type != EMPTY_ITEM)
            bind(holder, position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // NO_ID tells the swipe adapter that no row has a swipe layout.
        return View.NO_ID;
    }

    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }

    private void bindNativeAd(FrameLayout container) {
        // A recycled holder can still hold the previous ad's view, so it is cleared first. If no
        // ad is available, the row stays empty with zero height.
        container.removeAllViews();
        // A fresh ad is fetched on every bind, so scrolling an ad row out and back in shows, and
        // reports as used, another ad.
        CMSAd ad = mShouldShowNativeAd ? CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native_id)) : null;
        if (ad == null)
            return;
        // The view is inflated against the container for its layout params but is attached only
        // after prepareNativeAdView has been given its parts.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.native_ad_item, container, false);
        TextView title = view.findViewById(R.id.nativeTitle);
        TextView callToAction = view.findViewById(R.id.nativeCTA);
        RelativeLayout mediaContainer = view.findViewById(R.id.mediaContainer);
        GradientDrawable ctaBackground = new GradientDrawable();
        ctaBackground.setColor(mSettings.ctaBgdColor);
        // Corner radius and stroke width are given in dp (5 and 3) and converted to pixels; the
        // stroke width is truncated to an int.
        if (mSettings.radius)
            ctaBackground.setCornerRadius(CMSHelperFunctions.convertDpToPixel(5, mActivity));
        if (mSettings.stroke)
            ctaBackground.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, mActivity), mSettings.ctaStrokeColor);
        callToAction.setBackground(ctaBackground);
        callToAction.setTextColor(mSettings.ctaTextColor);
        title.setTextColor(mSettings.titleColor);
        view.setBackgroundColor(mSettings.bgdColor);
        // Only the title, the call to action and the media area are passed as click targets.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        clickableViews.add(mediaContainer);
        ad.prepareNativeAdView(mActivity, container, null, mediaContainer, title, callToAction,
                view.findViewById(R.id.nativeAdLabelContainer),
                view.findViewById(R.id.nativeMustIncludeContainer), clickableViews);
        container.addView(view);
        // The ad is reported as used only once its view is in the container.
        CMSMain.nativeAdUsed(mActivity, ad.getAdID());
    }

    // a row that shows nothing
    public static class EmptyItem {
    }

    // a row that shows a native ad when one is available
    public static class NativeAdItem {
    }

    /**
     * Until its setters are called, every color is 0 and both flags are false; bindNativeAd reads
     * the fields directly.
     */
    public static class NativeAdSettings {
        int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;
        boolean radius, stroke;

        public void setBgdColor(int bgdColor) {
            this.bgdColor = bgdColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public void setCtaBgdColor(int ctaBgdColor) {
            this.ctaBgdColor = ctaBgdColor;
        }

        public void setRadius(boolean radius) {
            this.radius = radius;
        }

        public void setStroke(boolean stroke) {
            this.stroke = stroke;
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
            this.ctaStrokeColor = ctaStrokeColor;
        }
    }
}
