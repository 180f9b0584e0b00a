/*
 * Read-only profile screen. initView binds the views and the change-password link; showVipInfo
 * then fills them once from the logged-in user held by MyApplication. Each line is a label
 * followed by a value converted from the user's fields. If no user is held, the views are left
 * unfilled. The change-password link opens the password screen through ActivityJumpManager with
 * FindPasswordActivity.pwd_formset.
 */
package com.dalralio.music1.activity;

import Bean.VipVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.DateTimeUtil;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;

/**
 * 我的资料：显示当前登录用户的信息，可修改密码
 */
public class MyDataActivity extends BaseActivity {

    private TopBarView top_view;
    private TextView textview_nick;
    private TextView textview_mobile;
    private TextView textview_sex;
    private TextView textview_birthday;
    private TextView textview_type;
    private TextView textview_vip;
    private TextView textview_regtime;
    private TextView textview_changepwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydata_activity);
        // initView must run first, because showVipInfo writes into the fields it assigns.
        initView();
        showVipInfo();
    }

    private void initView() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("我的资料");
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        textview_nick = (TextView) findViewById(R.id.textview_nick);
        textview_mobile = (TextView) findViewById(R.id.textview_mobile);
        textview_sex = (TextView) findViewById(R.id.textview_sex);
        textview_birthday = (TextView) findViewById(R.id.textview_birthday);
        textview_type = (TextView) findViewById(R.id.textview_type);
        textview_vip = (TextView) findViewById(R.id.textview_vip);
        textview_regtime = (TextView) findViewById(R.id.textview_regtime);
        textview_changepwd = (TextView) findViewById(R.id.textview_changepwd);
        textview_changepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumpManager.toSeekPasswordActivity(MyDataActivity.this, FindPasswordActivity.pwd_formset);
            }
        });
    }

    private void showVipInfo() {
        VipVo_Entity vip = MyApplication.getInstance().getVipVo_entity();
        // With no logged-in user, this returns before touching any view.
        if (vip == null) {
            return;
        }
        textview_nick.setText("昵称:" + StringUtils.getStringValueEx(vip.getNick()));
        textview_mobile.setText("手机号:" + StringUtils.getStringValueEx(vip.getMobile()));
        // Sex is nullable: null gives an empty value, 2 gives 女, and any other value gives 男, e.g.
        // 1 or 0 both show 男.
        String sex = "";
        if (vip.getSex() != null) {
            sex = vip.getSex() == 2 ? "女" : "男";
        }
        textview_sex.setText("性别:" + sex);
        // Birthday and reg_time are formatted with GetDateStr and a pattern. vip_time below uses
        // transferLongToDate instead.
        textview_birthday.setText("生日:" + DateTimeUtil.GetDateStr(vip.getBirthday(), "yyyy-MM-dd"));
        // Type 1 shows 患者; every other value, including 0, shows 医生.
        textview_type.setText("身份:" + (vip.getType() == 1 ? "患者" : "医生"));
        // Status 0 shows the not-active text. Any nonzero status shows the vip_time date as the
        // expiry.
        if (vip.getVip_status() == 0) {
            textview_vip.setText("会员:未开通或已到期");
        } else {
            textview_vip.setText("会员:有效期至" + DateTimeUtil.transferLongToDate("yyyy-MM-dd", vip.getVip_time()));
        }
        textview_regtime.setText("注册时间:" + DateTimeUtil.GetDateStr(vip.getReg_time(), "yyyy-MM-dd"));
    }
}
