// Small working replacement for the daimajia swipe library's RecyclerView adapter base
// and its item manager, which keeps the rows' swipe layouts open or closed.
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.mode = mode;
    }

    public class ItemManager {
        Attributes.Mode mode = Attributes.Mode.Single;
        private final Set<SwipeLayout> shownLayouts = new HashSet<>();

        public void bind(View view, int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            if (layout == null)
                return;
            // Every bound row starts closed, whereas the library's item manager restores the open
            // state it remembers for that position.
            layout.close();
            shownLayouts.add(layout);
            layout.setOnOpenListener(new SwipeLayout.OnOpenListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    if (mode == Attributes.Mode.Single)
                        for (SwipeLayout other : shownLayouts)
                            if (other != opened)
                                other.close();
                }
            });
        }

        public void removeShownLayouts(SwipeLayout layout) {
            shownLayouts.remove(layout);
        }

        public void closeAllItems() {
            for (SwipeLayout layout : shownLayouts)
                layout.close();
        }
    }
}
