/*
 * Shows a recharge screen with one highlighted recommended package on top and a list of other
 * packages below. Both come from a JSON array cached in user config, with built-in packages used
 * when it yields nothing. initRegInfoData must run before init, because init reads recData and
 * gives allData to the adapter. initRechargeTipsLayout then shows an optional tips banner and
 * starts an endless three-frame speaker animation driven by mBaseHandler messages. Every package
 * tap goes through packageClickListener, which checks network and login before opening
 * KcRechargePayTypes with the package fields as extras.
 */
package com.melrilio.oem.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.ChargePackageItem;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONArray;
import org.json.JSONObject;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.service.KcSearchBalanceActivity;
import com.velrilin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 充值中心
 */
public class KcRechargeMain extends KcBaseActivity {
	private Context mContext = this;
	private ScrollView chargeScrollview;
	private RelativeLayout chargePackageRecommendLy;// 推荐包
	private TextView chargeMoneyTv, chargeppackageNameTv;
	private ListView mChargePackageListview = null;
	private RechargeAdapter adapter = null;
	/**
	 * Package shown in the top slot; initRegInfoData always leaves it non-null because a built-in
	 * package replaces a missing one.
	 */
	private ChargePackageItem recData = null;
	/**
	 * The same list object is handed to RechargeAdapter, not a copy, so changes here show up in
	 * the list after a refresh.
	 */
	private ArrayList<ChargePackageItem> allData = null;

	private ImageView mUserleadlImg;
	/**
	 * Message codes for handleBaseMessage; each speaker message schedules the next one, so the
	 * three frames repeat forever.
	 */
	private final static char MSG_Speaker_1 = 100;
	private final static char MSG_Speaker_2 = 101;
	private final static char MSG_Speaker_3 = 102;

