package com.cymelin.restaurant.wxapi;

import com.evsara.apphelper.BaseWXEntryActivity;

/** WeChat delivers share replies only to <applicationId>.wxapi.WXEntryActivity. */
public class WXEntryActivity extends BaseWXEntryActivity {
}
