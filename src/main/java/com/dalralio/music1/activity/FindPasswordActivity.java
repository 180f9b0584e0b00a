/*
 * Drives a two-step password reset by phone: the user requests an SMS code, the code is verified
 * with the server, and then a new password is submitted together with the phone and code. One
 * shared click listener serves the next and send_again buttons. The visibility of
 * linearLayout_phone records which step is active: visible means verification, hidden means reset.
 * Each request is an xUtils form POST whose JSON reply Gson parses into Base_Entity, where status
 * 200 means success. After a code is sent, a 60-second CountDownTimer locks the resend button and
 * shows the remaining seconds.
 */
package com.dalralio.music1.activity;

import Bean.Base_Entity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.RxDataTool;
import com.tamsiree.rxkit.view.RxToast;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.find_password)
public class FindPasswordActivity extends BaseActivity {
    @ViewInject(R.id.top_view)
    private TopBarView top_bar;
    @ViewInject(R.id.ed_phone)
    private EditText ed_phone;
    @ViewInject(R.id.ed_verification_code)
    private EditText ed_verification_code;
    @ViewInject(R.id.edittext_password)
    private EditText edittext_password;
    @ViewInject(R.id.next)
    private TextView next;
    @ViewInject(R.id.send_again)
    private TextView send_again;
    @ViewInject(R.id.linearLayout_phone)
    private LinearLayout linearLayout_phone;
    @ViewInject(R.id.linearLayout_code)
    private LinearLayout linearLayout_code;

