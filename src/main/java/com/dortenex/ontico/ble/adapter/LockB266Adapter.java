/*
 * Feeds a RecyclerView with one row per BleB266 lock, showing its name, device ID, MAC, time,
 * voltage and connection status, plus any OTC, close or pre code that callers push in. Callers
 * address rows by MAC: connectItem and disconnectItem change the lock's connected flag, and the
 * show methods write MAC-keyed maps. Each of these then notifies only the matching row, so
 * onBindViewHolder redraws it from the lock and the maps. Click, long-click, child-view and
 * swipe-menu listeners are kept in fields and attached again on every bind, so they should be
 * registered before rows are bound.
 */
package com.dortenex.ontico.ble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belberen.blelibrary.bleb266.BleB266;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.listener.OnItemChildClickListener;
import com.dortenex.ontico.ble.listener.OnItemClickListener;
import com.dortenex.ontico.ble.listener.OnItemLongClickListener;
import com.dortenex.ontico.ble.listener.OnSwipeMenuClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockB266Adapter extends RecyclerView.Adapter<ViewHolder> {
    private LayoutInflater inflater;
    public Context mContext;
    /**
     * Private list filled by the constructor and insertItem; row positions are indexes into it,
     * and every MAC lookup walks it from index 0.
     */
    private List<BleB266> locks = new ArrayList<>();
    private String LOG_TAG = "cys_LockB266Adapter";

    private OnItemClickListener<BleB266> mItemClickListener;
    private OnItemLongClickListener<BleB266> mItemLongClickListener;
    /**
     * Paired by index with mItemChildListeners: the view ID at index i gets the listener at index
     * i, and both lists grow together only through setOnItemChildClickListener.
     */
    private ArrayList<Integer> mItemChildIds = new ArrayList<>();

    private ArrayList<Integer> mViewId = new ArrayList<>();
    private ArrayList<Integer> mViewClickIds = new ArrayList<>();
    /**
     * Paired by index with mViewId; setOnSwipMenuClickListener fills both lists together.
     */
    private ArrayList<OnSwipeMenuClickListener<BleB266>> mListener = new ArrayList<>();
    private ArrayList<OnItemChildClickListener<BleB266>> mItemChildListeners = new ArrayList<>();

    /**
     * Code maps keyed by a lock's MAC exactly as getMacAddress returns it. After any show call,
     * otcMap and otcCloseMap do not both hold the same key, because each of those show methods
     * removes the key from the other map.
     */
    private HashMap<String, String> otcMap = new HashMap<>();
    private HashMap<String, String> otcCloseMap = new HashMap<>();
    private HashMap<String, String> preOtcMap = new HashMap<>();
    private HashMap<String, String> timeMap = new HashMap<>();

    public LockB266Adapter(Context context, ArrayList<BleB266> locks) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Copies the elements into the adapter's own list, so later adds or removals on the
        // caller's list do not change the rows.
        this.locks.addAll(locks);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated against the parent for layout params but not attached (false),
        // because RecyclerView adds it itself; the empty braces make an anonymous subclass of
        // ViewHolder.
        return new ViewHolder(inflater.inflate(R.layout.keylist_w266, viewGroup, false)) {
        };
    }

    /**
     * Empties the lock list and the OTC, close and pre maps, then redraws everything, so no code
     * survives for a lock inserted again later.
     */
    public void clearData() {
        locks.clear();
        otcMap.clear();
        otcCloseMap.clear();
        preOtcMap.clear();
        notifyDataSetChanged();
    }

    public void insertItem(BleB266 lock) {
        // Appending keeps earlier positions stable; size - 1 is the new last row, e.g. a list of 3
        // grows to 4 and position 3 is reported as inserted.
        synchronized (locks) {
            locks.add(lock);
            notifyItemInserted(locks.size() - 1);
        }
    }

    public void disconnectItem(String mac) {
        // Exact, case-sensitive match, unlike the show methods; the loop does not stop at the
        // first hit, so every entry with that MAC is marked and redrawn. An unknown MAC changes
        // nothing.
        for (int i = 0; i < locks.size(); i++) {
            if (locks.get(i).getMacAddress().equals(mac)) {
                locks.get(i).setConnected(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Same walk as disconnectItem, marking each match as connected.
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
        final BleB266 lock = locks.get(position);
        // Each view gets a default first because row views are recycled; without these resets a
        // row could keep the status or code text of the lock it showed before.
        holder.setImageViewResource(R.id.icon, R.drawable.secu);
        holder.setText(R.id.lockname_txt, lock.getLockName());
        holder.setText(R.id.lockid, lock.getDeviceID());
        holder.setText(R.id.mac_txt, lock.getMacAddress());
        holder.setVisable(R.id.progress, View.INVISIBLE);
        // Connecting wins over connected: a lock with both flags shows the connecting text, color
        // and progress spinner.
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
        // Default code line is the "OTCCode :" label with an empty value, overwritten below when a
        // map holds a code for this MAC.
        holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
        holder.setText(R.id.otc_txt, "OTCCode :");
        holder.setText(R.id.key_otc, "");
        holder.setText(R.id.time_code, lock.getTime());
        // The maps are read with the device's own MAC string, the one the show methods store under.
        if (!TextUtils.isEmpty(otcCloseMap.get(lock.getMacAddress()))) {
            holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
            holder.setText(R.id.otc_txt, "CloseCode:");
            holder.setText(R.id.key_otc, otcCloseMap.get(lock.getMacAddress()));
        }
        // The pre code has its own layout and is written independently of the shared OTC/close
        // line.
        if (!TextUtils.isEmpty(preOtcMap.get(lock.getMacAddress()))) {
            holder.setVisable(R.id.lock_preotc_layout, View.VISIBLE);
            holder.setText(R.id.preotc_code, preOtcMap.get(lock.getMacAddress()));
        }
        // Checked after the close code, so if both maps held a code the OTC one would be shown;
        // the show methods keep the two exclusive.
        if (!TextUtils.isEmpty(otcMap.get(lock.getMacAddress()))) {
            holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
            holder.setText(R.id.otc_txt, "OTCCode :");
            holder.setText(R.id.key_otc, otcMap.get(lock.getMacAddress()));
        }
        // Appending "" turns the voltage into a String for setText.
        holder.setText(R.id.voltage_txt, lock.getVoltage() + "");

        bindCommonItem(holder, position);
    }

    /**
     * Matches case-insensitively, then swaps mac for the stored spelling so the key equals what
     * onBindViewHolder reads; e.g. "aa:bb" against a stored "AA:BB" is kept under "AA:BB". Removes
     * any close code so the OTC line shows, and stops at the first match; an unknown MAC does
     * nothing.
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
     * Mirror of showItemOTCCode: stores the close code under the stored MAC spelling and drops the
     * OTC code, so the row shows the "CloseCode:" label.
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
     * Stores the pre code under the stored MAC spelling; unlike the OTC and close methods it
     * leaves otcMap and otcCloseMap untouched.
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
     * Unlike the other show methods, this keys timeMap by the caller's spelling of mac rather than
     * the stored one; onBindViewHolder takes the time text from lock.getTime().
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
     * Runs on every bind and replaces the listeners left from the row's previous lock; position is
     * captured now, and locks.get(position) is read when the click happens.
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
                // Returning true consumes the long press, so a plain click is not also delivered
                // after it.
                return true;
            }
        });
        //button click
        for (int index = 0; index < mItemChildIds.size(); index++) {
            final int finalIndex = index;
            // Child IDs not in this layout are skipped. If an ID was registered twice, the later
            // pass replaces the earlier listener on that view, so the last registration is the one
            // attached.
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

    public void setOnItemClickListener(OnItemClickListener<BleB266> listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<BleB266> listener) {
        mItemLongClickListener = listener;
    }

    /**
     * Appends to the paired lists rather than replacing an earlier entry for the same ID; rows
     * already on screen pick it up only when bound again.
     */
    public void setOnSwipMenuClickListener(int viewId, OnSwipeMenuClickListener<BleB266> listener){
        mViewId.add(viewId);
        mListener.add(listener);
    }

    /**
     * Appends to the paired child lists; it takes effect on rows bound after this call.
     */
    public void setOnItemChildClickListener(int resId, OnItemChildClickListener<BleB266> listener) {
        mItemChildIds.add(resId);
        mItemChildListeners.add(listener);
    }
}
