/*
 * Feeds a RecyclerView with one row per BleW266 lock, showing name, device ID, MAC, time, voltage,
 * connection status and any OTC, close or pre code pushed in by callers. connectItem and
 * disconnectItem flip a lock's connected flag, while the show methods write MAC-keyed maps; each
 * notifies just the matching row, and onBindViewHolder rebuilds it from the lock and those maps.
 * Listeners for whole-row clicks, long clicks, child views and swipe-menu views live in fields and
 * are reattached on each bind, so they should be set before rows are bound.
 */
package com.dortenex.ontico.ble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belberen.blelibrary.blew266.BleW266;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.listener.OnItemChildClickListener;
import com.dortenex.ontico.ble.listener.OnItemClickListener;
import com.dortenex.ontico.ble.listener.OnItemLongClickListener;
import com.dortenex.ontico.ble.listener.OnSwipeMenuClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockW266Adapter extends RecyclerView.Adapter<ViewHolder> {
    private LayoutInflater inflater;
    public Context mContext;
    /**
     * The adapter's own list; positions index it, and MAC lookups scan it from the start.
     */
    private List<BleW266> locks = new ArrayList<>();
    private String LOG_TAG = "cys_LockW266Adapter";

    private OnItemClickListener<BleW266> mItemClickListener;
    private OnItemLongClickListener<BleW266> mItemLongClickListener;
    /**
     * Paired by index with mItemChildListeners: ID i gets listener i, and
     * setOnItemChildClickListener is the only place both grow, together.
     */
    private ArrayList<Integer> mItemChildIds = new ArrayList<>();

    private ArrayList<Integer> mViewId = new ArrayList<>();
    private ArrayList<Integer> mViewClickIds = new ArrayList<>();
    /**
     * Paired by index with mViewId; both are filled by setOnSwipMenuClickListener.
     */
    private ArrayList<OnSwipeMenuClickListener<BleW266>> mListener = new ArrayList<>();
    private ArrayList<OnItemChildClickListener<BleW266>> mItemChildListeners = new ArrayList<>();

    /**
     * Code maps keyed by the MAC as getMacAddress returns it. After any show call, otcMap and
     * otcCloseMap never share a key, since setting one removes the key from the other.
     */
    private HashMap<String, String> otcMap = new HashMap<>();
    private HashMap<String, String> otcCloseMap = new HashMap<>();
    private HashMap<String, String> preOtcMap = new HashMap<>();
    private HashMap<String, String> timeMap = new HashMap<>();

    public LockW266Adapter(Context context, ArrayList<BleW266> locks) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Copies the elements, so later changes to the caller's list do not change the rows.
        this.locks.addAll(locks);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView attaches
        // rows itself; the empty braces define an anonymous ViewHolder subclass.
        return new ViewHolder(inflater.inflate(R.layout.keylist_w266, viewGroup, false)) {
        };
    }

    /**
     * Empties the locks and the OTC, close and pre maps, then asks for a full redraw.
     */
    public void clearData() {
        locks.clear();
        otcMap.clear();
        otcCloseMap.clear();
        preOtcMap.clear();
        notifyDataSetChanged();
    }

    public void insertItem(BleW266 lock) {
        // Appending keeps existing positions valid; size - 1 is the new row, e.g. 5 locks become 6
        // and position 5 is reported.
        synchronized (locks) {
            locks.add(lock);
            notifyItemInserted(locks.size() - 1);
        }
    }

    public void disconnectItem(String mac) {
        // Case-sensitive match, unlike the show methods; the loop keeps going, so every entry with
        // that MAC is marked and redrawn, and an unknown MAC changes nothing.
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equals(mac)) {
                locks.get(i).setConnected(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Same scan as disconnectItem, setting each match to connected.
     */
    public void connectItem(String mac) {
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equals(mac)) {
                locks.get(i).setConnected(true);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BleW266 lock = locks.get(position);
        // Every view gets a default first because recycled rows would otherwise keep text and
        // visibility from the lock they showed earlier.
        holder.setImageViewResource(R.id.icon, R.drawable.timg);
        holder.setText(R.id.lockname_txt, lock.getLockName());
        holder.setText(R.id.lockid, lock.getDeviceID());
        holder.setText(R.id.mac_txt, lock.getMacAddress());
        holder.setVisable(R.id.progress, View.INVISIBLE);
        // Connecting has priority: a lock flagged both connecting and connected shows the
        // connecting text, color and spinner.
        if (lock.getConnecting()) {
            holder.setVisable(R.id.progress, View.VISIBLE);
            holder.setText(R.id.key_status, mContext.getString(R.string.key_connecting));
            holder.setTextColor(R.id.key_status, R.color.color_text);
        } else {
            if (lock.getConnected()) {
                holder.setText(R.id.key_status, mContext.getString(R.string.key_connected));
                holder.setTextColor(R.id.key_status, R.color.Indigo_nav_color);
            } else {
                holder.setText(R.id.key_status, mContext.getString(R.string.key_not_connected));
                holder.setTextColor(R.id.key_status, R.color.color_6b6c70);
            }
        }
        // Default code line: "OTCCode :" with an empty value, replaced below when a map has a code
        // for this MAC.
        holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
        holder.setText(R.id.otc_txt, "OTCCode :");
        holder.setText(R.id.key_otc, "");
        holder.setText(R.id.time_code, lock.getTime());
        // The lookup uses the device's MAC string as the key, the one the show methods store under.
        if (!TextUtils.isEmpty(otcCloseMap.get(lock.getMacAddress()))) {
            holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
            holder.setText(R.id.otc_txt, "CloseCode:");
            holder.setText(R.id.key_otc, otcCloseMap.get(lock.getMacAddress()));
        }
        // The pre code uses its own layout, independent of the shared OTC/close line.
        if (!TextUtils.isEmpty(preOtcMap.get(lock.getMacAddress()))) {
            holder.setVisable(R.id.lock_preotc_layout, View.VISIBLE);
            holder.setText(R.id.preotc_code, preOtcMap.get(lock.getMacAddress()));
        }
        // Evaluated after the close code, so the OTC code would win if both were present; the show
        // methods keep the two apart.
        if (!TextUtils.isEmpty(otcMap.get(lock.getMacAddress()))) {
            holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
            holder.setText(R.id.otc_txt, "OTCCode :");
            holder.setText(R.id.key_otc, otcMap.get(lock.getMacAddress()));
        }
        // Concatenating "" converts the voltage to a String.
        holder.setText(R.id.voltage_txt, lock.getVoltage() + "");

        bindCommonItem(holder, position);
    }

    /**
     * Case-insensitive match, then mac becomes the stored spelling so bind finds it; e.g. "aa:bb"
     * against a stored "AA:BB" is saved under "AA:BB". The close code is dropped so the OTC line
     * shows; only the first match is handled, and no match means no change.
     */
    public void showItemOTCCode(String mac, String otcCode) {
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                mac = locks.get(i).getMacAddress();
                if (otcMap.containsKey(mac)) {
                    otcMap.remove(mac);
                }
                otcMap.put(mac, otcCode);
                otcCloseMap.remove(mac);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Counterpart of showItemOTCCode: saves the close code under the stored MAC and removes the
     * OTC code, so the row shows "CloseCode:".
     */
    public void showItemCloseCode(String mac, String closeCode) {
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                mac = locks.get(i).getMacAddress();
                if (otcCloseMap.containsKey(mac)) {
                    otcCloseMap.remove(mac);
                }
                otcCloseMap.put(mac, closeCode);
                otcMap.remove(mac);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Saves the pre code under the stored MAC spelling without touching the OTC or close maps.
     */
    public void showItemPreCode(String mac, String preCode) {
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                mac = locks.get(i).getMacAddress();
                if (preOtcMap.containsKey(mac)) {
                    preOtcMap.remove(mac);
                }
                preOtcMap.put(mac, preCode);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Keys timeMap by the caller's spelling of mac, not the stored one; the bound time text comes
     * from lock.getTime().
     */
    public void showItemTime(String mac, String timeStr) {
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                if (timeMap.containsKey(mac)) {
                    timeMap.remove(mac);
                }
                timeMap.put(mac, timeStr);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return locks.size();
    }

    /**
     * Called from every bind, replacing listeners from the row's previous lock; position is fixed
     * now and the lock is fetched by that index at click time.
     */
    private void bindCommonItem(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(viewHolder, locks.get(position), position);
                }
            }
        });
        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemLongClick(viewHolder, locks.get(position), position);
                }
                // true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        //button click
        for (int index = 0; index < mItemChildIds.size(); index++) {
            final int finalIndex = index;
            // IDs missing from this layout are skipped; a duplicate registration is attached again
            // in a later pass, so the last one registered is the listener left on the view.
            if (viewHolder.getConvertView().findViewById(mItemChildIds.get(index)) != null) {
                viewHolder.getConvertView().findViewById(mItemChildIds.get(index)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mItemChildListeners.get(finalIndex).onItemChildClick(viewHolder, locks.get(position), position);
                            }
                        });
            }
        }

        //swipe menu click
        if(mViewId.size()>0 && mListener.size()>0){
            if(viewHolder.getSwipeView() != null){
                ViewGroup swipeView = (ViewGroup) viewHolder.getSwipeView();
                for(int index=0; index<mViewId.size(); index++){
                    final int finalIndex = index;
                    swipeView.findViewById(mViewId.get(index)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.get(finalIndex).onSwipMenuClick(viewHolder, locks.get(position), position);
                        }
                    });
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener<BleW266> listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<BleW266> listener) {
        mItemLongClickListener = listener;
    }

    /**
     * Adds to the paired lists without replacing earlier entries; rows already bound get it on
     * their next bind.
     */
    public void setOnSwipMenuClickListener(int viewId, OnSwipeMenuClickListener<BleW266> listener){
        mViewId.add(viewId);
        mListener.add(listener);
    }

    /**
     * Adds to the paired child lists; only rows bound afterwards are affected.
     */
    public void setOnItemChildClickListener(int resId, OnItemChildClickListener<BleW266> listener) {
        mItemChildIds.add(resId);
        mItemChildListeners.add(listener);
    }
}
