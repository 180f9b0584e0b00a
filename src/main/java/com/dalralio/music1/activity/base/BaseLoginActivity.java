/*
 * Activity base between ActionBackActivity and BaseActivity that logs its own setup and holds a
 * loginRequired flag, which subclasses can switch off by calling noLoginRequired.
 */
package com.dalralio.music1.activity.base;

import android.os.Bundle;
import android.util.Log;

public abstract class BaseLoginActivity extends ActionBackActivity {
    private boolean loginRequired = true;

    protected void noLoginRequired() {
        Log.d(TAG, "noLoginRequired() called");
        loginRequired = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCore();
    }

    private void initCore() {
        Log.d(TAG, "initCore() called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
