/*
 * Shows the contacts called most often, with one extra row at the end that holds an invite button.
 * Each time the screen starts, onStart reloads mcallslogMaps from
 * KcCallLogManagement.getLastContact and sets a new CallslogAdapter. For a contact row, the call
 * area dials through getContact and the row area opens KcContactDetailsActivity. The last row
 * opens KcMakeMoneyActivity instead. The adapter, its click listeners and getContact all index
 * mcallslogMaps by list position, so the list must not change while the adapter is showing it.
 */
package com.melrilio.oem.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCallLogListItem;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.data.KcCallLogManagement;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.velrilin.R;

import java.util.ArrayList;
import java.util.List;

public class KcOftenContactsActivity extends KcBaseActivity {
	private final String TAG = "KcOftenContactsActivity";

	/* 常用联系人列表 */
	private ListView mCallslogListView = null;
	/**
	 * Each entry is a group of call records; getFirst() on an entry gives the record whose name
	 * this screen shows and dials.
	 */
	private List<KcCallLogListItem> mcallslogMaps; // 列表Maps
	/**
	 * The activity itself serves as the context for starting other activities from the adapter's
	 * click listeners.
	 */
	private Context mContext = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_often_contacts_list);
		mCallslogListView = (ListView) findViewById(R.id.callslog_lstView);
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	
			// The list is reloaded on every onStart rather than once in onCreate, so returning to
			// this screen shows call logs that changed in the meantime.
			mcallslogMaps = KcCallLogManagement.getLastContact(this);
			CallslogAdapter callslogAdapter = new CallslogAdapter(
					KcOftenContactsActivity.this);
			mCallslogListView.setAdapter(callslogAdapter);
	}

	/*
	 * 拨打电话操作
	 * @param position:列表标志位
	 */
	private final void getContact(int position) {
		CustomLog.i(TAG, "ContactsListActivity.getContact(int i)...");

		// The position must belong to a contact row below mcallslogMaps.size(). The invite row has
		// no entry here, and getView only wires this call on contact rows.
		KcCallLogItem item = mcallslogMaps.get(position).getFirst();

		if (item != null) {
			CustomLog.i("CallScreenActivity", "常用联系人拨号");
			// getParent() returns the activity that embeds this one, so the dial request is made
			// through that parent activity rather than this one.
			KcCommStaticFunction.callNumber(item.callName, item.callNumber, mcallslogMaps.get(position).getLocalName(), getParent());
		
		}
	}

	private class CallslogAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CallslogAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// 末尾多出一项用于邀请好友按钮
			return (mcallslogMaps == null) ? 0 : mcallslogMaps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the list entry; nothing in this class reads it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			KcCallLogItem callslogMap = null;
			// Only the last position is left without a record, because getCount adds one to the
			// list size. For example, with 3 contacts, positions 0 to 2 load a record and position
			// 3 becomes the invite row. A contact row whose getFirst() returns null also falls
			// into the invite branch.
			if (position + 1 != getCount()) {
				callslogMap = mcallslogMaps.get(position).getFirst();
			}
			// A recycled view can come from either kind of row. Both branches below therefore set
			// the visibility of all four views instead of relying on the state the inflated layout
			// starts in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kc_often_contacts_item,
						null);
				holder.callslog_often = (LinearLayout) convertView
						.findViewById(R.id.callslog_often);
				holder.txtview = (TextView) convertView
						.findViewById(R.id.callslog_contactnametv);
				holder.callImgv = (LinearLayout) convertView
						.findViewById(R.id.callslog_call);
				holder.often_yqhy_button = (Button) convertView
						.findViewById(R.id.often_yqhy_button);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null record marks the invite row: only the button is shown, and it opens
			// KcMakeMoneyActivity.
			if (null == callslogMap) {
				holder.often_yqhy_button.setVisibility(View.VISIBLE);
				holder.callslog_often.setVisibility(View.GONE);
				holder.txtview.setVisibility(View.GONE);
				holder.callImgv.setVisibility(View.GONE);
				holder.often_yqhy_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent accountMackMoenyIntent = new Intent(
								mContext, KcMakeMoneyActivity.class);
						mContext.startActivity(accountMackMoenyIntent);
					}
				});
			} else {
				holder.often_yqhy_button.setVisibility(View.GONE);
				holder.callslog_often.setVisibility(View.VISIBLE);
				holder.txtview.setVisibility(View.VISIBLE);
				holder.callImgv.setVisibility(View.VISIBLE);
				holder.txtview.setText(callslogMap.callName);
				// The listener captures the final position, so a click dials the row this view is
				// currently bound to. Rebinding a recycled view replaces the listener.
				holder.callImgv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getContact(position);
					}
				});
				holder.callslog_often
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								
								// The name is read again from the list at click time rather than
								// taken from callslogMap, so both must still refer to the same
								// entry.
								final String name = mcallslogMaps.get(position).getFirst().callName;
								String[] nums = KcCallLogManagement.getContacNumberByContactName(
										mContext, name);
								ArrayList<String> phoneNum = new ArrayList<String>();

								// When no number is found for the name, for example a caller who
								// is not in the contacts, the name itself becomes the only number.
								// This way the details screen always receives at least one entry.
								if (nums.length == 0) {
									nums = new String[] { name };
								}
								
                                //将数据进行转移

								for (int i = 0; i < nums.length; i++) {
									phoneNum.add(nums[i]);
								}
								Intent mIntent = new Intent(mContext,
										KcContactDetailsActivity.class);
								// The numbers are copied into an ArrayList so they can travel as a
								// serializable intent extra.
								mIntent.putExtra("NUMS", phoneNum);
								mIntent.putExtra("CONTACTDETAILS", true);
								mIntent.putExtra("ISSHOWMENU", false);// 不出现菜单
								mIntent.putExtra("NAME", name);
								mIntent.putExtra("LOCAL", mcallslogMaps.get(position).getLocalName());// 归属地
								
								mContext.startActivity(mIntent);

							}
						});
			}
			// The tag is set after both branches, so a freshly inflated view also carries its
			// holder for the next recycle.
			convertView.setTag(holder);
			return convertView;
		}
	}

	private class ViewHolder {
		private LinearLayout callslog_often;
		private TextView txtview;
		private Button often_yqhy_button;
		private LinearLayout callImgv;

	}

}
