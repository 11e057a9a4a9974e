package com.dortenex.ontico.ble.listener;

import com.dortenex.ontico.ble.adapter.ViewHolder;

/**
 * Called by the list adapters when a row is long-pressed; T is the row's data type.
 */
public interface OnItemLongClickListener<T> {

    void onItemLongClick(ViewHolder holder, T data, int position);
}
