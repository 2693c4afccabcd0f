/*
 * Backs the dial-pad match list. Rows come from the shared Resource.CONTACTIONFOLIST. The Filter
 * searches a snapshot of KcCoreService.CONTACTLIST with KcSearchEngine. publishResults refills the
 * shared list and records the input used for highlighting, then redraws. Tapping a row sets
 * Resource.phonecalltype and calls the contact through KcCommStaticFunction. The Filter is created
 * on first use and reused after that.
 */
package com.melrilio.oem.view.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.recommend.KcSearchEngine;
import com.velrilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨号盘输入时匹配的联系人列表 (Resource.CONTACTIONFOLIST), 点击一行即呼叫该联系人
 */
public class KcDialListAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private Context mContext;
	private Filter mFilter;
	/** 当前的输入, 用于高亮匹配部分 */
	private String mInput = "";

	public KcDialListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return Resource.CONTACTIONFOLIST.size();
	}

	public Object getItem(int position) {
		return Resource.CONTACTIONFOLIST.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The icon and more-info views are hidden only when a row is inflated; nothing here
			// shows them again, so recycled rows keep them hidden.
			convertView = mInflater.inflate(R.layout.kc_calllog_list_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView.findViewById(R.id.prog_list_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.more_info_text).setVisibility(View.GONE);
			convertView.findViewById(R.id.more_info_icon).setVisibility(View.GONE);
		}
		final KcContactItem item = Resource.CONTACTIONFOLIST.get(position);
		((TextView) convertView.findViewById(R.id.prog_list_title)).setText(item.mContactName);

		// 号码匹配时高亮号码, 名字匹配时显示高亮的拼音
		Spanned spell = null;
		Spanned number = null;
		// mIndex picks the highlighting. A value of 5 highlights the number (mode 3), and 2 or 4
		// highlight the full pinyin (mode 2). Any other value highlights the initials, passing the
		// pinyin and the digit form (mode 0).
		if (item.mIndex == 5) {
			number = KcUtil.formatHtml(item.mContactPhoneNumber, null, mInput, null, 3);
		} else if (item.mIndex == 2 || item.mIndex == 4) {
			spell = KcUtil.formatHtml(item.mContactPY, null, mInput, null, 2);
		} else {
			spell = KcUtil.formatHtml(item.mContactFirstUpper, item.mContactPY, mInput,
					item.mContactFirstUpperToNumber, 0);
		}
		TextView content = (TextView) convertView.findViewById(R.id.prog_list_content);
		// Without number highlighting, the plain number is shown.
		content.setText(number != null ? number : item.mContactPhoneNumber);
		TextView local = (TextView) convertView.findViewById(R.id.prog_list_content_local);
		if (spell != null) {
			local.setText(spell);
		} else {
			// spell is null only when mIndex is 5, and in that case the second line shows
			// mContactBelongTo.
			local.setText(item.mContactBelongTo);
		}

		// A new listener is set on each bind and captures this row's item, so a recycled view
		// calls the contact it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Resource.phonecalltype = 1026;
				KcCommStaticFunction.callNumber(item.mContactName, item.mContactPhoneNumber, item.mContactBelongTo,
						mContext);
			}
		});
		return convertView;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				protected FilterResults performFiltering(CharSequence constraint) {
					// performFiltering runs off the UI thread, so the search works on a copy
					// rather than the live list.
					ArrayList<KcContactItem> all = new ArrayList<KcContactItem>(KcCoreService.CONTACTLIST);
					ArrayList<KcContactItem> found = KcSearchEngine.searchItems(all,
							constraint == null ? "" : constraint.toString());
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Spaces are removed for highlighting, so "138 00" highlights as "13800".
					mInput = constraint == null ? "" : constraint.toString().replace(" ", "");
					// The shared list is cleared first, so null results leave it empty.
					Resource.CONTACTIONFOLIST.clear();
					if (results.values != null) {
						Resource.CONTACTIONFOLIST.addAll((List<KcContactItem>) results.values);
					}
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
