/*
 * Shows a phone-and-password login form with links to registration, password recovery and two
 * agreement web pages. All five clickable text views share one listener that dispatches on view
 * id. Tapping login runs cheakEditText, which trims both inputs into fields and stops at the first
 * empty one with an error toast. Only then is MyApplication.RequestVipLogin called. Its callback
 * either stores the credentials through Constants and closes the screen, or shows the failure
 * message.
 */
package com.dalralio.music1.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.PasswordHelper;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.utils.UsernameHelper;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.RxDataTool;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;

import org.xutils.view.annotation.ContentView;

/**
 * The layout is declared through the xUtils ContentView annotation instead of a setContentView
 * call in onCreate.
 */
@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity {


    private TopBarView top_bar;
    private EditText ed_user;
    private EditText ed_pwd;
    private TextView textview_login;
    private TextView textview_register;
    private TextView tv_shiyongzhengce;
    private TextView tv_yinsizhengce;
    private TextView textview_forgetpass;
    private Context context;

    /**
     * Filled by cheakEditText and read again later in the login success callback, so they hold
     * whatever the last check stored.
     */
    private String loginPhone;
    private String loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        top_bar = (TopBarView) findViewById(R.id.top_view);

        ed_user = (EditText) findViewById(R.id.ed_user);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        textview_login = (TextView) findViewById(R.id.textview_login);
        textview_register = (TextView) findViewById(R.id.textview_register);
        tv_shiyongzhengce = (TextView) findViewById(R.id.tv_shiyongzhengce);
        tv_yinsizhengce = (TextView) findViewById(R.id.tv_yinsizhengce);
        textview_forgetpass = (TextView) findViewById(R.id.textview_forgetpass);

        textview_register.setOnClickListener(viewOnClickListener);
        textview_login.setOnClickListener(viewOnClickListener);
        tv_shiyongzhengce.setOnClickListener(viewOnClickListener);
        tv_yinsizhengce.setOnClickListener(viewOnClickListener);
        textview_forgetpass.setOnClickListener(viewOnClickListener);

        UsernameHelper.initEditText(ed_user, false);
        PasswordHelper.bindPasswordEye(ed_pwd, (ToggleButton) findViewById(R.id.tbEye));



        // The title text means "Login", and the left back icon is made visible and closes this
        // screen through finishActivity.
        top_bar.setTitle("登录");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_register://跳转注册页面
                    ActivityJumpManager.toRegisterActivity(LoginActivity.this);
                    break;
                case R.id.tv_shiyongzhengce://用户协议
                    // Both agreement links open the web activity with a fixed page address and a
                    // title meaning "User Agreement" or "Privacy Policy".
                    ActivityJumpManager.toMyWebActivity(LoginActivity.this,"http://music-service.example/h5/article/read?articleId=fuwu","用户协议",0);
                    break;
                case R.id.tv_yinsizhengce://隐私政策
                    ActivityJumpManager.toMyWebActivity(LoginActivity.this,"http://music-service.example/h5/article/read?articleId=yinshi","隐私政策",0);
                    break;
                case R.id.textview_forgetpass://跳转忘记密码
                    ActivityJumpManager.toSeekPasswordActivity(LoginActivity.this,FindPasswordActivity.pwd_formfind);
                    break;
                case R.id.textview_login:
                    login();
                    break;
            }
        }
    };

    private boolean cheakEditText() {
        loginPhone = ed_user.getText().toString().trim();//手机号
        loginPassword = ed_pwd.getText().toString().trim();//密码

        // The phone is checked before the password, so at most one error toast appears per tap.
        if (StringUtils.isNull(loginPhone)) {
            RxToast.error(this, "请输入手机号码!", Toast.LENGTH_SHORT, true).show();
            return false;
        }

        if (StringUtils.isNull(loginPassword)) {
            RxToast.error(this, "请输入你的密码!", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        return true;
    }

    private void login() {
        if (cheakEditText()) {//验证输入框的内容
            // Runs only when both fields passed the check, and the result arrives later through
            // the LoginCallBack methods rather than as a return value.
            MyApplication.getInstance().RequestVipLogin(this, loginPhone, loginPassword, new MyApplication.LoginCallBack() {
                @Override
                public void loginSuccess() {
                    // Credentials are saved only after a successful login, and the saved values
                    // are the trimmed ones taken from the fields.
                    Constants.SET_SPU_PHONE(getApplicationContext(), loginPhone);
                    Constants.SET_SPU_PASSWORD(getApplicationContext(), loginPassword);
                    finishActivity();
                }

                @Override
                public void loginFail(String msg) {
                    // When RxDataTool reports the message as a null string, a generic "Login
                    // failed!" is shown; otherwise the given message is shown with "!" appended.
                    if (RxDataTool.isNullString(msg)) {
                        RxToast.error(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT, true).show();
                    } else {
                        RxToast.error(LoginActivity.this, msg + "!", Toast.LENGTH_SHORT, true).show();
                    }
                }
            });
        }

    }
}
