package com.melvora.mobile.Util;

/**
 * A row told by NBItemTouchCallback when a drag or swipe takes it and when it lets go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
