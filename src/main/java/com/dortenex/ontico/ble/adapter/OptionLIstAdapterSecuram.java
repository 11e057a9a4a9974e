/*
 * Supplies a list widget with one row per string in mChoice, setting each row's text view to the
 * string at its position.
 */
package com.dortenex.ontico.ble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortenex.ontico.R;

public class OptionLIstAdapterSecuram extends BaseAdapter {

    String[] mChoice;
    LayoutInflater layoutInflater;
    Context context;

    public OptionLIstAdapterSecuram(String[] mChoice, Context activtyObj){
        this.mChoice = mChoice;
        context = activtyObj;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mChoice.length;
    }

    /**
     * No item object is returned and every id is 0, so callers must use the position to index
     * mChoice.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing the passed-in view, and with a
        // null parent no layout params come from viewGroup.
        View v = layoutInflater.inflate(R.layout.option_list_view,null);
        ((TextView)v.findViewById(R.id.tv_option_name)).setText(mChoice[i]);
        return v;
    }
}
