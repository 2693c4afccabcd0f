/*
 * Backs a call-log list by reading straight from the shared static KcCoreService.callLogViewList,
 * so count, items and rows reflect that list at the moment they are asked for. getView uses each
 * group's first record to pick the icon and title colour. It shows the name, or the number when
 * the name is empty, plus the group size, and wires three gestures: the more-info area dials, a
 * tap opens KcContactDetailsActivity by position, and a long press offers call or delete. Every
 * gesture also hides the layout given to the three-argument constructor.
 */
package com.melrilio.oem.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCallLogListItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.contacts.KcContactDetailsActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcCallLogAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		
		private Context mcontxt = null;
		/**
		 * Layout hidden on every row gesture; only the three-argument constructor sets it.
		 */
		private LinearLayout mUserLeadlLayout;
		public KcCallLogAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mcontxt = context;
		}
		
		public KcCallLogAdapter(Context context,Handler tHandler,LinearLayout mUserLeadlLayout) {

			mInflater = LayoutInflater.from(context);
			mcontxt = context;
			this.mUserLeadlLayout = mUserLeadlLayout;
		}
		
		@Override
		public int getCount() {
			// The count is read live from the shared list, so the adapter has to be notified after
			// that list changes or the list view and the data disagree.
			return KcCoreService.callLogViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return KcCoreService.callLogViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever entries are added or removed
			// ahead of a row.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			String mTitle = null;
			final String phoneNumStr;
			String mInfotext = null;
			
			final KcCallLogListItem callLogListItem = KcCoreService.callLogViewList.get(position);
			
			final KcCallLogItem callLogItem = callLogListItem.getFirst();
			final String callname;
			final String callnumber;
			// Defaults to "1", so a group without a first record is drawn with the "1" icon and
			// colour.
			String calltus = "1";
			String local = callLogListItem.getLocalName();
			// Number of records in the group; above 1 it is appended to the title, e.g. a title of
			// 5551234 with 3 records shows "5551234 (3)".
			int mNum = callLogListItem.getChilds().size();
			if (callLogItem != null) {
				calltus = callLogItem.ctype;
				mTitle = callLogItem.callName;
				phoneNumStr = callLogItem.callNumber;
				mInfotext = KcUtil.kc_times_conversion_forcallog(callLogItem.calltimestamp);
			
				// An empty or missing name falls back to the number, which later also hides the
				// separate number line.
				if(mTitle == null || mTitle.length() == 0){
					mTitle = phoneNumStr;
				}
				callname = mTitle;
				callnumber = phoneNumStr;

			} else {
				
				// All three final locals must be assigned on both branches so the listeners can
				// capture them; null here makes the dial and long-press call paths do nothing.
				phoneNumStr = null;
				callname = null;
				callnumber = null;
			}
			ViewHolder holder;
			
			// Rows are inflated once and then recycled; the holder caches the child views, so
			// findViewById runs only on inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kc_calllog_list_item,
						null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				holder = new ViewHolder(); 
				holder.prog_list_layout = (LinearLayout) convertView.findViewById(R.id.prog_list_text);
				holder.prog_more_layout = (LinearLayout) convertView.findViewById(R.id.prog_more_info); 
				
				
				holder.icon = (ImageView) convertView.findViewById(R.id.prog_list_icon);
				holder.title = (TextView) convertView.findViewById(R.id.prog_list_title);
				holder.content = (TextView) convertView.findViewById(R.id.prog_list_content);
				holder.content_local = (TextView)convertView.findViewById(R.id.prog_list_content_local);
				holder.button = (ImageView) convertView.findViewById(R.id.prog_list_button);
				holder.infotext = (TextView) convertView.findViewById(R.id.more_info_text);
				holder.infoicon = (ImageView) convertView.findViewById(R.id.more_info_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every visible state is set again on each call because a recycled row keeps whatever
			// the previous position left on it.
			holder.icon.setVisibility(View.VISIBLE);
			
			// "1", "2" and "3" each get their own icon and colour; any other code, including null,
			// reuses the "3" look.
			if ("1".equals(calltus)){
				holder.icon.setImageResource(R.drawable.incall);
				holder.title.setTextColor(mcontxt.getResources().getColor(R.color.calllog_incall_color));
			}else if("2".equals(calltus)){
				holder.icon.setImageResource(R.drawable.tocall);
				holder.title.setTextColor(mcontxt.getResources().getColor(R.color.calllog_tocall_color));
			}else if("3".equals(calltus)){
				holder.icon.setImageResource(R.drawable.noincall);
				holder.title.setTextColor(mcontxt.getResources().getColor(R.color.calllog_nocall_color));
			}else{
				holder.icon.setImageResource(R.drawable.noincall);
				holder.title.setTextColor(mcontxt.getResources().getColor(R.color.calllog_nocall_color));
			}
			
			holder.title.setText(mTitle); 
			holder.title.setVisibility(View.VISIBLE);
			
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(phoneNumStr);
			
			// 标题已经是号码时不再重复显示号码 (没有首条记录时两者都为空)
			if (mTitle == null || mTitle.equals(phoneNumStr)) holder.content.setVisibility(View.GONE);
		
			holder.content_local.setVisibility(View.VISIBLE);
			// Replaces the title set above; the count suffix is added only for groups of two or
			// more records.
			if(mNum > 1)
				holder.title.setText(mTitle+" ("+mNum+")");
			else
				holder.title.setText(mTitle);
			
			holder.content_local.setText(local);
				
			
			
			
			holder.infotext.setVisibility(View.VISIBLE);
			holder.infotext.setText(mInfotext);
			// INVISIBLE rather than GONE keeps the icon's layout space.
			holder.infoicon.setVisibility(View.INVISIBLE);

			holder.button.setVisibility(View.VISIBLE);
			holder.button.setPadding(0, 0, 5, 0); 
			
			
			// Dialing uses the name and number captured at bind time, sets Resource.phonecalltype
			// first, and re-reads the location name from the list at click time.
			holder.prog_more_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mcontxt, "dfRecordDialClick");
					mUserLeadlLayout.setVisibility(View.GONE);
					if (callnumber != null) {
						Resource.phonecalltype = 1027;
						CustomLog.i("CallScreenActivity", "通话记录adapter发送回拨请求");
						
						KcCallLogListItem callLogListItem = KcCoreService.callLogViewList.get(position);
						String localName = callLogListItem.getLocalName();
						KcCommStaticFunction.callNumber(callname, callnumber,localName, mcontxt);
					}
				}
			});
			// A plain tap opens the details page for this position instead of dialing.
			holder.prog_list_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					MobclickAgent.onEvent(mcontxt, "deRecordClick");
					showChoose(position);
					mUserLeadlLayout.setVisibility(View.GONE);
				}
			});
			holder.prog_list_layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showChoose1(callnumber, callname);
					mUserLeadlLayout.setVisibility(View.GONE);
					// Returning true consumes the long press so the tap listener on the same
					// layout does not also fire.
					return true;
				}
			});
			
			return convertView;
		}

		private class ViewHolder {

			LinearLayout prog_list_layout;
			LinearLayout prog_more_layout;
			
			ImageView icon;
			ImageView button;
			TextView title;
			TextView content;
			TextView content_local;
			TextView infotext;
			ImageView infoicon;
		}

		
		
		/**
		 * The extras carry no record data, only the list position and a false CONTACTDETAILS flag,
		 * so the position must still point at the same group when the details page reads it.
		 */
		public void showChoose(int position){
			Intent mIntent = new Intent(mcontxt, KcContactDetailsActivity.class);
			mIntent.putExtra("POSITION", position);
			mIntent.putExtra("CONTACTDETAILS", false);
			mcontxt.startActivity(mIntent);//进入到联系人详细信息页面中	
		}
		
		public void showChoose1(final String number, final String Name) {
			

			// Item order fixes the which values tested below: 0 calls, anything else deletes.
			final String[] items = { "呼叫联系人" ,"删除该记录"};
			new AlertDialog.Builder(mcontxt)
			.setIcon(android.R.drawable.sym_action_call)
			.setTitle(Name)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0){
						MobclickAgent.onEvent(mcontxt, "dhLongClickDialClick");	
						// A null number, from a group without a first record, makes calling a
						// no-op.
						if (number != null) {		
							// 找到长按的那条记录再呼叫
							for (KcCallLogListItem callLogListItem : KcCoreService.callLogViewList) {
								// Only each group's first record is compared, and the loop stops
								// at the first match, so the call uses the name and location of
								// the earliest matching group.
								KcCallLogItem callLogItem = callLogListItem.getFirst();
								if (callLogItem != null && number.equals(callLogItem.callNumber)) {
									String callname = callLogItem.callName;
									String callnumber = callLogItem.callNumber;	
									String localName = callLogListItem.getLocalName();
									KcCommStaticFunction.callNumber(callname, callnumber, localName, mcontxt);
									break;
								}
							}
							
						}
					}else{
						// Deletion is keyed by the number alone, passed to
						// KcCoreService.delCallLog.
						MobclickAgent.onEvent(mcontxt, "diLongClickDeleteClick");	
						KcCoreService.delCallLog(mcontxt,number);
					}
					
				}
			})
			
			.create().show();
			
			
		}
	}
