package com.dortenex.ontico.ble.listener;

import com.dortenex.ontico.ble.adapter.ViewHolder;

/**
 * Called by the list adapters when a registered view of a row's swipe menu is tapped; T is the row's data type.
 */
public interface OnSwipeMenuClickListener<T> {

    void onSwipMenuClick(ViewHolder holder, T data, int position);
}
