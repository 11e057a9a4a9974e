/*
 * Backs a RecyclerView list of BleKey rows showing each key's name, ID, connection state, voltage,
 * OTC code and linked lock number. getPosition finds a row by EkeyID, while the connect, OTC and
 * lock methods match on MAC address. The three maps are keyed by each key's MAC and read only in
 * onBindViewHolder, so every mutator ends with a notify call to redraw the row.
 */
package com.dortenex.ontico.ble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.listener.OnItemChildClickListener;
import com.dortenex.ontico.ble.listener.OnItemClickListener;
import com.dortenex.ontico.ble.listener.OnItemLongClickListener;
import com.dortenex.ontico.ble.listener.OnSwipeMenuClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockAdapter extends RecyclerView.Adapter<ViewHolder> {
    private List<BleKey> keys = new ArrayList<>();
    private OnItemClickListener<BleKey> mItemClickListener;
    private OnItemLongClickListener<BleKey> mItemLongClickListener;
    private String LOG_TAG="cys_LockAdapter";
    /**
     * mItemChildIds and mItemChildListeners are parallel lists in which id i pairs with listener
     * i; mViewId and mListener pair swipe buttons the same way.
     */
    private ArrayList<Integer> mItemChildIds = new ArrayList<Integer>();
    private ArrayList<Integer> mViewId = new ArrayList<Integer>();
    private ArrayList<Integer> mViewClickIds = new ArrayList<Integer>();
    private ArrayList<OnSwipeMenuClickListener<BleKey>> mListener = new ArrayList<OnSwipeMenuClickListener<BleKey>>();
    private ArrayList<OnItemChildClickListener<BleKey>> mItemChildListeners = new ArrayList<OnItemChildClickListener<BleKey>>();
    /**
     * Maps a key's MAC to the text shown in key_otc; when both maps hold a non-empty value, otcMap
     * wins.
     */
    private HashMap<String,String> otcMap=new HashMap<String,String>();
    private HashMap<String,String> otcCloseMap=new HashMap<String,String>();
    private HashMap<String,BleLock> linkedLock =new HashMap<String,BleLock>();
    public Context mContext;
    private LayoutInflater inflater;

    public LockAdapter(Context context,ArrayList<BleKey> list) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // The entries are copied into this adapter's own list, so later changes to the caller's
        // list do not change the rows.
        keys.addAll(list);
    }


    /**
     * 创建viewHolder
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder = new ViewHolder(inflater.inflate(R.layout.keylist_parent, parent, false)) {
        };
        return viewHolder;

    }


    /**
     * 删除所有数据
     */

    public void clearData() {
        // Empties the rows and all three MAC maps together, so no old code or lock reappears on a
        // key added later with the same MAC.
        keys.clear();
        otcMap.clear();
        otcCloseMap.clear();
        linkedLock.clear();
        notifyDataSetChanged();//必须调用这个刷新适配器
    }


    public void insertItem(BleKey item) {
        synchronized (keys) {
            keys.add(item);
            // The new key is last, so its position is size minus 1; with three keys already
            // present, the insert is reported at index 3.
            notifyItemInserted(keys.size() - 1);
        }
    }

    public int getPosition(BleKey bkey) {
        // Compares EkeyID ignoring case and returns the first matching index, or -1 when nothing
        // matches, including when the list is empty.
        for (int i = 0; i < keys.size(); i++) {
            BleKey item = keys.get(i);
            if (item.getEkeyID().equalsIgnoreCase(bkey.getEkeyID())) {
                return i;
            }
        }
        return -1;
    }

    public void updateItem(BleKey bkey) {
        int updateIndex = -1;
        updateIndex=getPosition(bkey);
        // A key whose EkeyID is not listed is ignored; otherwise the new object takes the old
        // one's index, so the row keeps its place.
        if (updateIndex >= 0) {
            keys.remove(updateIndex);
            keys.add(updateIndex, bkey);
            notifyItemChanged(updateIndex);
        }
    }

    public void disconnectItem(String mac) {
        // MAC matching here is exact and case-sensitive and does not stop at the first hit, so
        // every key with that MAC is marked and redrawn.
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getMacAddress().equals(mac)) {
                keys.get(i).setConnected(false);
                notifyItemChanged(i);
            }
        }
    }

    public void connectItem(String mac) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getMacAddress().equals(mac)) {
                keys.get(i).setConnected(true);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        BleKey Item = keys.get(position);

        //图标
        int icon = R.drawable.ic_otc;


        holder.setImageViewResource(R.id.icon, icon);

        //名称
        holder.setText(R.id.key_name, Item.getKeyName());
        holder.setText(R.id.key_id, Item.getEkeyID());
        // progress is hidden first and shown again only for a connecting key, so a recycled row
        // never keeps the previous key's spinner.
        holder.setVisable(R.id.progress, View.INVISIBLE);
        if (Item.getConnecting()){
            holder.setVisable(R.id.progress, View.VISIBLE);
            holder.setText(R.id.key_status, mContext.getString(R.string.key_connecting));
            holder.setTextColor(R.id.key_status,R.color.color_text);
        }
        else if (Item.getConnected()) {
            holder.setText(R.id.key_status, mContext.getString(R.string.key_connected));
            holder.setTextColor(R.id.key_status,R.color.Indigo_nav_color);

        } else {
            holder.setText(R.id.key_status, mContext.getString(R.string.key_not_connected));
            holder.setTextColor(R.id.key_status,R.color.color_6b6c70);
        }
        //二维码
        holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
        holder.setText(R.id.otc_txt,  "OTCCode :");
        // key_otc and key_lockid are blanked so a recycled row shows no code or lock from its
        // previous key unless the maps below supply one.
        holder.setText(R.id.key_otc,  "");

        //锁信息
        holder.setVisable(R.id.key_lock_layout, View.VISIBLE);
        holder.setText(R.id.key_lockid,  "");

        //电量
        holder.setText(R.id.voltage_name,  "");
        if (!(Item.getVoltage().equalsIgnoreCase("-1"))){
            // A voltage of "-1" skips this step, so voltage_name stays empty.
            holder.setText(R.id.voltage_name, Item.getVoltage());
        }

        //otc
        if (!TextUtils.isEmpty(otcCloseMap.get(Item.getMacAddress())))
        {
            holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
            holder.setText(R.id.key_otc,  otcCloseMap.get(Item.getMacAddress()));
        }

        // This check runs after otcCloseMap, so when a MAC has non-empty codes in both maps, the
        // otcMap code is the one left on screen.
        if (!TextUtils.isEmpty(otcMap.get(Item.getMacAddress())))
        {
            holder.setVisable(R.id.key_otc_layout, View.VISIBLE);
            holder.setText(R.id.key_otc,  otcMap.get(Item.getMacAddress()));
        }

        //lock id
        holder.setVisable(R.id.key_lock_layout, View.GONE);
        // The lock layout was just set to GONE and reappears only when this MAC has a linked
        // BleLock whose lock number is not null.
        if (linkedLock.get(Item.getMacAddress())!=null){
            if (linkedLock.get(Item.getMacAddress()).getLockNo()!=null) {
            holder.setVisable(R.id.key_lock_layout, View.VISIBLE);
            holder.setText(R.id.key_lockid,  linkedLock.get(Item.getMacAddress()).getLockNo());
            }
        }

        bindCommonItem(holder, position);
    }

    /**
     * Updates and redraws only the first key whose MAC matches ignoring case; a MAC not in keys
     * changes nothing. put replaces any code already stored under that key's own MAC, so a call
     * whose MAC differs only in letter case still overwrites the old code.
     */
    public void showItemOTCCode(String mac, String otcCode) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                // The row is found ignoring case, and the code is stored under the key's own MAC,
                // which is what onBindViewHolder looks up.
                if (otcMap.containsKey(mac)) {
                    //键存在，覆盖旧值
                    otcMap.remove(mac);
                }
                otcMap.put(keys.get(i).getMacAddress(), otcCode);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Follows the same lookup and overwrite rules as showItemOTCCode, storing the BleLock so the
     * row can show its lock number.
     */
    public void showItemLinkedLock(String mac, BleLock bleLock) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).getMacAddress().equalsIgnoreCase(mac)) {
                if (linkedLock.containsKey(mac)) {
                    //键存在，覆盖旧值
                    linkedLock.remove(mac);
                }
                linkedLock.put(keys.get(i).getMacAddress(), bleLock);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Looks up the exact stored MAC, so a MAC in another letter case, one never linked, or any MAC
     * after clearData returns null.
     */
    public BleLock getLinkedLock(String mac) {
        return linkedLock.get(mac);
    }


    @Override
    public int getItemCount() {
        return keys.size();
    }


    /**
     * The listeners capture position at bind time and read keys only when clicked.
     */
    private void bindCommonItem(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(viewHolder, keys.get(position), position);
                }
            }
        });

        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemLongClick(viewHolder, keys.get(position), position);
                }
                // Returning true consumes the long press even when no listener is set, so a plain
                // click does not also fire when the finger lifts.
                return true;
            }


        });

        //注册ItemView 内部子View的监听
        for (int i = 0; i < mItemChildIds.size(); i++) {
            // tempI fixes this pass's index so each click calls the listener registered with the
            // same id; ids not found in this row's layout are skipped.
            final int tempI = i;
            if (viewHolder.getConvertView().findViewById(mItemChildIds.get(i)) != null) {
                viewHolder.getConvertView().findViewById(mItemChildIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemChildListeners.get(tempI).onItemChildClick(viewHolder, keys.get(position), position);

                    }

                });
            }
        }

        //注册滑动菜单点击
        if (mViewId.size() > 0 && mListener.size() > 0) {
            // Swipe buttons are wired only when at least one pair is registered and the holder has
            // a swipe view; their ids are searched for inside that view.
            if (viewHolder.getSwipeView() != null) {
                ViewGroup vg = (ViewGroup) viewHolder.getSwipeView();
                for (int j = 0; j < mViewId.size(); j++) {
                    final int tempJ = j;
                    vg.findViewById(mViewId.get(j)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.get(tempJ).onSwipMenuClick(viewHolder, keys.get(position), position);
                        }
                    });
                }
            }
        }

    }



    // 点击
    public void setOnItemClickListener(OnItemClickListener<BleKey> itemClickListener) {
        // Replaces any earlier listener; passing null turns item clicks off, because the click
        // handler checks for null.
        mItemClickListener = itemClickListener;
    }

    // 长按
    public void setOnItemLongClickListener(OnItemLongClickListener<BleKey> itemLongClickListener) {
        mItemLongClickListener = itemLongClickListener;
    }

    // 滑动菜单点击
    public void setOnSwipMenuClickListener(int id, OnSwipeMenuClickListener<BleKey> swipListener) {
        // Appends one id and listener pair that takes effect for rows bound afterwards;
        // registering the same id twice leaves the later listener on the button, because
        // bindCommonItem sets them in order.
        mViewId.add(id);

        mListener.add(swipListener);

    }

    // item的子控件点击
    public void setOnItemChildClickListener(int id, OnItemChildClickListener<BleKey> listener) {
        // Appends to the parallel child lists; rows that are already bound get the listener only
        // when they are bound again.
        mItemChildIds.add(id);
        mItemChildListeners.add(listener);

    }
}
