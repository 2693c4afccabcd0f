package com.melrilio.oem.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * SKELETON: filled in by issue 5
 */
public class KcDialListAdapter extends BaseAdapter implements Filterable {
	public KcDialListAdapter(Context context) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	public Filter getFilter() {
		return null;
	}
}
