package com.melrilio.oem.weibo;

import com.melrilio.oem.KcBaseActivity;

/**
 * SKELETON: filled in by its issue
 */
public class WeiboActivity extends KcBaseActivity {
}
