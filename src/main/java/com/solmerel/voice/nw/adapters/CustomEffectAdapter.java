/*
 * Drives the custom-effect editor list. Header rows carry a name and a checkbox; component rows
 * carry a name, a seek bar and a value label. getItemType marks HeaderCustomEffectItem rows as
 * HEADER, createViewHolder inflates the header layout for that type and the component layout for
 * any other, and bind copies model state into the views. The views also write back: the checkbox
 * stores its state in its header item, and the seek bar stores progress / 100 as the component's
 * value percent, notifying CustomEffectAdapterInterface only for changes the user makes.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomEffectAdapter extends AdapterWithNative {

    /**
     * Item type returned for header rows; createViewHolder and bind compare view types against it.
     */
    private final int HEADER = 3;

    public CustomEffectAdapter(Activity activity, ArrayList<Object> data, CustomEffectAdapterInterface mCustomEffectAdapterInterface, NativeAdSettings settings, boolean mShouldShowNativeAd) {
        super(activity, data, settings, mShouldShowNativeAd);
        this.mCustomEffectAdapterInterface = mCustomEffectAdapterInterface;
    }

    /**
     * Prints at least two integer digits and exactly two fraction digits, so 0.37 shows as 00.37
     * and 1.5 as 01.50.
     */
    private DecimalFormat df = new DecimalFormat("00.00");

    private CustomEffectAdapterInterface mCustomEffectAdapterInterface;

    public interface CustomEffectAdapterInterface {
        /**
         * Receives the adapter position of a component row whose seek bar the user moved. The new
         * value is already stored in that row's item.
         */
        void onCustomEffectSeekBarChanged(int position);
    }

    class CustomEffectViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView nameT, valueT;
        SeekBar mSeekBar;

        CustomEffectViewHolder(View itemView) {
            super(itemView);
            nameT = itemView.findViewById(R.id.nameT);
            nameT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            nameT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectTextColor));
            valueT = itemView.findViewById(R.id.valueT);
            valueT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            valueT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectValueColor));
            mSeekBar = itemView.findViewById(R.id.seekBar);
        }
    }

    @Override
    public int getItemType(int position) {
        if (mData.get(position) instanceof HeaderCustomEffectItem) {
            return HEADER;
        }
        // Every other row keeps the base class's type, which createViewHolder below treats as a
        // component row.
        return super.getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, @ItemType final int viewType) {
        View view;
        if (viewType == HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_effect_header_item, parent, false);
            return new CustomEffectHeaderViewHolder(view);
        }

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_effect_item, parent, false);

        return new CustomEffectViewHolder(view);
    }

    class CustomEffectHeaderViewHolder extends RecyclerView.ViewHolder {
        AutoResizeTextView nameT;
        CheckBox checkedBoxC;

        CustomEffectHeaderViewHolder(View itemView) {
            super(itemView);
            nameT = itemView.findViewById(R.id.nameT);
            nameT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            nameT.setTextColor(ContextCompat.getColor(mActivity, R.color.customEffectHeaderTextColor));
            checkedBoxC = itemView.findViewById(R.id.checkedBoxC);
            itemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.customEffectsHeaderBgdColor));

        }
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);
        // The view type, not the item's class, decides which holder cast is used, so it must match
        // what getItemType reported for this position.
        if (holder.getItemViewType() == HEADER) {
            final CustomEffectHeaderViewHolder vh = (CustomEffectHeaderViewHolder) holder;
            vh.nameT.setText(((HeaderCustomEffectItem) mData.get(position)).getText());
            vh.checkedBoxC.setChecked(((HeaderCustomEffectItem) mData.get(position)).isChecked());
            // This is a click listener, not a check listener, so the setChecked call above never
            // writes back. The click has already toggled the box, so isChecked returns the new
            // state.
            vh.checkedBoxC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HeaderCustomEffectItem) mData.get(position)).setIsChecked(vh.checkedBoxC.isChecked());
                }
            });
        } else {
            final CustomEffectViewHolder vh = (CustomEffectViewHolder) holder;
            vh.nameT.setText(((ComponentCustomEffectItem) mData.get(position)).getText());
            // The listener is set before setProgress below, so restoring a recycled row fires
            // onProgressChanged with fromUser false. That call rewrites the same value and label
            // but does not call the interface.
            vh.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 37 becomes 0.37, which is stored as the value percent and shown as
                    // 00.37.
                    float val = ((float) progress / 100);
                    ((ComponentCustomEffectItem) mData.get(position)).setValuePercent(val);
                    vh.valueT.setText(df.format(val));
                    if (fromUser) {
                        if (mCustomEffectAdapterInterface != null)
                            mCustomEffectAdapterInterface.onCustomEffectSeekBarChanged(position);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The stored value is scaled back to progress by truncation, so 0.375 becomes 37.
            vh.mSeekBar.setProgress((int) (((ComponentCustomEffectItem) mData.get(position)).getValuePercent() * 100));
            // The label is also set directly because setProgress does not call the listener when
            // the progress is unchanged.
            vh.valueT.setText(df.format(((ComponentCustomEffectItem) mData.get(position)).getValuePercent()));
        }

    }
}
