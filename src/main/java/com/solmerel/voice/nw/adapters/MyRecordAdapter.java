/*
 * Binds MyRecord rows into swipe layouts for the recordings screen. Tapping a row opens
 * EffectActivity with the record's sound path and name as extras. Swiping reveals a delete button
 * that removes the record through SaveEffectHelper and then from this adapter's data. The base
 * class's mItemManger tracks swipe state: getSwipeLayoutResourceId names the swipe view, and bind
 * registers each row with the manager.
 */
package com.solmerel.voice.nw.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmerel.voice.nw.EffectActivity;
import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.MyRecord;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

public class MyRecordAdapter extends AdapterWithNative {

    public MyRecordAdapter(Activity activity, ArrayList<Object> data, NativeAdSettings settings, boolean mShouldShowNativeAd) {
        super(activity, data, settings, mShouldShowNativeAd);
    }

    public class MyRecordViewHolder extends RecyclerView.ViewHolder {

        public ImageView effectI, arrowI, deleteI;
        public RelativeLayout myRecContainerR;
        public AutoResizeTextView recordNameT, recordDurationT;
        SwipeLayout swipeLayout;

        MyRecordViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            effectI = itemView.findViewById(R.id.effectI);
            arrowI = itemView.findViewById(R.id.arrowI);
            deleteI = itemView.findViewById(R.id.deleteI);
            myRecContainerR = itemView.findViewById(R.id.myRecContainerR);
            recordNameT = itemView.findViewById(R.id.recordNameT);
            recordNameT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            recordNameT.setTextColor(ContextCompat.getColor(mActivity,R.color.defaultTextColor));
            recordDurationT = itemView.findViewById(R.id.recordDurationT);
            recordDurationT.setTypeface(FontsHelper.getInstance(mActivity).getFontMain());
            recordDurationT.setTextColor(ContextCompat.getColor(mActivity,R.color.defaultTextColor));
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, @ItemType final int viewType) {
        View view;

        view = inflater.inflate(R.layout.my_record_item, parent, false);
        return new MyRecordViewHolder(view);

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe container id from my_record_item.
        return R.id.swipe;
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final int position) {
        super.bind(holder, position);

        final MyRecordViewHolder vh = (MyRecordViewHolder) holder;

        final MyRecord myRecord = (MyRecord) mData.get(position);

        // LayDown leaves the delete area lying underneath while the top layer slides away.
        vh.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        vh.myRecContainerR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, EffectActivity.class);
                // The path is looked up from the name at tap time rather than kept in MyRecord.
                // Both values travel under the extra keys mRecordFilePath and mMyRecordName.
                i.putExtra("mRecordFilePath", SaveEffectHelper.getInstance(mActivity).getSoundPathForRecordName(mActivity, myRecord.getName()));
                i.putExtra("mMyRecordName", myRecord.getName());
                mActivity.startActivity(i);
            }
        });

        vh.effectI.setImageResource(myRecord.getEffectResId());

        vh.recordNameT.setText(myRecord.getName());

        vh.recordDurationT.setText(myRecord.getDuration());

        vh.deleteI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Storage is deleted first, then the row. The swipe manager drops this layout
                // before the list shrinks, and every open row is closed after the removal.
                SaveEffectHelper.getInstance(mActivity).deleteRecord(mActivity, myRecord.getName());

                mItemManger.removeShownLayouts(vh.swipeLayout);
                // position is the value captured at bind time. notifyItemRangeChanged then rebinds
                // the rows from there on so their listeners capture updated positions; deleting
                // index 1 of 5 leaves 4 rows and rebinds from index 1.
                mData.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mData.size());
                mItemManger.closeAllItems();
            }
        });

        // Registers this row's swipe layout with the manager for this position, so its open or
        // closed state follows the row as views are recycled.
        mItemManger.bind(vh.itemView, position);
    }
}
