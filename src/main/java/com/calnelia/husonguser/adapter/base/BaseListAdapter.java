/*
 * Serves as the base for list adapters: it holds the item list, context and inflater, answers
 * count, item and id from the list, and sends every getView to the subclass's bindView.
 */
package com.calnelia.husonguser.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** 列表适配器基类：子类只实现bindView */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/**
	 * Public, so subclasses and callers read it and replace it directly.
	 */
	public List<T> list;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument leaves the list unchanged but still triggers a redraw; the held list must be
	 * non-null and mutable.
	 */
	public void addAll(List<T> items) {
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	public abstract View bindView(int position, View convertView, ViewGroup parent);
}
