/*
 * Shows a web page in a WebView inside a scroll container, with a title and an optional action
 * button chosen from the launching Intent. init reads the extras "title", "flag", "uidflag",
 * "mPakDesc" and "url". The title picks the button's click listener and label. "flag" and
 * "uidflag" are applied only once a page has finished loading, inside the WebViewClient. Each page
 * start scrolls the container up and shows a progress dialog, which onPageFinished, onPause,
 * onDestroy or a 20-second timer thread closes. Back presses walk the WebView history before
 * leaving the activity.
 */
package com.melrilio.oem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.service.KcFavourableActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 通过WebView展示网页
 * 
 */
public class KcHtmlActivity extends KcBaseActivity {
	private final String TAG = "KcHtmlActivity";

	private WebView mWebView;
	
	private LinearLayout upomp_uid_layout;
	private LinearLayout upomp_line_layout;
	private LinearLayout upomp_type_layout;
	private TextView upomp_uid;
	private TextView upomp_type;

	private String title;

	String flagbutton = "";

	private Button mWebViewButton;
	private ScrollView ScrollContainer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_html);
		// The id and recharge-type rows bound here change visibility only in onPageFinished, when
		// uidflag is "true".
		upomp_uid_layout = (LinearLayout) findViewById(R.id.upomp_uid_layout);
		upomp_line_layout = (LinearLayout) findViewById(R.id.upomp_line_layout);
		upomp_type_layout = (LinearLayout) findViewById(R.id.upomp_type_layout);
		upomp_uid = (TextView) findViewById(R.id.upomp_uid);
		upomp_type = (TextView) findViewById(R.id.upomp_type);
		initTitleNavBar();
		showLeftNavaBtn();
		init();
	}

	private void init() {

		Intent iin = this.getIntent();
		title = iin.getStringExtra("title");
		// A missing title becomes an empty string so the equals checks below can run; an empty
		// title matches no branch, so the button is hidden.
		if (title == null) {
			title = "";
		}
		mTitleTextView.setText(title);
		ScrollContainer = (ScrollView) findViewById(R.id.Scroll_Container);

		// 通过flag判断webviewbutton的可见不可见状态（true代表可见，false代表不可见）
		final String flag = iin.getStringExtra("flag");

		// 通过uidflag判断充值说明界面uid和充值类型是否可见，true代表可见
		final String uidflag = iin.getStringExtra("uidflag");
		final String mPakDesc = iin.getStringExtra("mPakDesc");

		mWebViewButton = (Button) findViewById(R.id.webbiewbutton);
		// Titles are matched exactly, and any title not listed falls to the last branch, which
		// hides the button.
		if (title.equals("资费说明")) {

			mWebViewButton.setOnClickListener(mWebViewButtonTariffListener);
			mWebViewButton.setText("查看优惠");
		} else if (title.equals("充值说明")) {

			mWebViewButton.setOnClickListener(mWebViewButtonRechargeListener);
			mWebViewButton.setText("我要充值");
		} else if (title.equals("VIP会员中心")) {
			mWebViewButton.setOnClickListener(mWebViewButtonRechargeListener);
			mWebViewButton.setText("我要成为会员");

		} else if (title.equals("银联卡支付")) {

			// For card payment the shared button is hidden and a separate recharge button, with
			// its own listener, is shown instead.
			mWebViewButton.setVisibility(View.GONE);
			Button upomp_recharge=(Button) findViewById(R.id.upomp_recharge);
			upomp_recharge.setVisibility(View.VISIBLE);
			
			upomp_recharge.setText("确定充值");
			upomp_recharge.setOnClickListener(mWebViewButtonUpmopListener);
		} else if (title.equals("服务条款")) {
			mWebViewButton.setText("我已阅读该条款");
			mWebViewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
	
			});

		} else {

			mWebViewButton.setVisibility(View.GONE);

		}

		String url = iin.getStringExtra("url");

		mWebView = (WebView) this.findViewById(R.id.webview);
		// JavaScript is enabled before loadUrl so the first page can already run scripts.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.requestFocus(View.FOCUS_DOWN);
		
		mWebView.setDownloadListener(new DownloadListener() {
	        @Override
	        public void onDownloadStart(String url, String userAgent,
	                                    String contentDisposition, String mimetype,
	                                    long contentLength) {
	            // The WebView does not save downloads itself; the link goes to whatever app
	            // handles ACTION_VIEW for that URI.
	            Uri uri = Uri.parse(url);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
	        }
	    });
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				
				try {
					dismissProgressDialog();
					// flag is set to "true" here regardless of which title branch ran. If flag or
					// uidflag is missing, equals throws NullPointerException, which the catch
					// swallows. Any later step in this block is then skipped; for example, a null
					// flag also keeps the id rows hidden.
					if (flag.equals("true")) {
						mWebViewButton.setVisibility(View.VISIBLE);
					}

					if (uidflag.equals("true")) {
						upomp_uid_layout.setVisibility(View.VISIBLE);
						upomp_line_layout.setVisibility(View.VISIBLE);
						upomp_type_layout.setVisibility(View.VISIBLE);
						// Shows the account id stored under "PREFS_ID_OF_KC", and the extra
						// mPakDesc as the recharge type.
						upomp_uid.setText(KcUserConfig.getDataString(
								mContext,
								"PREFS_ID_OF_KC"));
						upomp_type.setText(mPakDesc);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				CustomLog.i(TAG, url);
				// For card payment, each followed link leaves the app through ACTION_VIEW; for
				// other titles, it loads in this same WebView. Returning true tells the WebView
				// the navigation was handled here in both cases.
				if(title.equals("银联卡支付")){
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				// post runs the scroll later on the UI thread. Scrolling up 6000 pixels reaches
				// the top unless the container was scrolled further down than that.
				ScrollContainer.post(new Runnable() {

					@Override
					public void run() {
						ScrollContainer.scrollBy(0, -6000);
					}

				});

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				CustomLog.i(TAG, url);
				ScrollContainer.post(new Runnable() {

					@Override
					public void run() {
						ScrollContainer.scrollBy(0, -6000);

					}

				});
				// A failure to show the dialog is caught, so the page still loads.
				try {
					loadProgressDialog("正在加载页面，请稍候...");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 20秒后关闭进度条
				new Thread(new Runnable() {

					// Sleeps 20 seconds, then closes the dialog even if onPageFinished has not
					// arrived. The thread is never cancelled, so one started for an earlier page
					// can close the dialog of a later one.
					@Override
					public void run() {
						try {
							Thread.sleep(1000 * 20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dismissProgressDialog();
					}

				}).start();
			}
		});
	}

	/**
	 * 资费说明button的监听listener
	 * */
	private View.OnClickListener mWebViewButtonTariffListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logs the analytics event, closes this page and opens the offers screen. finish only
			// marks the activity to close, so the startActivity after it still runs.
			MobclickAgent.onEvent(mContext, "hllCostInfoClick");
			finish();
			Intent intent = new Intent();
			intent.setClass(mContext,KcFavourableActivity.class);
			startActivity(intent);
		}

	};

	/**
	 * 银联卡支付确定充值button的监听listener
	 * */
	private View.OnClickListener mWebViewButtonUpmopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the page and broadcasts the action string; the recharge itself is left to
			// whichever receiver is registered for it.
			finish();
			Intent upmop=new Intent("com.velrilin.upmop");
			KcHtmlActivity.this.sendBroadcast(upmop);
		}
	};

	/**
	 * 充值button的监听listener
	 * */
	private View.OnClickListener mWebViewButtonRechargeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared by the recharge and VIP titles: logs the event, closes the page and passes
			// "200" to KcUtil.showActivity.
			MobclickAgent.onEvent(mContext, "hmmRechargeClick");
			finish();
			KcUtil.showActivity("200", true, mContext);

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first steps through the WebView's own history; only when there is no earlier page
		// does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	// 退出界面时关闭进度条
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the dialog so it does not stay on screen once the activity leaves the foreground.
		dismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Clears the WebView's memory, cache, history, form data and SSL choices first. destroy
		// must come last because a destroyed WebView may not be called again.
		mWebView.freeMemory();
		mWebView.clearSslPreferences();
		mWebView.clearView();
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.clearMatches();
		mWebView.removeAllViews();
		mWebView.destroy();
		dismissProgressDialog();
		
		// Drops the dialog reference so it is not held after the activity is gone.
		mProgressDialog=null;
		super.onDestroy();
	}

}
