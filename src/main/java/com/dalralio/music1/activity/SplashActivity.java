/*
 * Launch step with no UI of its own: it opens the privacy confirmation screen, then finishes so
 * Back does not return here.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.activity.base.BaseActivity;

/**
 * 启动页: 打开隐私政策确认页后结束自己
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityJumpManager.toPrivilegePrivacyActivity(this);
        finish();
    }
}
