/*
 * Backs a message list straight from the shared static KcCoreService.noticeViewList, reading size
 * and items live. Each row shows the message title and hides the left icon for type "1" messages.
 * Tapping the detail area or the title area opens KcNoticeContentActivity with the message's link,
 * body, id, button text and link type. Type "0" messages are first passed to updateNotice and
 * StartfeedBack, and a long press on the title offers deletion by message id.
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

import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNoticeItem;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.service.KcNoticeContentActivity;
import com.velrilin.R;

public class KcNoticeMsgAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private Context mcontxt = null;
		
		public KcNoticeMsgAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mcontxt = context;
		}
		
		public KcNoticeMsgAdapter(Context context,Handler tHandler) {
			mInflater = LayoutInflater.from(context);
			mcontxt = context;
		}
		
		@Override
		public int getCount() {
			return KcCoreService.noticeViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return KcCoreService.noticeViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			//获取每项数据
			final KcNoticeItem noticeItem = KcCoreService.noticeViewList.get(position);
			final String msgid;
		
			ViewHolder holder;
			
			// The holder is attached by setTag near the end of getView, not inside this branch,
			// and a recycled row reads it back in the else branch.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.kc_message_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				holder = new ViewHolder();  
				
				holder.layout_enter_detail = (LinearLayout) convertView.findViewById(R.id.layout_enter_detail);	
				holder.licon = (ImageView) convertView.findViewById(R.id.message_img_left);
				holder.title = (TextView) convertView.findViewById(R.id.message_title_textview);
				holder.message_title_layout = (LinearLayout) convertView.findViewById(R.id.message_title_layout);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			//消息类型为1时隐藏左侧图标
			if (noticeItem.messagetype.equals("1")){
				// INVISIBLE rather than GONE keeps the icon's layout space.
				holder.licon.setVisibility(View.INVISIBLE);
			}else{
				holder.licon.setVisibility(View.VISIBLE);
			}	
			msgid = noticeItem.messageid;
			
			holder.title.setText(noticeItem.messagetitle);
			
			//点击进入详情界面
			holder.layout_enter_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goNoticeContentActivity(noticeItem);	
					
				}
			});
			
			// The title area opens the same screen as the detail area, so both hit areas lead to
			// one place.
			holder.message_title_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					goNoticeContentActivity(noticeItem);	
					
				}
			});
			
			//长按删除
			holder.message_title_layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChoose1(msgid);
					// Returning true consumes the press so the title's click listener does not
					// also open the message.
					return true;
				}
			});
			
			// Runs on every bind; for a recycled row it stores the same holder object again.
			convertView.setTag(holder);
			
			
			return convertView;
		}

		private class ViewHolder {
			LinearLayout layout_enter_detail;
			ImageView licon;
			TextView title;
			LinearLayout message_title_layout; 
		}
		
		
		/**
		 * Type "0" messages pass notice_id to updateNotice and messageid to StartfeedBack before
		 * navigating; every other type only navigates.
		 */
		public void goNoticeContentActivity(final KcNoticeItem noticeItem){
			
			if (noticeItem.messagetype.equals("0")){
				KcCoreService.updateNotice(mcontxt,noticeItem.notice_id);
				KcUtil.StartfeedBack(mcontxt, noticeItem.messageid,"");
			}
			
			Intent intent = new Intent(mcontxt, KcNoticeContentActivity.class);

			intent.putExtra("messagelink", noticeItem.messagelink);
			intent.putExtra("messagebody", noticeItem.messagebody);	
			// The message id travels under the push_id key.
			intent.putExtra("push_id", noticeItem.messageid);	
			intent.putExtra("messagebuttontext", noticeItem.messagebuttontext);	
			intent.putExtra("messagelinktype", noticeItem.messagelinktype);
			mcontxt.startActivity(intent);
		}
		
		/**
		 * The single item sits at index 0, the only case handled; deletion is keyed by messageid.
		 */
		public void showChoose1(final String msgid) {
			final String[] items = {"删除该记录" };
			new AlertDialog.Builder(mcontxt)
			.setTitle("消息选择")
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {	
						KcCoreService.delNotice(mcontxt,msgid);
					}
				}
			}).create().show();
		}
		
		
		
	}
