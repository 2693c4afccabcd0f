package com.melrilio.oem.ui;

import com.melrilio.oem.KcBaseActivity;

/**
 * SKELETON: filled in by its issue
 */
public class KcSigninDialog extends KcBaseActivity {
}
