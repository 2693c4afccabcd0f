/*
 * Lets a user recharge an account with a prepaid card. It reads a card number and a password,
 * inserts grouping spaces while they are typed and checks their lengths against the card kind. It
 * then sends an order through KcCoreService and turns the broadcast reply into a handler message
 * that shows a dialog. After a successful submit it saves card, password and order id in parallel
 * pipe-joined strings in Resource and in preferences. A minute later it queries the order status,
 * and the trace reply sorts each pending order into success, still-pending (legacy) or failure
 * records. Control runs onCreate → init → inputNumber, then click → recharge → handleKcBroadcast →
 * handleBaseMessage, and the background query → getOrderResult → QueryOrderIdRequest →
 * handleKcBroadcast_toTraceOrder.
 */
package com.melrilio.oem.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.quadalor.msg.KcLocalPush;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.velrilin.R;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Relies on the base activity for mBaseHandler, mToast, mContext, the progress dialog and the two
 * broadcast receivers it re-registers before each request.
 */
public class KcRechargeAll extends KcBaseActivity {

	private static final String TAG = "KcRechargeAll";

	private EditText mCardNumberEditText;
	private TextView mUserId;
	private TextView mTextView_cardNum;//充值卡后面提示框
	private TextView mTextView_pwdNum;//充值卡密码后面提示框

	private EditText mCardPwdEditText;



	private TextView mChargeInfo;

	private TextView mChargeSeparator2;

	private TextView mTextView_morepackage;

	private Button mComfirmRebind;

	//最近一次发起充值的时间
	private Long startTime;

	/**
	 * These are the message.what values switched on in handleBaseMessage; the failure id is 0.
	 */
	private final int MSG_ID_Recharge_Succeed_Message = 1;
	private final int MSG_ID_Recharge_Fail_Message = 0;

	/**
	 * These defaults are replaced in onCreate by the launching Intent's extras, and become null
	 * when an extra is absent.
	 */
	private String goodsid = "", mPakDesc = "", mPromotion = "",mPayTypeDesc = "";

	private String mPayType = "";

	/**
	 * Selects the card kind: "701", "702" or "703". Digit counters, space positions and accepted
	 * lengths all branch on it.
	 */
	private String mPayKind = "701";

	private String mAcount = "";


	/**
	 * Hold the last submitted card number and password with spaces removed; handleKcBroadcast
	 * appends them to the pending lists when the order succeeds.
	 */
	private String gCardno = "", gCardpwd = "";
	/**
	 * Text lengths at which a space is appended, giving 4-character groups: typing "1234" (length
	 * 4) becomes "1234 ", then four more characters reach length 9 and add the next space.
	 */
	public int[] cardCharSequence={4,9,14,19};
	/**
	 * Replaced in init with positions that depend on the card kind.
	 */
	public int[] pwdCharSequence={4,9,14,19,24};
	/** 提示信息*/
	private String msgString = "";


