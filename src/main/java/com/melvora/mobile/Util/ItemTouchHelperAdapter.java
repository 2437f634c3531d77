package com.melvora.mobile.Util;

/**
 * An adapter whose rows NBItemTouchCallback moves and dismisses.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
