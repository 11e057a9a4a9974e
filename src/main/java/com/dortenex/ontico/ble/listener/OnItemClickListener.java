package com.dortenex.ontico.ble.listener;

import com.dortenex.ontico.ble.adapter.ViewHolder;

/**
 * Called by the list adapters when a row is tapped; T is the row's data type.
 */
public interface OnItemClickListener<T> {

    void onItemClick(ViewHolder holder, T data, int position);
}
