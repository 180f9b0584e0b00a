/*
 * Receives WeChat SDK callbacks for sharing and login, shows a toast on cancel or denial, and
 * closes itself. onCreate registers with the SDK through the login utility and passes it the
 * launching intent, and the SDK then calls onReq or onResp. onNewIntent sends later intents down
 * the same path. The static isShare flag picks which set of messages a response uses. A runtime
 * receiver for "wx_LoginAction" also closes the activity.
 */
package com.dalralio.music1.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalralio.music1.utils.login.WXLoginUtil;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so its value outlives any single instance. onResp reads it to tell a share result
     * from a login result.
     */
    public static boolean isShare;
    private WXLoginUtil wxLoginUtil;
    private LoginBroadcastReceiver wxLoginBroadcastReceiver;
    public static boolean scene;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //这里可以不进行setContentView
        wxLoginUtil = WXLoginUtil.getInstance(this);
        // Called before handleIntent so the SDK handle is registered when the launching intent is
        // dispatched.
        wxLoginUtil.registerWx();
        wxLoginUtil.getApi().handleIntent(getIntent(), this);
        SetBroadcastReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest callback rather than the intent that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        wxLoginUtil.getApi().handleIntent(intent, this);
    }

    //向第三方请求某种数据
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    // 请求回调 分享和微信登录 处理
    @Override
    public void onResp(BaseResp resp) {
        // Error codes other than these three reach default, which leaves the activity open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (isShare) {
                    //分享成功
                    Log.d("WXEntryActivity", "WXEntryActivity：分享成功");
                    finish();
                } else {
                    // This branch assumes every non-share success is a SendAuth.Resp, since any
                    // other response type would throw here. It does not call finish, so the
                    // activity stays open until the login broadcast arrives.
                    String code = ((SendAuth.Resp) resp).code;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //分享取消
                if (isShare) {
                    RxToast.warning(this, "取消分享!", Toast.LENGTH_SHORT, true).show();
                } else {
                    RxToast.warning(this, "微信授权取消!", Toast.LENGTH_SHORT, true).show();
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //分享拒绝
                if (isShare) {
                    RxToast.warning(this, "分享失败!", Toast.LENGTH_SHORT, true).show();
                } else {
                    RxToast.warning(this, "微信授权失败!", Toast.LENGTH_SHORT, true).show();
                }
                finish();
                break;
            default:
                break;
        }
    }

    // 注册微信登录成功的广播
    private void SetBroadcastReceiver() {
        wxLoginBroadcastReceiver = new LoginBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_LoginAction");
        // The receiver lives as long as this instance and lets the login-success broadcast close
        // the activity.
        registerReceiver(wxLoginBroadcastReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        if (wxLoginBroadcastReceiver != null) unregisterReceiver(wxLoginBroadcastReceiver);
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("wx_LoginAction")) {
                //微信登录成功
                finish();
            }
        }
    }
}
