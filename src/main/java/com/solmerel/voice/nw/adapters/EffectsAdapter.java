/*
 * Shows the list of voice effects and reports which one the user taps. bind finds each Effect's
 * icon and label by reflection from its resource name, adding a _sel suffix to the icon name for
 * the selected effect. A tap makes that effect the only selected one, redraws the list and passes
 * its id to clickOnPlay. A 350 ms CountDownTimer, shared through canPlay, drops further taps on
 * all rows until it finishes.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.models.Effect;

import java.util.ArrayList;

public class EffectsAdapter extends AdapterWithNative {

    private EffectsAdapterInterface mEffectsAdapterInterface;
    private CountDownTimer mCountDownTimer;

    public EffectsAdapter(Activity activity, ArrayList<Object> data, EffectsAdapterInterface mEffectsAdapterInterface, NativeAdSettings settings, boolean mShouldShowNativeAd) {
        super(activity, data, settings, mShouldShowNativeAd);
        this.mEffectsAdapterInterface = mEffectsAdapterInterface;

    }

    public interface EffectsAdapterInterface {
        void clickOnPlay(int effectId);
    }

    public class ViewItemHolder extends RecyclerView.ViewHolder {

        public ImageView effectI;
        public TextView effectNameT;

        ViewItemHolder(View itemView) {
            super(itemView);
            effectI = itemView.findViewById(R.id.effectI);
            effectNameT = itemView.findViewById(R.id.effectNameT);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, @ItemType final int viewType) {
        View view;

        view = inflater.inflate(R.layout.effect_item, parent, false);
        return new ViewItemHolder(view);

    }

    /**
     * Every row's listener shares this flag, so the tap delay covers the whole list, not a single
     * item.
     */
    private boolean canPlay = true;

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);

        ViewItemHolder vh = (ViewItemHolder) holder;

        // Stays 0 when a drawable lookup throws, which skips setImageResource below. The label is
        // set inside the same try, so a failed icon lookup also leaves the name unset.
        int resid = 0;

        try {
            if (!((Effect) mData.get(position)).isSelected()) {
                // A resName of robot selects R.drawable.robot, or R.drawable.robot_sel when
                // selected, and R.string.robot for the label.
                resid = R.drawable.class.getField(((Effect) mData.get(position)).getResName()).getInt(null);
            } else {
                resid = R.drawable.class.getField(((Effect) mData.get(position)).getResName() + "_sel").getInt(null);
            }
            vh.effectNameT.setText(R.string.class.getField(((Effect) mData.get(position)).getResName()).getInt(null));
        } catch (Exception e) {

        }

        if (resid > 0)
            vh.effectI.setImageResource(resid);

        vh.effectI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (canPlay) {
                    canPlay = false;

                    // ignore further taps for a short moment
                    if (mCountDownTimer != null) {
                        // Cancelling any earlier timer keeps at most one pending reset of canPlay.
                        mCountDownTimer.cancel();
                    }

                    // Taps within 350 ms of an accepted tap are ignored; the 50 ms ticks do
                    // nothing.
                    mCountDownTimer = new CountDownTimer(350l, 50l) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            canPlay = true;
                        }
                    }.start();


                    // The selection changes only when the tapped effect was not already selected.
                    // Rows of other types are skipped, and the full refresh switches each icon
                    // between its plain and _sel drawable. clickOnPlay is called either way, so
                    // tapping the selected effect plays it again.
                    if (!((Effect) mData.get(position)).isSelected()) {
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i) instanceof Effect) {
                                ((Effect) mData.get(i)).setSelected(false);
                            }
                        }
                        ((Effect) mData.get(position)).setSelected(true);
                        EffectsAdapter.this.notifyDataSetChanged();
                    }

                    if (mEffectsAdapterInterface != null)
                        mEffectsAdapterInterface.clickOnPlay(((Effect) mData.get(position)).getEffectId());
                }
            }
        });
    }
}