	private LinearLayout mUserLeadlLayout, mUserleadl_id;
	/**
	 * Delayed message that hides only the inner tips layout; it does not save the dismissed flag.
	 */
	private final static char MSG_CloseTips = 103;
	private TextView ChargetipsContentTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.kc_charge_main);

		initTitleNavBar();
		showRightNavaBtn();
		// mRightIcon only exists after initTitleNavBar and showRightNavaBtn, so these calls must
		// come first; the button opens the balance query in HandleRightNavBtn.
		mRightIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.title_setting_querymoney));
		mTitleTextView.setText("充值中心");

		// Order matters: init dereferences recData and hands allData to the adapter, and both are
		// filled here.
		initRegInfoData();
		init();
		initRechargeTipsLayout();
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void HandleRightNavBtn() {
		// The network is checked before login, so with no connection only a toast appears and no
		// login prompt is shown.
		if (KcNetWorkTools.isNetworkAvailable(mContext)) {
			if (isLogin(R.string.seach_balance_login_prompt)) {
				Intent intent = new Intent(mContext,
						KcSearchBalanceActivity.class);
				startActivity(intent);
			}
		} else {
			mToast.show(getResources()
					.getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
		}
	};

	private void initRegInfoData() {
		allData = new ArrayList<ChargePackageItem>();
		// A stored string that does not parse as a JSON array is caught below; any items added
		// before a failing element stay in allData.
		String regInfo = KcUserConfig.getDataString(mContext,
				"RechargeNewGoodsInfo");
		try {
			JSONArray jsonArray = new JSONArray(regInfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = (JSONObject) jsonArray.get(i);
				String recommend_flag = jobj.getString("recommend_flag");
				// Items whose flag is not "y" go to the list; an item flagged "y" becomes recData,
				// and a later "y" item replaces an earlier one.
				if (jobj == null || !"y".equals(recommend_flag)) {
					ChargePackageItem tempData = new ChargePackageItem(jobj
							.getInt("sort_id"), jobj.getString("bid"), jobj
							.getString("goods_id"), recommend_flag, jobj
							.getString("name"), jobj.getString("des"), jobj
							.getString("price"), jobj.getString("buy_limit"),
							jobj.getString("goods_type"), jobj
									.getString("total_flag"));
					allData.add(tempData);
				} else {
					recData = new ChargePackageItem(jobj.getInt("sort_id"),
							jobj.getString("bid"), jobj.getString("goods_id"),
							recommend_flag, jobj.getString("name"), jobj
									.getString("des"), jobj.getString("price"),
							jobj.getString("buy_limit"), jobj
									.getString("goods_type"), jobj
									.getString("total_flag"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Price strings are in hundredths of a display unit, so "10000" is shown as 100 by init.
		if (recData == null) {
			recData = new ChargePackageItem(0, "uu", "152", "n", "充100元话费", "",
					"10000", "0", "money", "y");
		}
		// allData is never null here, so this branch runs only when no list item was parsed; the
		// built-in items all have sort_id 0 and are left unsorted.
		if (allData == null || allData.size() == 0) {
			String[][] arr = { { "kc", "102", "n", "充30元话费", "", "3000", "0",
					"money", "y", }, { "kc", "103", "n", "充50元话费", "", "5000",
					"0", "money", "y", }, { "kc", "105", "n", "充200元话费", "",
					"20000", "0", "money", "y", }, { "kc", "106", "n",
					"充300元话费", "", "30000", "0", "money", "y", },
					{ "kc", "107", "n", "充500元话费", "", "50000", "0", "money",
							"y", } };
			for (int i = 0; i < arr.length; i++) {
				allData.add(new ChargePackageItem(0, arr[i][0], arr[i][1],
						arr[i][2], arr[i][3], arr[i][4], arr[i][5], arr[i][6],
						arr[i][7], arr[i][8]));
			}
		} else {
			// 按sort_id降序排列
			// 使用Collections.sort方法,传入一个比较器
			Collections.sort(allData, new Comparator<ChargePackageItem>() {
				@Override
				public int compare(ChargePackageItem date1, ChargePackageItem date2) {
					// Sorts by descending sort_id: for sort_ids 5 and 2, compare returns 2 - 5 =
					// -3, so 5 comes first.
					return date2.getSort_id() - date1.getSort_id();
				}
			});
		}

	}

	private void init() {
		chargeScrollview = (ScrollView) findViewById(R.id.charge_scrollview_id);
		chargePackageRecommendLy = (RelativeLayout) findViewById(R.id.charge_package_recommend);
		chargeMoneyTv = (TextView) findViewById(R.id.charge_money_tv);
		// The price must be an integer string, or parseInt throws. "3000" divides evenly and shows
		// "30"; "1250" is not a multiple of 100 and goes through float to show "12.5".
		int price = Integer.parseInt(recData.getPrice());
		if (price % 100 == 0) {
			chargeMoneyTv.setText("" + price / 100);
		} else {
			float temp = Float.parseFloat(recData.getPrice()) / 100;
			chargeMoneyTv.setText("" + temp);
		}
		chargeppackageNameTv = (TextView) findViewById(R.id.charge_package_name_tv);
		String payInfo = KcUtil.getPayInfo(mContext);

		// The cached pay info replaces the name only for a package flagged "y"; the built-in
		// fallback is flagged "n", so its own name is always shown.
		if(recData.getRecommend_flag().equals("y")&&payInfo!=null&&payInfo.length()>0){
			chargeppackageNameTv.setText(payInfo);
		}else{

		chargeppackageNameTv.setText(recData.getName());
		}
		chargePackageRecommendLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				packageClickListener(recData);
			}
		});

		mChargePackageListview = (ListView) findViewById(R.id.charge_package_listview);

		adapter = new RechargeAdapter(mContext);
		adapter.setData(allData);
		mChargePackageListview.setAdapter(adapter);
		KcCommStaticFunction
				.setListViewHeightBasedOnChildren(mChargePackageListview);
	}

	private void initRechargeTipsLayout() {
		mUserleadlImg = (ImageView) findViewById(R.id.recharge_userleadl_img);
		mUserleadl_id = (LinearLayout) findViewById(R.id.recharge_userleadl_id);
		mUserLeadlLayout = (LinearLayout) findViewById(R.id.recharge_userleadllayout);
		ChargetipsContentTv = (TextView) findViewById(R.id.ChargetipsContent);
		String tipsStr = KcUserConfig.getDataString(mContext,
				"jkey_rechargetips");
		// An empty or one-character tips string hides both the banner and the inner layout.
		if (tipsStr.length() > 1) {
			ChargetipsContentTv.setText(tipsStr);
			mUserleadl_id.setVisibility(View.VISIBLE);
			// recharge_tip becomes true once the user dismisses the inner layout, and from then on
			// it starts hidden.
			if (KcUserConfig.getDataBoolean(mContext,
					"recharge_tip", false)) {
				mUserLeadlLayout.setVisibility(View.GONE);
			} else {
				mUserLeadlLayout.setVisibility(View.VISIBLE);
			}
			// Hides the inner layout after 5000 ms without saving the flag, so it shows again next
			// time.
			mBaseHandler.sendEmptyMessageDelayed(MSG_CloseTips, 5000);
		} else {
			mUserleadl_id.setVisibility(View.GONE);
			mUserLeadlLayout.setVisibility(View.GONE);
		}
		// Starts the animation whether or not the banner is visible: speaker_2, then 3, then 1,
		// then 2 again, every 500 ms.
		mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_2, 500);
		mUserleadl_id.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Tapping the banner toggles the inner layout. Hiding it saves the dismissed flag,
				// but showing it again never clears that flag.
				if (mUserLeadlLayout.getVisibility() == View.VISIBLE) {
					mUserLeadlLayout.setVisibility(View.GONE);
					KcUserConfig.setData(mContext,
							"recharge_tip", true);
				} else {
					mUserLeadlLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mUserLeadlLayout.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) {
				mUserLeadlLayout.setVisibility(View.GONE);
				KcUserConfig.setData(mContext,
						"recharge_tip", true);
			}
		});
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// The base class handles the message first, so its own message codes keep working.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_Speaker_1:
			mUserleadlImg.setImageResource(R.drawable.speaker_1);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_2, 500);
			break;
		case MSG_Speaker_2:
			mUserleadlImg.setImageResource(R.drawable.speaker_2);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_3, 500);
			break;
		case MSG_Speaker_3:
			mUserleadlImg.setImageResource(R.drawable.speaker_3);
			mBaseHandler.sendEmptyMessageDelayed(MSG_Speaker_1, 500);
			break;
		case MSG_CloseTips:
			mUserLeadlLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back does not just close this screen: it calls KcUtil.PostCountAction, exits the whole
		// application, and consumes the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KcUtil.PostCountAction(mContext);
			KcApplication.getInstance().exit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns to the top every time the screen comes back into view.
		chargeScrollview.smoothScrollTo(0, 0);
		// Records an action entry stamped with the current time in whole seconds.
		Resource.appendJsonAction(1061,
				System.currentTimeMillis() / 1000);
		CustomLog.i("recharge", "" + Resource.allJsonArrayObject);
	}

	private void packageClickListener(ChargePackageItem item) {
		// Any package tap also closes the tips layout, even if the tap then stops at the network
		// or login check.
		if (mUserLeadlLayout.getVisibility() == View.VISIBLE) {
			mUserLeadlLayout.setVisibility(View.GONE);
		}
		if (KcNetWorkTools.isNetworkAvailable(mContext)) {
			if (isLogin(R.string.rechange_login)) {
				// These extra keys are the interface to KcRechargePayTypes; the price goes across
				// as the raw string in hundredths.
				Intent intent = new Intent();
				intent.putExtra("brandid", item.getBid());
				intent.putExtra("goodsid", item.getGoods_id());
				intent.putExtra("price", item.getPrice());
				intent.putExtra("mPakDesc", item.getName());
				intent.putExtra("mPromotion", item.getDes());
				intent.setClass(mContext, KcRechargePayTypes.class);
				mContext.startActivity(intent);
			}

		} else {
			mToast.show(getResources()
					.getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first stops the exit item from being added again each time the menu is
		// prepared.
		menu.clear();
		menu.add(Menu.NONE, Menu.FIRST, 0, "退出").setIcon(R.drawable.menu_exit);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Only the positive button exits; the null cancel listener just dismisses the dialog.
			new CustomDialog.Builder(mContext)
					.setTitle(R.string.exit_alter)
					.setMessage(
							"您确定要退出" + DfineAction.product + "网络电话吗？")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									KcUtil.PostCountAction(mContext);
									KcApplication.getInstance().exit();
								}
							})
					.setNegativeButton(R.string.cancel, null).create().show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the shared allData list directly, and every row tap goes back to the activity's
	 * packageClickListener.
	 */
	private class RechargeAdapter extends BaseAdapter {
		private ArrayList<ChargePackageItem> data = null;
		private LayoutInflater mInflater;

		/**
		 * 构造方法
		 */
		public RechargeAdapter(Context ctx) {
			super();
			mInflater = LayoutInflater.from(ctx);
		}

		public void setData(ArrayList<ChargePackageItem> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.kc_charge_package_item, null);
				holder.chargeListItemLy = (RelativeLayout) convertView
						.findViewById(R.id.charge_list_item_ly);
				holder.chargeMoneyTvItem = (TextView) convertView
						.findViewById(R.id.charge_money_tv_item);
				holder.chargePackageNameTvItem = (TextView) convertView
						.findViewById(R.id.charge_package_name_tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The background follows the row's place in the list: a single row gets its own shape;
			// with three rows, row 0 gets top, row 1 middle and row 2 under.
			if (position == 0) {
				if (getCount() == 1) {
					holder.chargeListItemLy
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.contact_details_number_bg));
				} else {
					holder.chargeListItemLy.setBackgroundDrawable(mContext
							.getResources().getDrawable(R.drawable.kc_bg_top));
				}
			} else if (position == getCount() - 1) {
				holder.chargeListItemLy.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.kc_bg_under));
			} else {
				holder.chargeListItemLy.setBackgroundDrawable(mContext
						.getResources().getDrawable(R.drawable.kc_bg_middle));
			}

			// The tap listener is set again on every call because rows are recycled; each one must
			// capture the item for its current position.
			final ChargePackageItem item = data.get(position);
			int price = Integer.parseInt(item.getPrice());
			
			
			// Uses the same hundredths-to-display conversion as the top package in init.
			if (price % 100 == 0) {
				holder.chargeMoneyTvItem.setText("" + price / 100);
			} else {
				float temp = Float.parseFloat(item.getPrice()) / 100;
				holder.chargeMoneyTvItem.setText("" + temp);
			}
			holder.chargePackageNameTvItem.setText(item.getName());
			holder.chargeListItemLy.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
					packageClickListener(item);
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached in each row view's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private RelativeLayout chargeListItemLy;
		private TextView chargeMoneyTvItem, chargePackageNameTvItem;
	}

}
