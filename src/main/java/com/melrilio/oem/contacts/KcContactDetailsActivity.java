/*
 * Shows one contact's numbers in a details screen, opened in one of two modes chosen by the
 * CONTACTDETAILS extra: contact mode reads the id, name, numbers and places from the Intent, while
 * call-log mode takes an entry from KcCoreService.callLogViewList and also lists its calls.
 * onCreate fills the shared fields nums, locals, name and contactid first, and every adapter and
 * click handler reads them afterwards, so they must be set before any view is bound. The call list
 * shows at most three rows until the up/down toggle swaps in the full list. The right nav button
 * and the options menu add, update or delete the contact through KcUtil.
 */
package com.melrilio.oem.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCallLogListItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.Resource;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.recommend.KcSmsActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class KcContactDetailsActivity extends KcBaseActivity {
    private final String TAG = "KcContactDetailsActivity";
    private ImageButton mUpDown;
    private ListView mCallslogLstView;
    private TextView nametv;
    private ListView callslogLstView;
    private TextView mCallbackText;
    private Button recommandImgv;
    private LinearLayout mCalllogDetails;
    private ImageView mAddContactShortcut;
    /**
     * Index into KcCoreService.callLogViewList, read from the POSITION extra; used only in
     * call-log mode.
     */
    private int calllogListItemposition;
    private String contactid;
    private String name;
    private ArrayList<String> nums;
    private ArrayList<String> locals;
    private boolean isShowMenu;
    /**
     * True when the screen was opened from a contact (the default when the extra is absent); false
     * when it was opened from a call-log entry.
     */
    private boolean isContactDetails;
    private String recNumber;
    /**
     * True while the call list shows only the first three calls (rcpData); mUpDownListener flips
     * it each time it swaps the adapter data.
     */
    private boolean isDown = true;
    private CallLogDetailsAdapter callogdetailsAdapter;
    private String num;
    private String local;
    /**
     * Chooses between updating and adding a contact in HandleRightNavBtn; in call-log mode it is
     * set by matching the first number against KcCoreService.CONTACTLIST, and stays false when
     * nothing matches or the list is empty.
     */
    private boolean isphonenumeberexist = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_contact_details_list);
        initTitleNavBar();
        mTitleTextView.setText("联系人详情");
        Intent mIntent = getIntent();
        isShowMenu = mIntent.getBooleanExtra("ISSHOWMENU", true);
        isContactDetails = mIntent.getBooleanExtra("CONTACTDETAILS", true);
        showLeftNavaBtn();
        if (isShowMenu)
            showRightNavaBtn();

        if (!isContactDetails) {
            calllogListItemposition = mIntent.getIntExtra("POSITION", 0);
            try {
                // Any failure to read the entry, such as an index past the end of the list, closes
                // the activity and returns before any view is set up.
                callLogListItem = KcCoreService.callLogViewList.get(calllogListItemposition);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
            num = callLogListItem.getFirst().callNumber;
            if (num != null) {
                nums = new ArrayList<String>();
                nums.add(num);
            }
            local = callLogListItem.getLocalName();
            if (local != null) {
                locals = new ArrayList<String>();
                locals.add(local);
            }
            // 添加联系人或者更新联系人
            name = callLogListItem.getFirst().callName;
            // Each entry that does not match sets the add-contact icon and clears the flag, and
            // the first match sets the update icon, stores the contact id and stops the loop. So
            // the end state only tells whether a match was found. With an empty CONTACTLIST
            // neither branch runs and the flag keeps its initial false, so the number is added.
            for (int i = 0; i < KcCoreService.CONTACTLIST.size(); i++) {
                String phonenumber = KcCoreService.CONTACTLIST.get(i).mContactPhoneNumber;
                if (nums.get(0).equals(phonenumber)) {
                    contactid = KcCoreService.CONTACTLIST.get(i).mContactId;
                    mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.contact_updatecontact));
                    isphonenumeberexist = true;
                    break;
                } else {
                    mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.contact_addcontact));
                    isphonenumeberexist = false;
                }
            }
        } else {
            mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.contact_updatecontact));
            contactid = mIntent.getStringExtra("CONTACTID");
            nums = mIntent.getStringArrayListExtra("NUMS");

            // The caller may pass a list under NUMS or a single number under NUM; the single value
            // is wrapped in a one-element list so the rest of the screen only deals with lists.
            if (nums == null) {
                num = mIntent.getStringExtra("NUM");
                if (num != null) {
                    nums = new ArrayList<String>();
                    nums.add(num);
                }
            }
            CustomLog.i(TAG, "nums= " + nums);
            name = mIntent.getStringExtra("NAME");
            locals = mIntent.getStringArrayListExtra("LOCALS");

            if (locals == null) {
                local = mIntent.getStringExtra("LOCAL");
                if (local != null) {
                    locals = new ArrayList<String>();
                    locals.add(local);
                }
            }
            // Guarantees at least one place entry, so locals.get(0) in the shortcut handler always
            // has a value in this mode.
            if (locals == null) {
                locals = new ArrayList<String>();
                locals.add("");
            }
        }

        callslogLstView = (ListView) findViewById(R.id.contact_number);
        recommandImgv = (Button) findViewById(R.id.contact_details_recommand);
        mAddContactShortcut = (ImageView) findViewById(R.id.add_contact_shortcut);
        mCalllogDetails = (LinearLayout) findViewById(R.id.calllog_details);

        if (!isContactDetails) {
            mCalllogDetails.setVisibility(View.VISIBLE);
            mUpDown = (ImageButton) findViewById(R.id.up_down);
            mCallslogLstView = (ListView) findViewById(R.id.calllog_details_lstView);
            mCallbackText = (TextView) findViewById(R.id.callback_text);

            rcpData = new ArrayList<KcCallLogItem>();
            rcpDataAll = new ArrayList<KcCallLogItem>();

            // Every call goes into rcpDataAll, and only indexes 0 to 2 go into rcpData. For
            // example, five calls give three rows in rcpData and five in rcpDataAll. From the
            // fourth call on, the down toggle is shown and wired; this setup repeats for each
            // extra call but has the same effect each time.
            for (int i = 0; i < callLogListItem.getChilds().size(); i++) {
                if (i < 3) {
                    rcpData.add(callLogListItem.getChilds().get(i));
                } else {
                    isDown = true;
                    mUpDown.setImageResource(R.drawable.down_img);
                    mUpDown.setVisibility(View.VISIBLE);
                    mUpDown.setOnClickListener(new mUpDownListener());
                }
                rcpDataAll.add(callLogListItem.getChilds().get(i));
            }

            callogdetailsAdapter = new CallLogDetailsAdapter(this);
            callogdetailsAdapter.setData(rcpData);
            mCallslogLstView.setAdapter(callogdetailsAdapter);

            // Run after the adapter holds the first page of calls, so the helper works from the
            // rows actually shown; mUpDownListener runs it again after each swap.
            KcCommStaticFunction.setListViewHeightBasedOnChildren(mCallslogLstView);

            String calltext = "注:回拨方式可通过<font color='#0aa0e4'>查询话单</font>查询节省的费用";

            mCallbackText.setText(Html.fromHtml(calltext));
            // LinkMovementMethod is what delivers taps to the ClickableSpan added below; without
            // it the span would draw but never fire.
            mCallbackText.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = mCallbackText.getText();
            if (text instanceof Spannable) {
                Spannable sp = (Spannable) mCallbackText.getText();
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Network is checked before login, so with no connection the user gets a
                        // toast and no login prompt.
                        MobclickAgent.onEvent(mContext, "hiCheckDialList");
                        if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                            // 必须登陆
                            if (KcContactDetailsActivity.this.isLogin(R.string.seach_bill_login_prompt)) {
                                // Records action 1073 with the current Unix time in seconds before
                                // starting the bill query.
                                Resource.appendJsonAction(1073, System.currentTimeMillis() / 1000);
                                KcCommStaticFunction.QueyAllCallLog(mContext);
                            }
                        } else {
                            mToast.show(KcContactDetailsActivity.this.getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
                        }
                    }
                };

                // 使“查询话单”四个字可点击
                sp.setSpan(clickSpan, sp.length() - 11, sp.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else {
            mCalllogDetails.setVisibility(View.GONE);
        }

        CustomLog.i(TAG, "name= " + name);
        nametv = (TextView) findViewById(R.id.contact_name);
        nametv.setText(name);

        // The list height comes from the layout and is doubled once for two or more numbers; it
        // does not grow further for three or more.
        if (nums.size() > 1) {
            ViewGroup.LayoutParams lp = callslogLstView.getLayoutParams();
            lp.height = lp.height * 2;
            callslogLstView.setLayoutParams(lp);
        }

        ContactDetailsAdapter cdetailsAdapter = new ContactDetailsAdapter(this);
        callslogLstView.setAdapter(cdetailsAdapter);
        callslogLstView.setDivider(null);
        callslogLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(mContext, "eiContactCallClick");
                // The static call type is set just before callNumber, so it describes this call
                // when callNumber runs.
                Resource.phonecalltype = 1028;
                // The row position indexes nums and locals in parallel; like getView, a missing
                // place (locals null or shorter than nums) is an empty string.
                String phoneNum = nums.get(position);
                String localName = locals != null && position < locals.size() ? locals.get(position) : "";
                KcCommStaticFunction.callNumber(name, phoneNum, localName, mContext);
            }
        });


        // Picks the first number that KcCoreService.isPhoneNumber accepts as the one to recommend;
        // if none passes, recNumber stays null and the button is hidden.
        for (int i = 0; i < nums.size(); i++) {
            String temp = nums.get(i);
            if (KcCoreService.isPhoneNumber(temp)) {
                recNumber = temp;
                break;
            }
        }
        if (recNumber == null) {
            recommandImgv.setVisibility(View.GONE);
        }

        recommandImgv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A ";" is appended and then the last ";" is cut off, so the extra ends up equal
                // to recNumber. For example, "12345" becomes "12345;" and then "12345" again.
                String sendPhonesString = recNumber + ";";
                try {
                    if (sendPhonesString.endsWith(";")) {
                        int lastPosition = sendPhonesString.lastIndexOf(";");
                        sendPhonesString = sendPhonesString.substring(0, lastPosition);
                    }
                } catch (Exception e) {
                }
                // The SMS screen opens only when isLogin returns true for the recommend prompt.
                if (KcContactDetailsActivity.this.isLogin(R.string.recommend_friends_prompt)) {
                    Intent smsintent = new Intent(mContext, KcSmsActivity.class);
                    smsintent.putExtra("smscontact", sendPhonesString);
                    startActivity(smsintent);
                }
            }
        });

        mAddContactShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first number and first place are used for the shortcut; a null or empty
                // nums list makes the tap do nothing.
                if ((nums != null) && (nums.size() > 0)) {
                    if (locals == null) {
                        KcUtil.addShortcut(mContext, name, nums.get(0), "");
                    } else {
                        KcUtil.addShortcut(mContext, name, nums.get(0), locals.get(0));
                    }
                }
            }
        });

        // Registers this screen with the application-wide activity list kept by KcApplication.
        KcApplication.getInstance().addActivity(this);
    }

    /**
     * Binds one row per entry in nums, each showing the number and its place. Tapping the row's
     * contact_info layout, or the whole row through the ListView's item listener, places a call.
     */
    private class ContactDetailsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ContactDetailsAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // A null nums gives an empty list instead of a crash while binding.
            return nums == null ? 0 : nums.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows read their data straight from nums and locals
            // instead of going through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String phoneNum = nums.get(position);
            String localName = "";

            // locals may be shorter than nums, or null in call-log mode; any failure to read it
            // leaves the place as an empty string.
            try {
                localName = locals.get(position);
            } catch (Exception e) {
            }

            CustomLog.i(TAG, "phoneNum=" + phoneNum + "localName=" + localName);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.kc_contact_details_item, null);
                holder.numbers = (LinearLayout) convertView.findViewById(R.id.contact_info);
                holder.phone_imageview = (ImageView) convertView.findViewById(R.id.contact_image);
                holder.num_textview = (TextView) convertView.findViewById(R.id.contact_number);
                holder.local_textview = (TextView) convertView.findViewById(R.id.contact_local);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.phone_imageview.setImageResource(R.drawable.kc_dia_callicon_press);
            holder.num_textview.setText(phoneNum);
            holder.local_textview.setText(localName);

            // Final copies are needed because the click listener is created here and must keep
            // this row's values, even after the view is recycled for another position.
            final String num = phoneNum;
            final String local = localName;
            holder.numbers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Resource.phonecalltype = 1028;
                    KcCommStaticFunction.callNumber(name, num, local, mContext);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {

        private LinearLayout numbers;
        private TextView num_textview;
        private TextView local_textview;
        private ImageView phone_imageview;
    }

    /**
     * In contact mode this always updates by id. In call-log mode it updates when the first number
     * matched a saved contact, and otherwise adds a new contact from that number.
     */
    @Override
    protected void HandleRightNavBtn() {
        if (isContactDetails) {
            KcUtil.updateContact(mContext, contactid);
        } else {
            if (isphonenumeberexist) {
                //更新联系人
                KcUtil.updateContact(mContext, contactid);
            } else {
                //添加联系人
                KcUtil.addContact(mContext, nums.get(0));
            }
        }
    }

    @Override
    protected void onResume() {
        // Empties the shared smscontactphone list every time this screen comes to the front,
        // before the base class resumes.
        KcCoreService.smscontactphone.clear();
        super.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete and edit items exist only in contact mode when the caller allowed the menu;
        // their ids 1 and 2 are the cases handled in onOptionsItemSelected.
        if (isContactDetails && isShowMenu) {
            menu.clear();
            menu.add(0, 1, 0, "删除联系人").setIcon(
                    R.drawable.menu_delete);
            menu.add(0, 2, 0, "编辑联系人").setIcon(
                    R.drawable.menu_updatecontact);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Deletion runs only from the dialog's positive button and then closes the screen,
                // since the contact it shows no longer exists; the negative button has no
                // listener.
                showYesNoDialog("删除", "删除联系人" + name + "？",
                        "确定", "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ArrayList<String> contactIdList = new ArrayList<String>();
                                contactIdList.add(contactid);
                                KcUtil.deleteContactByContactId(mContext,
                                        contactIdList);
                                finish();
                            }
                        }, null);
                break;
            case 2:
                KcUtil.updateContact(mContext, contactid);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*CallLog details*/

    private KcCallLogListItem callLogListItem = null;
    /**
     * The first three calls of the entry; shown while isDown is true.
     */
    private ArrayList<KcCallLogItem> rcpData = null;
    /**
     * Every call of the entry; shown after the toggle. Its size also picks the row backgrounds in
     * CallLogDetailsAdapter.
     */
    private ArrayList<KcCallLogItem> rcpDataAll = null;

    private class CallLogViewHolder {
        private LinearLayout calllogdetailslayout;
        private TextView calllogtime;
        private TextView callduration;
        private TextView callmoney;
        private ImageView calllogdetails_imsg;
    }

    /**
     * Binds the call list from whichever list setData last gave it. The caller must call
     * notifyDataSetChanged after a swap for the rows to refresh.
     */
    private class CallLogDetailsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<KcCallLogItem> data;

        public CallLogDetailsAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        public void setData(ArrayList<KcCallLogItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            CallLogViewHolder holder;
            if (convertView == null) {
                holder = new CallLogViewHolder();

                convertView = mInflater.inflate(
                        R.layout.kc_calllog_details_item, null);
                holder.calllogdetailslayout = (LinearLayout) convertView
                        .findViewById(R.id.calllogdetailslayout);
                holder.calllogtime = (TextView) convertView
                        .findViewById(R.id.calllogtime);
                holder.callduration = (TextView) convertView
                        .findViewById(R.id.callduration);
                holder.callmoney = (TextView) convertView
                        .findViewById(R.id.callmoney);

                holder.calllogdetails_imsg = (ImageView) convertView
                        .findViewById(R.id.calllogdetails_imsg);
                convertView.setTag(holder);

            } else {
                holder = (CallLogViewHolder) convertView.getTag();
            }

            // Backgrounds are picked from the size of rcpDataAll: a single call uses the lone-row
            // background, row 0 of several uses the top one, the last row of two or three calls
            // uses the bottom one, and every other row uses the middle one.
            if (position == 0) {
                if (rcpDataAll.size() == 1) {
                    holder.calllogdetailslayout
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.calllog_details_number_bg));
                } else {
                    holder.calllogdetailslayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.calllogdetails_bg_top));
                }
            } else {
                if ((rcpDataAll.size() == 2 && position == 1)
                        || (rcpDataAll.size() == 3 && position == 2)) {
                    holder.calllogdetailslayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.calllogdetails_bg_under));
                } else {
                    holder.calllogdetailslayout.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.calllogdetails_bg_middle));
                }
            }
            // directCall 0 shows the saved amount and the call length; any other value shows the
            // callback label and hides the length.
            if (data.get(position).directCall == 0) {
                holder.callmoney.setText("直拨节省"
                        + data.get(position).callmoney + "元");
                holder.callduration.setText(data.get(position).calltimelength);
                holder.callduration.setVisibility(View.VISIBLE);
            } else {
                holder.callmoney.setText("回拨");
                holder.callduration.setVisibility(View.INVISIBLE);
            }
            // ctype "1" shows the incall icon, "2" shows the tocall icon, and any other value
            // shows noincall. ctype must not be null, since equals is called on it.
            if (data.get(position).ctype.equals("1")) {
                holder.calllogdetails_imsg
                        .setImageResource(R.drawable.incall);
            } else {
                if (data.get(position).ctype.equals("2")) {
                    holder.calllogdetails_imsg
                            .setImageResource(R.drawable.tocall);
                } else {
                    holder.calllogdetails_imsg
                            .setImageResource(R.drawable.noincall);

                }
            }
            // calltimestamp is parsed as a long before formatting, so a non-numeric value throws
            // here.
            holder.calllogtime.setText(KcUtil
                    .kc_times_conversion_forcallog((Long
                            .valueOf(data.get(position).calltimestamp))));

            return convertView;
        }

    }

    /**
     * Switches the call list between the three-row preview and the full list, flipping the arrow
     * icon to match.
     */
    private class mUpDownListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (isDown) {
                isDown = false;
                mUpDown.setImageResource(R.drawable.up_img);
                callogdetailsAdapter.setData(rcpDataAll);
                callogdetailsAdapter.notifyDataSetChanged();
            } else {
                isDown = true;
                mUpDown.setImageResource(R.drawable.down_img);
                callogdetailsAdapter.setData(rcpData);
                callogdetailsAdapter.notifyDataSetChanged();
            }

            // The row count has changed, so the list height is recalculated after each swap.
            KcCommStaticFunction.setListViewHeightBasedOnChildren(mCallslogLstView);
        }

    }

}