	/**
	 * Intent extras are read before init() because init branches on mPayKind and shows mPakDesc.
	 * inputNumber() must follow init(), since it attaches watchers to the EditTexts that init
	 * looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kc_charge);
		initTitleNavBar();
		showLeftNavaBtn();
		Intent intent = getIntent();
		goodsid = intent.getStringExtra("goodsid");

		mPakDesc = intent.getStringExtra("mPakDesc");
		mPayTypeDesc = intent.getStringExtra("mPayTypeDesc");
		mPayType = intent.getStringExtra("mPayType");
		mPayKind = intent.getStringExtra("mPayKind");
		mPromotion=intent.getStringExtra("mPromotion");

		mTitleTextView.setText(mPayTypeDesc);
		init();
		inputNumber();
		KcApplication.getInstance().addActivity(this);
	}

	   /**
		 *  充值流程
		 *  输入充值卡序列号和充值卡密码
		 * */
	   public  void inputNumber(){
		    // Each keystroke updates the digit counter and inserts grouping spaces into the card
		    // number.
		    mCardNumberEditText.addTextChangedListener(new TextWatcher() {
				// Remembers the length after the last edit, so spaces are added only while text
				// grows. Deleting back over a space therefore does not immediately re-insert it.
				private int prevLength = 0;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
			    	// Spaces are stripped so the counter shows only the characters typed, for
			    	// example "1234 5" counts as 5.
			    	String textNum = mCardNumberEditText.getText().toString().replaceAll(" ","");
					if(mPayKind.equals("701")){

						mTextView_cardNum.setText("(" + textNum.length() + ")");
					}else if(mPayKind.equals("702")){	//15位
						mTextView_cardNum.setText(Html.fromHtml("("+ "<font color='#FF8237'>"+ textNum.length() + "</font>"+ "/15" +")"));

					}else if(mPayKind.equals("703")){	//19位

						mTextView_cardNum.setText(Html.fromHtml("("+ "<font color='#FF8237'>"+ textNum.length() + "</font>"+ "/19" +")"));
					}
					if (prevLength <= mCardNumberEditText.getText().length()) {
						CustomLog.i(TAG, "dxCharSequence.length()="+cardCharSequence.length);
						// setText would fire afterTextChanged again on this same watcher, so it is
						// detached during the edit and re-attached at the end.
						mCardNumberEditText.removeTextChangedListener(this);
						for (int i = 0; i < cardCharSequence.length; i++) {
							if (mCardNumberEditText.getText().length() == cardCharSequence[i]){

								// Rewrites the field with a trailing space; the next line moves
								// the cursor to the end so typing continues after the space.
								mCardNumberEditText.setText(s + " ");
								mCardNumberEditText.setSelection(mCardNumberEditText.length());
								CustomLog.i(TAG, "mCardNumberEditText()="+mCardNumberEditText.length());
							}
						}
						// The length is recorded after any inserted space, so the next comparison
						// starts from the spaced text.
						prevLength = mCardNumberEditText.getText().length();
						mCardNumberEditText.addTextChangedListener(this);
					} else {
						// When text shrank, only the length is recorded and no space is added.
						prevLength = mCardNumberEditText.getText().length();
				}
				}
			});

