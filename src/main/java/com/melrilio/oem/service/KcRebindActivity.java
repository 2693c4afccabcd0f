package com.melrilio.oem.service;

import com.melrilio.oem.KcBaseActivity;

/**
 * SKELETON: filled in by its issue
 */
public class KcRebindActivity extends KcBaseActivity {
}
