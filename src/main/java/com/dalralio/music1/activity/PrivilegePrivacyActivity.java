/*
 * Shows the terms and privacy consent screen along with the app version name. The two policy links
 * open the in-app web screen with a title, and agreeing opens the introduction screen and closes
 * this one. Declining only shows a warning and keeps the user on this screen.
 */
package com.dalralio.music1.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.tamsiree.rxkit.RxAppTool;
import com.tamsiree.rxkit.view.RxToast;

public class PrivilegePrivacyActivity extends BaseActivity{
    private TextView tv_shiyongzhengce,tv_yinsizhengce,tv_version,textview_tongyi,textview_butongyi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privilegeprivacy);
        findview();
    }

    private void findview() {
        tv_shiyongzhengce= (TextView) findViewById(R.id.tv_shiyongzhengce);
        tv_yinsizhengce= (TextView) findViewById(R.id.tv_yinsizhengce);
        tv_version= (TextView) findViewById(R.id.tv_version);
        textview_tongyi= (TextView) findViewById(R.id.textview_tongyi);
        textview_butongyi= (TextView) findViewById(R.id.textview_butongyi);
        // The version name is read from the installed package at runtime and appended after a tab.
        String versionName = RxAppTool.getAppVersionName(this);
        tv_version.setText("易松耳鸣\t"+versionName);
        tv_shiyongzhengce.setOnClickListener(viewOnClickListener);
        tv_yinsizhengce.setOnClickListener(viewOnClickListener);
        textview_tongyi.setOnClickListener(viewOnClickListener);
        textview_butongyi.setOnClickListener(viewOnClickListener);
    }

    /**
     * One listener serves all four text views and chooses its action by view id; any other id does
     * nothing.
     */
    private View.OnClickListener viewOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_shiyongzhengce) {
                ActivityJumpManager.toMyWebActivity(PrivilegePrivacyActivity.this,"http://docs-host.example/h5/article/read?articleId=fuwu" ,"用户协议",0);
            }else if (v.getId() == R.id.tv_yinsizhengce) {
                ActivityJumpManager.toMyWebActivity(PrivilegePrivacyActivity.this,"http://docs-host.example/h5/article/read?articleId=yinshi" ,"隐私政策",0);
            }else if (v.getId()== R.id.textview_tongyi) {
                ActivityJumpManager.toIntroduceActivity(PrivilegePrivacyActivity.this);
                // Closing after starting the introduction keeps the back button from returning to
                // the consent screen.
                finish();
            } else if (v.getId() == R.id.textview_butongyi) {
                // Declining does not close anything; the warning tells the user the app cannot be
                // used without agreeing.
                RxToast.warning(PrivilegePrivacyActivity.this,"拒绝将无法使用程序!",Toast.LENGTH_SHORT,true).show();
            }
        }
    };

}
