/*
 * Stand-in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter (AndroidSwipeLayout), which no
 * registry serves here. mItemManger follows the SwipeLayout of each bound row (found by
 * getSwipeLayoutResourceId): it keeps at most one position open (Attributes.Mode.Single), reopens
 * or closes a row as it is bound to a position, and closeAllItems closes every row.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashMap;
import java.util.Map;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    /** Single, the only mode there is, is what the item manager always does. */
    public void setMode(Attributes.Mode mode) {
    }

    public class ItemManager implements SwipeLayout.SwipeListener {
        private final Map<SwipeLayout, Integer> positions = new HashMap<>();
        private int openPosition = RecyclerView.NO_POSITION;

        public void bindView(View target, int position) {
            SwipeLayout layout = target.findViewById(getSwipeLayoutResourceId(position));
            positions.put(layout, position);
            layout.setSwipeListener(this);
            if (position == openPosition) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        public void closeAllItems() {
            openPosition = RecyclerView.NO_POSITION;
            for (SwipeLayout layout : positions.keySet()) {
                layout.close(true);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            for (SwipeLayout other : positions.keySet()) {
                if (other != layout) {
                    other.close(true);
                }
            }
            openPosition = positions.get(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (positions.get(layout) == openPosition) {
                openPosition = RecyclerView.NO_POSITION;
            }
        }
    }
}
