/*
 * Wraps one inflated RecyclerView row and gives adapters id-based helpers to read and set its
 * child views. Each helper goes through getView, which looks a child up once with findViewById and
 * then serves it from a per-holder SparseArray cache, so later binds of the same row skip the tree
 * search. An int flag is stored alongside for the adapter's own use, and getSwipeView expects a
 * root holding exactly two children.
 */
package com.dortenex.ontico.ble.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortenex.ontico.ble.application.DongwuApplication;

public class ViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Child views keyed by resource id, filled lazily by getView; an id that findViewById cannot
	 * find is stored as null, and because of the null check it is searched again on every call.
	 */
	private SparseArray<View> mViews;
	private View mConvertView;
	private int mFlag=0;
	public ViewHolder(View convertView) {
		super(convertView);
		mConvertView = convertView;
		mViews = new SparseArray<View>();
	}

	public static ViewHolder create(Context context, int layoutId, ViewGroup group) {
		// Inflating with attachToRoot false lets the parent's layout params apply while the
		// RecyclerView attaches the row itself.
		View v = LayoutInflater.from(context).inflate(layoutId, group, false);
		return new ViewHolder(v);
	}
	
	public static ViewHolder create( View view) {
		return new ViewHolder(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getSwipeView() {
		ViewGroup group = (ViewGroup) mConvertView;
		// Only a root with exactly two children yields a view, the second one; any other count
		// returns null, and a root that is not a ViewGroup fails the cast above.
		if (group.getChildCount() == 2) {
			return group.getChildAt(1);
		}
		return null;
	}

	/**
	 * True only when getView has already cached a non-null view for this id; it never searches the
	 * layout itself.
	 */
	public boolean getRecyclerView(int viewId) {
		boolean flag = false;
		View view = mViews.get(viewId);
		if (view != null) {
			flag = true;
		}
		return flag;
	}

	public void setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	public void setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		// Here color is a color resource id resolved through the application context, whereas
		// setBgColor takes an already resolved ARGB int.
		view.setTextColor(DongwuApplication.getContext().getResources().getColor(color));
	}
	public void setFlag(int flag){
		this.mFlag = flag;
	}
	
	public int getFlag(){
		return mFlag;
	}

	public void setImageViewResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
	}

	public void setImageViewBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
	}

	public String getText(int viewId) {
		// The view must be a Button, or the assignment throws a ClassCastException.
		Button view = getView(viewId);
		return view.getText().toString();
	}

	public void setText(int viewId, int resId) {
		TextView view = getView(viewId);
		view.setText(resId);
	}

	public void setStringText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	public void setButtonText(int viewId, String text) {
		Button view = getView(viewId);
		view.setText(text);
	}

	public void setButtonBg(int viewId, int resId) {
		Button view = getView(viewId);
		view.setBackgroundResource(resId);
	}

	public void setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
	}

	public void setBgRes(int viewId, int resId) {
		View view = getView(viewId);
		view.setBackgroundResource(resId);
	}

	public void setBgColor(int viewId, int color) {
		View view = getView(viewId);
		view.setBackgroundColor(color);
	}
	public void setBgColorFromInter(int viewId, String color) {
		View view = getView(viewId);
		// Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException for text it cannot parse.
		view.setBackgroundColor(Color.parseColor(color));
	}

	public void setVisable(int viewId, int type) {
		View view = getView(viewId);
		// Expects View.VISIBLE, View.INVISIBLE or View.GONE.
		view.setVisibility(type);
	}

	public int getVisable(int viewId) {
		View view = getView(viewId);
		return view.getVisibility();
	}

	public void setProgressBarProgress(int viewId, int progress) {
		ProgressBar view = getView(viewId);
		view.setProgress(progress);
	}

	public void setLayoutParams(int viewId, RelativeLayout.LayoutParams params) {
		View view = getView(viewId);
		view.setLayoutParams(params);
	}

	public RelativeLayout.LayoutParams getLayoutParams(int viewId) {
		View view = getView(viewId);
		// The cast holds only while the view's parent is a RelativeLayout.
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	public void setBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
	}
}
