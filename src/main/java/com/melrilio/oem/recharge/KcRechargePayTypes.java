package com.melrilio.oem.recharge;

import com.melrilio.oem.KcBaseActivity;

/**
 * SKELETON: filled in by its issue
 */
public class KcRechargePayTypes extends KcBaseActivity {
}
