/*
 * Hosts two contact lists on one screen as embedded child activities: the full list and the
 * frequent-contacts list, each placed in its own FrameLayout through the LocalActivityManager and
 * switched by toggling visibility. onCreate wires the two tab labels, loads the full list at once,
 * and registers a receiver that shows the first queued tip from Resource.tips_List and has
 * mBaseHandler drop it three seconds later. Tab clicks also call
 * KcContactsListActivity.onCotactsTabsListener, so that activity's number keypad state follows the
 * selected tab. The back key and the exit menu item both post counts and then close the whole
 * application.
 */
package com.melrilio.oem.contacts;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.Resource;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.recommend.KcContactsSelectMainActivity;
import com.melrilio.oem.service.KcBakContactActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcContactsCollectionActivity extends ActivityGroup{
	/**
	 * Points at this activity so the anonymous listeners below can use it as their Context.
	 */
	private Context mContext=this;
	private String  TAG="KcContactsCollectionActivity";
	private FrameLayout mContactsFramlayout = null; // 联系人布局
	private FrameLayout mOftenContactsFramlayout = null;//常用联系人
	private TextView mOftenContactTextView;//常用联系人Tab
	private TextView mAllContactTextView;//全部联系人Tab
	/**
	 * Message code used by initTipsLayout and mBaseHandler; the char widens to int when compared
	 * with msg.what.
	 */
	private static final char MSG_CloseTips = 1001;
	private LinearLayout addContactlayout;//添加联系人按钮
	private LinearLayout tabBakContactsLayout;//添加备份联系人按钮
	protected LinearLayout small_title;
	protected LinearLayout contactuserLeader;
	protected TextView contactTipsContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_contacts_collection_tabhost );
		mContactsFramlayout = (FrameLayout)findViewById(R.id.contacts_body_framlayout);
		mOftenContactsFramlayout = (FrameLayout)findViewById(R.id.often_contacts_body_framlayout);
		mAllContactTextView = (TextView) findViewById(R.id.contacts_coll_alltab);
		mOftenContactTextView=(TextView) findViewById(R.id.contacts_coll_latesttab);
		addContactlayout=(LinearLayout) findViewById(R.id.btn_nav_right_add);
		tabBakContactsLayout=(LinearLayout) findViewById(R.id.btn_nav_left_bak);
		setupAllContactsTab();
		setupLatestContactsTab();
		// Fills mContactsFramlayout before any click, so the first tap on the full-list tab finds
		// a child and only swaps visibility instead of starting the list again.
		defaultTabSelected();//默认加载
		
		addContactlayout.setOnClickListener(addContactListener);
		tabBakContactsLayout.setOnClickListener(bakContactListener);
		initTitleNavBar();
		IntentFilter fileFilter = new IntentFilter();
		fileFilter.addAction("com.melrilio.updatetipscontent");
		// Every broadcast with this action reruns initTipsLayout, which needs the views that
		// initTitleNavBar looks up.
		registerReceiver(closeuserLeader, fileFilter);
		KcApplication.getInstance().addActivity(this);
	}
	
	
	/**
	 * 初始化提示栏控件
	 */
	protected void initTitleNavBar() {
		// These views must exist before the first broadcast arrives, because initTipsLayout writes
		// to them without a null check.
		small_title = (LinearLayout) findViewById(R.id.contacts_small_title);
		contactuserLeader = (LinearLayout) findViewById(R.id.contacttips_userleadllayout);
		contactTipsContent = (TextView) findViewById(R.id.contacttips_ChargetipsContent);
		
	}

	/**
	 * Runs on the main thread, so the delayed close in initTipsLayout can safely change views; any
	 * exception while closing is printed and ignored.
	 */
	Handler mBaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CloseTips:
				try {
					contactuserLeader.setVisibility(View.GONE);
					small_title.setVisibility(View.VISIBLE);
					// Removes the tip that was just shown, so the next broadcast shows the next
					// one; an empty or null list is skipped.
					if(Resource.tips_List != null && Resource.tips_List.size() > 0)
					{
						Resource.tips_List.remove(Resource.tips_List.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * 接收 更新的tips内容
	 */
	BroadcastReceiver closeuserLeader=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			initTipsLayout();
		}
		
	};
	
	/**
	 * Precondition: Resource.tips_List is not null. With two queued tips, the first broadcast
	 * shows tip 1 and three seconds later removes it; a second broadcast then shows tip 2.
	 */
	public void initTipsLayout() {

		if (Resource.tips_List.size() > 0) {
			contactTipsContent.setText(Resource.tips_List.get(0).toString());
			contactuserLeader.setVisibility(View.VISIBLE);
		} else {
			contactuserLeader.setVisibility(View.GONE);
		}
		// Posted even when the list is empty, so the handler still hides the tip bar and removes
		// nothing.
		mBaseHandler.sendEmptyMessageDelayed(MSG_CloseTips, 3000);
	}

	/**
	 * 显示全部通讯录
	 */
	private void setupAllContactsTab() {
		
		mAllContactTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "egAllContactClick");
				KcContactsListActivity.onCotactsTabsListener(true);
				onContactsTabSelected(0);
				CustomLog.i(TAG, "container.getChildCount()="+mContactsFramlayout.getChildCount());
				// A child means the list activity has already been embedded, so only visibility
				// changes, and the list keeps its scroll position and state.
				if (mContactsFramlayout.getChildCount() > 0 ) {//如果顺序和mOftenContactsFramlayout有改变 这里也要做改变
					
					mContactsFramlayout.setVisibility(View.VISIBLE);
					mOftenContactsFramlayout.setVisibility(View.GONE);
					
				} else { 
					mContactsFramlayout.setVisibility(View.VISIBLE);
					mOftenContactsFramlayout.setVisibility(View.GONE);
					mContactsFramlayout.removeAllViews();
					// startActivity returns the child's Window; its decor view is what gets
					// embedded in the frame.
					mContactsFramlayout.addView(getLocalActivityManager().startActivity("Module3",
							new Intent(KcContactsCollectionActivity.this, KcContactsListActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
				}
			}
		});
	}
	/**
	 * 显示全部Contacts
	 */
	public void defaultTabSelected(){
		onContactsTabSelected(0);
		mContactsFramlayout.removeAllViews();
		mContactsFramlayout.addView(getLocalActivityManager().startActivity("Module1",
				new Intent(KcContactsCollectionActivity.this, KcContactsListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}
	
	/**
	 * 根据选中的Tab，设置Tab的页面样式
	 * @param position TAB标识
	 */
	public void onContactsTabSelected(int position){
		// Position 0 marks the full-list tab as pressed and position 1 the frequent tab; any other
		// value leaves both backgrounds unchanged.
		switch(position){
			case 0 :
				mAllContactTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.kc_contacts_press));
				mOftenContactTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.kc_contacts_normal));
				break;
			case 1 :
				mOftenContactTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.kc_contacts_press));
				mAllContactTextView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.kc_contacts_normal));
				break;
		}
	}
	
	/**
	 * 显示常用联系人
	 */
	private void setupLatestContactsTab() {
		
		mOftenContactTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "ehUsedContactClick");
				KcContactsListActivity.onCotactsTabsListener(false);
				onContactsTabSelected(1);
				CustomLog.i(TAG, "container1.getChildCount()="+mOftenContactsFramlayout.getChildCount());
				// Same rule as the full-list tab: the frequent list is started only on the first
				// visit and only shown on later visits.
				if (mOftenContactsFramlayout.getChildCount() > 0) {
					mOftenContactsFramlayout.setVisibility(View.VISIBLE);
					mContactsFramlayout.setVisibility(View.GONE);
					
				} else {
					mOftenContactsFramlayout.setVisibility(View.VISIBLE);
					mContactsFramlayout.setVisibility(View.GONE);
					mOftenContactsFramlayout.removeAllViews();
					mOftenContactsFramlayout.addView(getLocalActivityManager().startActivity("Module3",
								new Intent(KcContactsCollectionActivity.this, KcOftenContactsActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
				}
			}
		});
	}
	
	
	/**
	 * Menu item ids, counted up from Menu.FIRST so they start at the platform's first user id.
	 */
	protected static final int MODIFY_REMOVE = Menu.FIRST;
	protected static final int MODIFY_ADD = Menu.FIRST + 1;
	protected static final int MODIFY_EXIT= Menu.FIRST + 2;
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared; clearing it first keeps the three items
		// from being added again on every open.
		menu.clear();
		menu.add(Menu.NONE, MODIFY_REMOVE, Menu.NONE, "批量删除").setIcon(R.drawable.menu_delete);
		menu.add(Menu.NONE, MODIFY_ADD, Menu.NONE, "新建联系人").setIcon(R.drawable.menu_addcontact);
		menu.add(Menu.NONE, MODIFY_EXIT, Menu.NONE, "退出").setIcon(R.drawable.menu_exit);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MODIFY_REMOVE:
				Intent inte = new Intent();
				inte.setClass(this, KcContactsSelectMainActivity.class);
				// The flag tells the selection screen to open in batch-delete mode.
				inte.putExtra("BATCHREMOVE", true);
				startActivity(inte);
				break;
			case MODIFY_ADD:
				KcUtil.addContact(mContext,"");
				break;
			case MODIFY_EXIT:
				new CustomDialog.Builder(mContext).setTitle(R.string.exit_alter)
					.setMessage("您确定要退出"+ DfineAction.product+"网络电话吗？")
					.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
								// Counts are posted before exit so they are sent while the
								// application is still running.
								KcUtil.PostCountAction(mContext);
								KcApplication.getInstance().exit();
							}
				   }).setNegativeButton(R.string.cancel, null).create().show();
				break;
		}
		// Every item falls through to the superclass, so its result is what gets returned.
		return super.onOptionsItemSelected(item);
	}
	
	public View.OnClickListener addContactListener = new View.OnClickListener() {
        @Override  
        public void onClick(View v) {
        	KcUtil.addContact(mContext,"");
        }  
    };
    
    public View.OnClickListener bakContactListener = new View.OnClickListener() {
        @Override  
        public void onClick(View v) {
        	Intent intent = new Intent(mContext, KcBakContactActivity.class);
        	mContext.startActivity(intent);
        }  
    };
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns true, so the default finish never runs; the whole
		// application exits instead.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
			 return true;
			 }	
		 else {
			return super.onKeyDown(keyCode, event);
		}
	
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(closeuserLeader);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes to the front, records action code 1051 with the current time
		// in whole seconds.
		Resource.appendJsonAction(1051, (System.currentTimeMillis()/1000));
	}
	
}
