/*
 * Shows each DeviceType as a row with a cover image and a name in a MultiType list, and passes row
 * clicks to an optional listener. onCreateViewHolder inflates item_device_type, ViewHolder binds
 * its views through ButterKnife, and onBindViewHolder fills those views and sets the click
 * handler.
 */
package com.dortenex.ontico.ble.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.data.DeviceType;

import me.drakeet.multitype.ItemViewBinder;

public class DeviceTypeViewBinder extends ItemViewBinder<DeviceType, DeviceTypeViewBinder.ViewHolder> {
    private OnTypeClickListener mListener;

    public interface OnTypeClickListener {
        void onTypeClick(DeviceType deviceType);
    }

    public DeviceTypeViewBinder(OnTypeClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_device_type, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull DeviceType deviceType) {
        // A coverId of 0 falls back to im_profile_bg, and a null or empty name shows the text
        // unknownType.
        holder.typeCover.setImageResource(deviceType.coverId == 0 ? R.drawable.im_profile_bg : deviceType.coverId);
        holder.typeName.setText(TextUtils.isEmpty(deviceType.name) ? "unknownType" : deviceType.name);
        // The click handler is replaced on each bind, so a recycled row always reports the
        // DeviceType it shows now; a null listener is checked at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onTypeClick(deviceType);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.type_cover)
        ImageView typeCover;
        @BindView(R.id.type_name)
        TextView typeName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
