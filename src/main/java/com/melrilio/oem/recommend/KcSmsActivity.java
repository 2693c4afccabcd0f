package com.melrilio.oem.recommend;

import com.melrilio.oem.KcBaseActivity;

/**
 * SKELETON: filled in by its issue
 */
public class KcSmsActivity extends KcBaseActivity {
}