    /**
     * Phone and code hold the last values read by the click listener; ResetPaw rereads the fields
     * instead of using them.
     */
    private String Phone;
    private String code;
    /**
     * Values for the form intent extra: pwd_formset selects the change-password title, and
     * pwd_formfind, also the default when the extra is absent, selects the seek-password title.
     */
    public static int pwd_formfind = 1;
    public static int pwd_formset = 2;
    private int form = pwd_formfind;
    /**
     * Holds the running timer; a new one is created on each successful send.
     */
    private CountDownTimer myCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than pwd_formset, for example 0 or 1, ends up with the seek-password
        // title in initView.
        form = getIntent().getIntExtra("form", pwd_formfind);
        initView();
    }

    private void initView() {
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        if (form == pwd_formset)
            top_bar.setTitle(getString(R.string.changepwd));
        else
            top_bar.setTitle(getString(R.string.seek_pwd));

        // Both buttons share one listener that branches on the clicked view's id.
        next.setOnClickListener(viewOnClickListener);
        send_again.setOnClickListener(viewOnClickListener);
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == send_again.getId()) {
                // The trimmed phone goes to SendCode as is; any rejection comes back as the
                // server's message through parseResultData.
                Phone = ed_phone.getText().toString().trim();
                SendCode(Phone);
            } else if (v.getId() == next.getId()) {
                // Only a successful CodeVerify hides linearLayout_phone, so while it is visible a
                // click on next verifies the code, and after that it submits the reset.
                if (linearLayout_phone.getVisibility() == View.VISIBLE) {
                    Phone = ed_phone.getText().toString().trim();
                    code = ed_verification_code.getText().toString();
                    CodeVerify(code, Phone);
                } else {
                    if (checkETInfo()) {
                        ResetPaw();
                    }
                }
            }
        }
    };

    private void CodeVerify(String code, String phone) {
        // The code is checked before the phone, so with both empty only the code error shows.
        if (RxDataTool.isNullString(code)) {
            RxToast.error(this, "验证码不能为空", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (RxDataTool.isNullString(phone)) {
            RxToast.error(this, "手机号码不能为空", Toast.LENGTH_SHORT, true).show();
            return;
        }
        final RequestParams requestParams = new RequestParams("https://music-api.example/api/etc/check_sms");
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("smsYzm", code);
        showProgress();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A malformed body throws, the exception is swallowed, and bean_entity stays null,
                // which the next check treats as a failed verification.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity bean_entity = null;
                try {
                    bean_entity = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                if (bean_entity == null || bean_entity.getStatusCode() != 200) {
                    RxToast.error(FindPasswordActivity.this, "验证失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                RxToast.success(FindPasswordActivity.this, "验证成功!", Toast.LENGTH_SHORT, true).show();
                // Hiding both layouts moves the screen to the reset step: the next click on next
                // goes to checkETInfo and ResetPaw, and the button now reads as the modify action.
                linearLayout_phone.setVisibility(View.GONE);
                linearLayout_code.setVisibility(View.GONE);
                next.setText("修 改");
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                RxToast.error(FindPasswordActivity.this, "验证失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A cancellation is reported as a failed verification, the same as a transport
                // error.
                RxToast.error(FindPasswordActivity.this, "验证失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    private void SendCode(final String phone) {
        final RequestParams requestParams = new RequestParams("https://music-api.example/api/etc/send_sms");
        requestParams.addBodyParameter("mobile", phone);
        // The type field is always the fixed string 1 from this screen.
        requestParams.addBodyParameter("type", "1");
        showProgress();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity bean_entity = null;
                try {
                    bean_entity = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                // parseResultData decides whether the send succeeded, and it also starts the
                // countdown.
                parseResultData(bean_entity);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // The exception message is appended to the toast, so the text varies with the
                // error.
                RxToast.error(FindPasswordActivity.this, "验证码发送失败," + ex.getMessage(), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled send goes through parseResultData with null, so it shows the generic
                // send-failure toast and starts no timer.
                parseResultData(null);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    /**
     * Null means no usable reply. A non-200 status shows the server's message followed by "!".
     * Only status 200 starts the resend countdown.
     */
    private void parseResultData(Base_Entity base_entity) {
        if (base_entity == null) {
            RxToast.error(this, "验证码发送失败!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (base_entity.getStatusCode() != 200) {
            RxToast.error(this, base_entity.getMessage() + "!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        RxToast.success(this, "验证码发送成功!", Toast.LENGTH_SHORT, true).show();
        setCountDownTimer();
    }

    private void setCountDownTimer() {
        // The button stays disabled for the whole countdown; onFinish enables it again.
        send_again.setEnabled(false);
        // The timer runs 60 000 ms in total and ticks every 1 000 ms.
        myCountDownTime = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // This gives the whole seconds left, rounded down; for example, 59 400 ms gives
                // 59. Since mm is at most 60 here, % 61 leaves it as it is.
                long mm = (millisUntilFinished / 1000);
                if (mm > 0) {
                    mm = (mm) % 61;
                    send_again.setText(mm + getResources().getString(R.string.milliseond));
                    // The listener is cleared on every tick and restored in onFinish, so clicks
                    // during the countdown do nothing.
                    send_again.setOnClickListener(null);
                }
            }

            @Override
            public void onFinish() {
                send_again.setEnabled(true);
                send_again.setText(getResources().getString(R.string.send_again));
                // Restoring the shared listener lets send_again request a new code again.
                send_again.setOnClickListener(viewOnClickListener);
            }
        };
        myCountDownTime.start();
    }

    /**
     * Checks run in order (phone, code, password, then password length) and return false after the
     * first failure's toast. For example, a five-character password fails with psw_tip only once
     * the other three fields are filled.
     */
    private boolean checkETInfo() {
        String phone = ed_phone.getText().toString().trim();
        String code = ed_verification_code.getText().toString().trim();
        String psw = edittext_password.getText().toString().trim();
        if (StringUtils.isNull(phone)) {
            RxToast.error(this, "请输入你手机号码", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        if (StringUtils.isNull(code)) {
            RxToast.error(this, "请输入你收到的验证码", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        if (StringUtils.isNull(psw)) {
            RxToast.error(this, "请输入你的密码", Toast.LENGTH_SHORT, true).show();
            return false;
        }
        if (psw.length() < 6) {
            RxToast.error(this, getString(R.string.psw_tip), Toast.LENGTH_SHORT, true).show();
            return false;
        }
        return true;
    }

    private void ResetPaw() {
        // The fields are reread and trimmed here, so the request sends whatever the hidden phone
        // and code fields still hold, not the saved Phone and code.
        String phone = ed_phone.getText().toString().trim();
        String code = ed_verification_code.getText().toString().trim();
        String psw = edittext_password.getText().toString().trim();
        RequestParams requestParams = new RequestParams("https://music-api.example/api/vip/forget");
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("password", psw);
        requestParams.addBodyParameter("smsYzm", code);
        showProgress();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity bean_entity = null;
                try {
                    bean_entity = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {
                }
                if (bean_entity == null) {
                    RxToast.error(FindPasswordActivity.this, "重设密码失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (bean_entity.getStatusCode() != 200) {
                    // A non-200 reply shows the server's message; the +"" concatenation turns a
                    // null message into the text "null".
                    RxToast.error(FindPasswordActivity.this, bean_entity.getMessage()+"", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                RxToast.success(FindPasswordActivity.this, "重设密码成功!", Toast.LENGTH_SHORT, true).show();
                // Only success closes the screen; every failure path leaves it on the reset step
                // for another try.
                finish();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                RxToast.error(FindPasswordActivity.this, "重设密码失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                RxToast.error(FindPasswordActivity.this, "重设密码失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

}
