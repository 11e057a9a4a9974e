package com.dortenex.ontico.ble.listener;

import com.dortenex.ontico.ble.adapter.ViewHolder;

/**
 * Called by the list adapters when a registered child view of a row is tapped; T is the row's data type.
 */
public interface OnItemChildClickListener<T> {

    void onItemChildClick(ViewHolder holder, T data, int position);
}