			// Mirrors the card watcher for the password field, using pwdCharSequence as set by
			// init.
			mCardPwdEditText.addTextChangedListener(new TextWatcher() {
				private int prevLength = 0;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
			    	String textPwd = mCardPwdEditText.getText().toString().replaceAll(" ","");
					if(mPayKind.equals("701")){

						mTextView_pwdNum.setText("(" + textPwd.length() + ")");
					}else if(mPayKind.equals("702")){	//19位

						mTextView_pwdNum.setText(Html.fromHtml("("+ "<font color='#FF8237'>"+ textPwd.length() + "</font>"+ "/19" +")"));
					}else if(mPayKind.equals("703")){	//18位

						mTextView_pwdNum.setText(Html.fromHtml("("+ "<font color='#FF8237'>"+ textPwd.length() + "</font>"+ "/18" +")"));
					}

					// For kind 701 the positions {2,7,12,17,22} make a 2-character first group:
					// "12" becomes "12 ", then four more characters reach length 7.
					if (prevLength <= mCardPwdEditText.getText().length()) {
						CustomLog.i(TAG, "dxCharSequence.length()="+pwdCharSequence.length);
						mCardPwdEditText.removeTextChangedListener(this);
						for (int i = 0; i < pwdCharSequence.length; i++) {
							if (mCardPwdEditText.getText().length() == pwdCharSequence[i]){

								mCardPwdEditText.setText(s + " ");
								mCardPwdEditText.setSelection(mCardPwdEditText.length());
								CustomLog.i(TAG, "mCardPwdEditText()="+mCardPwdEditText.length());
							}
						}
						prevLength = mCardPwdEditText.getText().length();
						mCardPwdEditText.addTextChangedListener(this);
					} else {
						prevLength = mCardPwdEditText.getText().length();
				}
				}
			});
	}


	/**
	 * Binds the views, fills the account and package labels, and sets the initial counters and
	 * password space positions for the current card kind.
	 */
	public void init() {

		mUserId = (TextView) findViewById(R.id.user_id);
		mChargeInfo = (TextView) findViewById(R.id.charge_info);
		
		// The account shown here is also sent as the recharge account and used as the uid of the
		// status query.
		mAcount = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
		
		mUserId.setText("帐号：" + mAcount);

		mChargeInfo.setText("套餐：" + mPakDesc);

		mTextView_cardNum = (TextView) findViewById(R.id.userLength);
		mTextView_pwdNum = (TextView) findViewById(R.id.pwdLength);

		mCardNumberEditText = (EditText) findViewById(R.id.InputSerialField);
		mCardPwdEditText = (EditText) findViewById(R.id.InputPwdField);

		//动态显示充值卡号和密码长度

		if(mPayKind.equals("701")){
			// Kind 701 starts with empty counters and later shows a plain count with no expected
			// total.
			mTextView_cardNum.setText("");
			mTextView_pwdNum.setText("");
			pwdCharSequence = new int[]{2,7,12,17,22};

		}else if(mPayKind.equals("702")){
			mTextView_cardNum.setText(Html.fromHtml("("+ "<font color=#FF8237>0</font>/15)"));
			mTextView_pwdNum.setText(Html.fromHtml("("+ "<font color=#FF8237>0</font>/19)"));

			pwdCharSequence = new int[]{3,8,13,18,23};

		}else if(mPayKind.equals("703")){

			mTextView_cardNum.setText(Html.fromHtml("("+ "<font color=#FF8237>0</font>/19)"));
			mTextView_pwdNum.setText(Html.fromHtml("("+ "<font color=#FF8237>0</font>/18)"));

			pwdCharSequence = new int[]{4,9,14,19,24};

		}
		mChargeSeparator2 = (TextView) findViewById(R.id.ChargeSeparator2);

		mTextView_morepackage=(TextView) findViewById(R.id.showpackinfo);
		// A non-empty promotion text from the Intent takes priority; otherwise the shared pay info
		// from KcUtil fills the hint area.
		if(mPromotion!=null&&!"".equals(mPromotion)){
			mChargeSeparator2.setText("温馨提示:");
			mTextView_morepackage.setText(mPromotion);
		}else{
			String payInfo =KcUtil.getPayInfo(mContext);
			KcCommStaticFunction.setTextContent(mChargeSeparator2, mTextView_morepackage, payInfo, mContext);
		}

		mComfirmRebind = (Button) findViewById(R.id.DoChargeButton);
		mComfirmRebind.setOnClickListener(mComfirmRecharge);

	}

	/** 点击充值按钮*/
	private View.OnClickListener mComfirmRecharge = new View.OnClickListener() {
		// Strips spaces, checks that both fields hold at least 5 characters, then checks exact
		// lengths for the card kind. On success it shows the progress dialog and submits.
		@Override
		public void onClick(View arg0) {
			// 过滤空格
			gCardno = mCardNumberEditText.getText().toString().replaceAll(" ","");

			gCardpwd = mCardPwdEditText.getText().toString().replaceAll(" ","");

			if (gCardno==null||gCardno.length()<5) {
				mToast.show("请输入充值卡号 ", Toast.LENGTH_SHORT);
				return;
			}
			if (gCardpwd==null||gCardpwd.length() < 5) {
				mToast.show("请输入充值卡密码 ", Toast.LENGTH_SHORT);
				return;
			} else {
					// Accepted lengths are: 701, card 10, 16 or 17 and password 8, 17, 18 or 21;
					// 702, card 15 and password 19; 703, card 19 and password 18. Any other kind
					// skips these checks.
					if(mPayKind.equals("701")){
						if(gCardno.length()!=16&&gCardno.length() !=10 && gCardno.length() !=17){
							mToast.show("充值卡序列号位数不对，请输入正确的充值卡序列号！", Toast.LENGTH_SHORT);
							return;
						}
						
						if(gCardpwd.length() !=8&&gCardpwd.length() !=17&&gCardpwd.length() !=18&&gCardpwd.length() !=21){
							mToast.show("充值卡密码位数不对，请输入正确的充值卡密码！ ", Toast.LENGTH_SHORT);
							return;
						}
					

					}else if(mPayKind.equals("702")){
						if(gCardno.length() !=15){
							mToast.show("充值卡序列号位数不对，请输入正确的充值卡序列号！ ", Toast.LENGTH_SHORT);
							return;
						}
						
						if(gCardpwd.length() !=19){
							mToast.show("充值卡密码位数不对，请输入正确的充值卡密码！ ", Toast.LENGTH_SHORT);
							return;
						}
					}else if(mPayKind.equals("703")){
						if(gCardno.length() !=19){
							mToast.show("充值卡序列号位数不对，请输入正确的充值卡序列号！ ", Toast.LENGTH_SHORT);
							return;
						}
						
						if(gCardpwd.length() !=18){
							mToast.show("充值卡密码位数不对，请输入正确的充值卡密码！ ", Toast.LENGTH_SHORT);
							return;
						}
					}

					// This dialog is dismissed in handleBaseMessage, or directly in
					// handleKcBroadcast on a "-99" result.
					loadProgressDialog("正在充值,请稍候...");
					recharge();
				}

		}
	};
	
	/**
	 * 充值
	 */
	private void recharge() {
		// Kept so handleKcBroadcast can log the elapsed milliseconds once the reply arrives.
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1062, startTime / 1000);
		// Unregistering first keeps repeated submits from stacking several receivers on the same
		// action.
		unregisterKcBroadcast();//先取消广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.recharge");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);


		// The order number is the current millis followed by Math.round(random*9000+1000), a value
		// from 1000 to 10000. For example random 0.5 gives 5500, so "…5500" is appended.
		String ordersn = String.valueOf(System.currentTimeMillis())
				+ Math.round(Math.random() * 9000 + 1000);

		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		bizparams.put("account", mAcount);// 需要CHARGE的帐号
		bizparams.put("paytype", mPayType);// 支付方式
		bizparams.put("goodsid", goodsid);// 充值商品ID
		bizparams.put("ordersn", ordersn);// 充值订单号
		bizparams.put("sign", "");// 交易签名

		bizparams.put("src", "55");// 交易来源
		bizparams.put("subbank", "");// 发卡银行
		bizparams.put("cardno", gCardno); // 充值卡序列号
		bizparams.put("cardpwd", gCardpwd);// 充值卡密码
		bizparams.put("wmlflag", "n"); // 是否WML访问
		bizparams.put("syncflag", "y");// 是否同步下单
		// The reply is broadcast with action com.kc.logic.recharge, which the receiver registered
		// above listens for.
		KcCoreService.sendRequest("charge",
				"order", bizparams, "com.kc.logic.recharge", mContext);
	}
	
	/**
	 * 充值查询
	 * 
	 * @param bundle
	 */
	public void QueryOrderIdRequest(Bundle bundle) {
		unregisterKcBroadcast_toTraceOrder();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.traceorder");
		KcBroadcastReceiver_toTraceOrder = new KcBaseLibActivity.KcBroadcastReceiver_toTraceOrder();
		registerReceiver(KcBroadcastReceiver_toTraceOrder, filter);
		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);
	}
	/** 查询充值结果*/
	private void getOrderResult(){
		// Reads the pipe-joined order ids saved under "ORDERID"; URLEncoder encodes each '|' as
		// %7C.
		String getlist=KcUserConfig.getDataString(mContext, "ORDERID");
		Bundle bundle=new Bundle();
		bundle.putString("action","com.kc.logic.traceorder");
		// The sign is the MD5 of the account followed by a fixed string.
		String gSign = KcMd5.md5(mAcount+"YOUR_SIGN_SALT");
		bundle.putString("uid", mAcount);
		bundle.putString("order_list", URLEncoder.encode(getlist));
		bundle.putString("brandid", "sky");
		bundle.putString("sign",gSign);
		// Called from the worker thread started in handleKcBroadcast, so registration and
		// startService run off the UI thread.
		QueryOrderIdRequest(bundle);
	    CustomLog.i(TAG, "getOrderResult is in");
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		CustomLog.i(TAG, intent.getAction());

		String kcStr = intent.getStringExtra("msg");
		CustomLog.i(TAG, "kcStr="+kcStr);

		if (intent.getAction().equals("com.kc.logic.recharge")) {
			Message message = mBaseHandler.obtainMessage();
			Bundle bundle = new Bundle();
			CustomLog.i(TAG, "ordlist_recharge is in");

			try {
				// Logs the time between submit and reply in milliseconds.
				Resource.appendJsonAction(2063, System.currentTimeMillis()-startTime);
				JSONObject kcData = new JSONObject(kcStr);
				String kcResult = kcData.getString("result");
				if (kcResult.equals("0")) {
					((EditText) findViewById(R.id.InputSerialField))
							.setText("");
					((EditText) findViewById(R.id.InputPwdField)).setText("");
					// Sleeps 60000 ms on its own thread so the UI is not blocked, then queries the
					// status of every pending order.
					new Thread(new Runnable() {
						@Override
						public void run() {

							try {
								//一分钟之后手动查询,如果已经回来了无所谓
								Thread.sleep(60000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getOrderResult();
						}
					}).start();
					
					// Appends with '|' unless empty: uid_list "A" plus card "B" gives "A|B".
					// Cards, passwords and order ids are appended in the same order because the
					// trace handler pairs them by index.
					if (Resource.uid_list.length() > 0) {
						Resource.uid_list += "|" + gCardno;
					}else{
						Resource.uid_list = gCardno;
					}
					if (Resource.uid_pwd.length() > 0) {
						Resource.uid_pwd += "|" + gCardpwd;
					}else{
						Resource.uid_pwd = gCardpwd;
					}
					
					// If the reply has no orderid, the exception is caught here and saving still
					// proceeds.
					try {
						if (Resource.order_list.length() > 0) {
							Resource.order_list += "|" + kcData.getString("orderid");
						}else{
							Resource.order_list = kcData.getString("orderid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Persists the three lists so getOrderResult can read "ORDERID" from
					// preferences.
					KcUserConfig.setData(mContext, "ORDERID", Resource.order_list);
					KcUserConfig.setData(mContext, "ORDERCARD", Resource.uid_list);
					KcUserConfig.setData(mContext, "ORDERPWD", Resource.uid_pwd);
					//设置标志
					KcUserConfig.isChangeBalance = true;
					KcUserConfig.changeBalanceTime = System.currentTimeMillis();
					msgString = "订单已经提交，1分钟后将返回充值结果提示，您可以查询余额确认金额！";
				} else {
					// On "-99" the dialog is dismissed at once. With no network available the
					// method returns without sending any message.
					if (kcResult.equals("-99")) {
						dismissProgressDialog();
						if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)){
							return;
						}
					}
					// getString throws when "reason" is missing; the outer catch then sets the
					// generic failure text.
					String wrongResult = kcData.getString("reason");
					if (wrongResult != null) {
						msgString = wrongResult;
						CustomLog.i(TAG, "msgString = "+msgString);
					}
				}
				message.what = kcResult.equals("0") ? MSG_ID_Recharge_Succeed_Message : MSG_ID_Recharge_Fail_Message;

			} catch (Exception e) {
				e.printStackTrace();
				msgString = "请求失败，请稍后再试！！";
				message.what = MSG_ID_Recharge_Fail_Message;
			}

			// The text travels in the message bundle and the base handler shows it in a dialog.
			bundle.putString("msgString", msgString);
			message.setData(bundle);
			mBaseHandler.sendMessage(message);

		}
	}

	@Override
	protected void handleKcBroadcast_toTraceOrder(Context context, Intent intent) {
		super.handleKcBroadcast_toTraceOrder(context, intent);
		
		String kcStr = intent.getStringExtra("msg");
		if (intent.getAction().equals("com.kc.logic.traceorder")) {
			CustomLog.i(TAG, "else is in");
			// Splitting "111|222" gives ["111","222"]; an empty string gives one empty element.
			String[] orderList = Resource.order_list.split("\\|");
			String[] uidList = Resource.uid_list.split("\\|");
			String[] pwdList = Resource.uid_pwd.split("\\|");
			CustomLog.i(TAG, "提交订单个数"+orderList.length+"保存的订单号"+Resource.order_list);
			try {
				JSONObject kcord = new JSONObject(kcStr);
				CustomLog.i(TAG, "kcord="+kcord);
				try {
					// org.json's getJSONArray throws JSONException when the key is absent, so
					// control goes to the catch at 594 without touching the lists.
					JSONArray orderArray = kcord.getJSONArray("order_list");
					if(orderArray != null){
						// 应答带订单列表时才清空待查订单, 应答出错时保留
						Resource.order_list = "";
						Resource.uid_list = "";
						Resource.uid_pwd = "";
						CustomLog.i(TAG, "order_list="+orderArray);
						CustomLog.i(TAG, "返回订单个数"+orderArray.length());
						kcord.get("result");
						JSONObject mJSONObject2;
						// i advances only when an element is non-null. The first null element ends
						// the loop through the else branch.
						for (int i = 0, len = orderArray.length(); i<len; ) {
							Object gObjtemp = orderArray.get(i);
							if(gObjtemp != null){
								i++;
								mJSONObject2 = (JSONObject) gObjtemp; 
								// j indexes all three split arrays, so a match on orderList[j]
								// selects the card and password stored at the same position.
								for(int j = 0; j < orderList.length; j++){
									CustomLog.i(TAG, "mJSONObject2.get(orderid)"+mJSONObject2.get("orderid"));
									if (mJSONObject2.get("orderid").equals(orderList[j])) {
									
										CustomLog.i(TAG, "mJSONObject2.getIntres" + mJSONObject2.getInt("res"));
										// res 0 means success, res 1 means still pending, and any
										// other value counts as failure.
										switch (mJSONObject2.getInt("res")) {
										
										// Marks that a first recharge has succeeded and appends
										// the card and password to the success lists and message
										// text.
										case 0:
											//充值成功不存储订单号
											KcUserConfig.setData(mContext, "FirstRechargeState", true);
											//修改首次充值状态
											KcLocalPush.getInstance().setRecSucceedState(context);
											if (Resource.return_UID_true.length() > 0) {
												Resource.return_UID_true += "|" + uidList[j];
												
											}else{
												Resource.return_UID_true = uidList[j];
											}
											if (Resource.return_PWD_true.length() > 0) {
												Resource.return_PWD_true +="|" + pwdList[j];
											}else{
												Resource.return_PWD_true = pwdList[j];
											}
											if(Resource.return_UID_true_string.length() > 0){
												Resource.return_UID_true_string +="\n" + "卡号为:"+uidList[j]+"充值密码:"+pwdList[j]+"\n已经充值成功！";
											}else{
												Resource.return_UID_true_string ="卡号为:"+uidList[j]+"充值密码:"+pwdList[j]+"\n已经充值成功！";
	
											}
											break;
										case 1:

											// Pending orders accumulate in the legacy lists and
											// are saved under the same keys written at 433–435, so
											// the next query includes them.
											if(Resource.legacyOrderId.length()>0){

												Resource.legacyOrderId +="|"+orderList[j];  //存储遗留订单号
												KcUserConfig.setData(mContext, "ORDERID", Resource.legacyOrderId);

											}else{
												Resource.legacyOrderId =orderList[j]; 
												KcUserConfig.setData(mContext, "ORDERID", Resource.legacyOrderId);
											}

											if(Resource.legacyUid.length()>0){

												Resource.legacyUid +="|"+uidList[j];  //存储遗留卡号
												KcUserConfig.setData(mContext, "ORDERCARD", Resource.legacyUid);
											}else{

												Resource.legacyUid =uidList[j];
												KcUserConfig.setData(mContext, "ORDERCARD", Resource.legacyUid);
											}

											if(Resource.legacyPwd.length()>0){

												Resource.legacyPwd +="|"+pwdList[j];  //存储遗留密码
												KcUserConfig.setData(mContext, "ORDERPWD", Resource.legacyPwd);
											}else{

												Resource.legacyPwd =pwdList[j];
												KcUserConfig.setData(mContext, "ORDERPWD", Resource.legacyPwd);
											}

											break;
										// return_UID_false and return_PWD_false hold only the most
										// recent failure, while the failure message text
										// accumulates every one.
										default:
											Resource.return_UID_false =uidList[j];
											Resource.return_PWD_false =pwdList[j];
											if(Resource.return_UID_false_string.length() > 0){
												Resource.return_UID_false_string +="\n" + "卡号为:"+Resource.return_UID_false+"\n充值密码:"+Resource.return_PWD_false+"\n充值失败！";
											}else{
												Resource.return_UID_false_string ="\n卡号为:"+Resource.return_UID_false+"\n充值密码:"+Resource.return_PWD_false+"\n充值失败！";
	
											}
	
										}
										
									}
	
								}
								
							} else {
								break;
							}
	
						}
						CustomLog.i("legacy",Resource.legacyOrderId+"|");
						//如果处理了就刷新
						Resource.showOrderNum = 1;
						Intent broadcastIntent = new Intent("com.velrilin.succeed_getorderlist");
						mContext.sendBroadcast(broadcastIntent);
						return;
					}else{
						CustomLog.i(TAG, "orderArray为NULL");
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		msgString = msg.getData().getString("msgString");
		switch (msg.what) {
		case MSG_ID_Recharge_Fail_Message: {
			dismissProgressDialog();
			new CustomDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.lb_alter))
					.setMessage(msgString)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
		case MSG_ID_Recharge_Succeed_Message:{
			dismissProgressDialog();//取消充值对话框
			new CustomDialog.Builder(mContext)
			.setTitle(getResources().getString(R.string.lb_alter))
			.setMessage(msgString)
			.setPositiveButton( getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							KcRechargeAll.this.finish();
						}
					}).create().show();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records action 1061 with the current time in seconds each time the screen returns to the
		// foreground.
		Resource.appendJsonAction(1061, System.currentTimeMillis()/1000);

		CustomLog.i("recharge",""+Resource.allJsonArrayObject);
	}

}
