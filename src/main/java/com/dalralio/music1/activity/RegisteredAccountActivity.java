/*
 * Collects nickname, phone, SMS code, password, optional sex, birthday and invite code, and posts
 * them to a registration endpoint. The send-again label calls SendCode, whose reply goes through
 * parseResultData. A success there starts a 60-second countdown that disables the label and later
 * restores viewOnClickListener. The finish button checks the fields in a fixed order and posts the
 * form with the shared sex field. On status 200 it opens the login screen and closes this
 * activity, and onDestroy stops any running countdown.
 */
package com.dalralio.music1.activity;

import Bean.Base_Entity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.dialog.RxDialogChooseSex;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.RxDataTool;
import com.tamsiree.rxkit.view.RxToast;
import com.tamsiree.rxui.view.dialog.RxDialogDate;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from this annotation rather than a setContentView call, and the fields below
 * are matched to views by their ViewInject ids.
 */
@ContentView(R.layout.registered_account)
public class RegisteredAccountActivity extends BaseActivity {

    @ViewInject(R.id.top_view)
    private TopBarView top_bar;
    @ViewInject(R.id.edittext_phone)
    private EditText edittext_phone;
    @ViewInject(R.id.edittext_verification_code)
    private EditText edittext_verification_code;
    @ViewInject(R.id.edittext_password)
    private EditText edittext_password;
    @ViewInject(R.id.edittext_user)
    private EditText edittext_user;
    @ViewInject(R.id.ed_yaoqing_code)
    private EditText ed_yaoqing_code;
    @ViewInject(R.id.textview_sex)
    private TextView textview_sex;
    @ViewInject(R.id.textview_birthday)
    private TextView textview_birthday;
    @ViewInject(R.id.textview_send_again)
    private TextView textview_send_again;
    /**
     * Holds the running resend countdown so onDestroy can cancel it. It stays null until the first
     * successful code send.
     */
    private CountDownTimer myCountDownTime;
    /**
     * Sent as the sex body parameter. It starts at 1, and the sex dialog sets it to 2 or back to
     * 1.
     */
    private int sex = 1;// 1男

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where no code was ever sent. Cancelling keeps onTick and
        // onFinish from touching views after the activity is destroyed.
        if (myCountDownTime != null) {
            myCountDownTime.cancel();
        }
    }

    private void initView() {
        top_bar.setTitle("注册");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        top_bar.setLeftImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        textview_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year wheel is limited to 1940 through 1994. The day checkbox is hidden, but
                // its checked state is still read on confirm.
                final RxDialogDate RxWheelDate = new RxDialogDate(RegisteredAccountActivity.this, 1940, 1994);
                RxWheelDate.getCheckBoxDay().setVisibility(View.INVISIBLE);
                RxWheelDate.getSureView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the day box checked the text reads year-month-day, e.g. 1990-5-12.
                        // Otherwise the day is left off, giving 1990-5- with a trailing dash.
                        if (RxWheelDate.getCheckBoxDay().isChecked()) {
                            textview_birthday.setText(RxWheelDate.getSelectorYear() + "-" + RxWheelDate.getSelectorMonth() + "-" + RxWheelDate.getSelectorDay());
                        } else {
                            textview_birthday.setText(RxWheelDate.getSelectorYear() + "-" + RxWheelDate.getSelectorMonth() + "-");
                        }
                        RxWheelDate.cancel();
                    }
                });

                RxWheelDate.getCancleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxWheelDate.cancel();
                    }
                });
                RxWheelDate.show();
            }
        });
        // This same listener instance is removed during the countdown and put back when it ends,
        // so it must stay the one held in the field.
        textview_send_again.setOnClickListener(viewOnClickListener);
    }

    /**
     * Bound through the Event annotation to the sex row. Each choice closes the dialog and sets
     * both the label and the sex field, so the shown text and the sent value stay in step.
     */
    @Event(value = R.id.relative_select_sex, type = View.OnClickListener.class)
    private void onSexClicked(View v) {
        final RxDialogChooseSex dialogChooseSex = new RxDialogChooseSex(this);
        dialogChooseSex.getWomanView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChooseSex.cancel();
                textview_sex.setText("女");
                sex = 2;
            }
        });
        dialogChooseSex.getManView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChooseSex.cancel();
                textview_sex.setText("男");
                sex = 1;
            }
        });
        dialogChooseSex.show();
    }

    @Event(value = R.id.button_finish, type = View.OnClickListener.class)
    private void onFinishClicked(View v) {
        ToRegistered();
    }

    /**
     * Reads all inputs, stops at the first failed check with a toast, then posts the form. Checks
     * run in this order: nickname, phone, code, password present, then password length. Birthday
     * and invite code are optional and go out as empty strings when blank.
     */
    private void ToRegistered() {
        String user = edittext_user.getText().toString().trim();
        String phone = edittext_phone.getText().toString().trim();
        String Verification = edittext_verification_code.getText().toString().trim();
        String password = edittext_password.getText().toString().trim();
        String birthday = textview_birthday.getText().toString().trim();
        if (RxDataTool.isNullString(birthday)) {
            birthday = "";
        }
        String oyaoqingcode = ed_yaoqing_code.getText().toString().trim();
        if (RxDataTool.isNullString(oyaoqingcode)) {
            oyaoqingcode = "";
        }
        if (StringUtils.isNull(user)) {
            RxToast.error(this, getString(R.string.nickname), Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isNull(phone)) {
            RxToast.error(this, "请输入手机号码", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isNull(Verification)) {
            RxToast.error(this, "验证码不能为空", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isNull(password)) {
            RxToast.error(this, getString(R.string.et_input_paw), Toast.LENGTH_SHORT, true).show();
            return;
        }
        // Length is measured after trim, so a password typed as " 12345 " counts as 5 characters
        // and is rejected.
        if (password.length() < 6) {
            RxToast.error(this, getString(R.string.psw_tip), Toast.LENGTH_SHORT, true).show();
            return;
        }
        RequestParams requestParams = new RequestParams("https://music-server.example/api/vip/reg");
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("smsYzm", Verification);
        requestParams.addBodyParameter("nick", user);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("sex", sex);
        requestParams.addBodyParameter("birthday", birthday);
        requestParams.addBodyParameter("invitecode", oyaoqingcode);
        // Balanced by hideProgress in onFinished, which the xUtils callback runs after success,
        // error or cancel alike.
        showProgress();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A JSON parse failure leaves temp null, which falls through to the generic
                // failure toast instead of throwing.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity temp = null;
                try {
                    temp = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {

                }
                if (temp != null) {
                    // Only statusCode 200 counts as success. Any other code shows the server
                    // message, where + "" turns a null message into the text null.
                    if (temp.getStatusCode() == 200) {
                        RxToast.success(RegisteredAccountActivity.this, "注册成功!", Toast.LENGTH_SHORT, true).show();
                        // Opens login with argument 0 and finishes this screen, so Back does not
                        // return to the filled form.
                        ActivityJumpManager.toLoginActivity(RegisteredAccountActivity.this, 0);
                        finish();
                    } else {
                        RxToast.error(RegisteredAccountActivity.this, temp.getMessage() + "", Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    RxToast.error(RegisteredAccountActivity.this, "注册失败!", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Whatever the error type, the same network-error toast is shown.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                RxToast.error(RegisteredAccountActivity.this, "网络错误!", Toast.LENGTH_SHORT, true).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is reported to the user as a failed registration.
                RxToast.error(RegisteredAccountActivity.this, "注册失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onFinished() {
                hideProgress();

            }
        });
    }

    /**
     * 发送验证码
     */
    private void SendCode(String phone) {
        // Posts the phone with type 2 to the SMS endpoint. The parsed reply, or null, goes to
        // parseResultData, which decides whether the countdown starts.
        RequestParams requestParams = new RequestParams("https://music-server.example/api/etc/send_sms");
        requestParams.addBodyParameter("mobile", phone);
        requestParams.addBodyParameter("type", "2");
        showProgress();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                Base_Entity temp = null;
                try {
                    temp = gson.fromJson(result, Base_Entity.class);
                } catch (Exception e) {

                }
                // temp is null when parsing fails, and parseResultData reports that as a failed
                // send.
                parseResultData(temp);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Unlike the cancel path, this toast appends the exception message.
                RxToast.error(RegisteredAccountActivity.this, "验证码发送失败," + ex.getMessage(), Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled send is routed through the same null path as an unreadable reply.
                parseResultData(null);
            }

            @Override
            public void onFinished() {
                hideProgress();

            }
        });
    }

    /**
     * Kept in a field so the countdown can detach and reattach it. The id check means it reacts
     * only to the resend label, and a blank phone is refused before any request is made.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == textview_send_again.getId()) {
                String phone = edittext_phone.getText().toString().trim();
                if (RxDataTool.isNullString(phone)) {
                    RxToast.error(RegisteredAccountActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                //发送验证码
                SendCode(phone);
            }
        }
    };


    /**
     * Handles every SMS outcome in one place: null means no usable reply, 200 means sent and
     * starts the countdown, and anything else shows the server message.
     */
    private void parseResultData(Base_Entity temp) {
        if (temp == null) {
            RxToast.error(RegisteredAccountActivity.this, "验证码发送失败!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (temp.getStatusCode() == 200) {
            RxToast.success(RegisteredAccountActivity.this, "验证码发送成功!", Toast.LENGTH_SHORT, true).show();
            setCountDownTimer();
        } else {
            RxToast.error(RegisteredAccountActivity.this, temp.getMessage() + "!", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * 验证码倒计时
     */
    private void setCountDownTimer() {
        // Disabled at once so the label cannot be tapped again before the first tick runs.
        textview_send_again.setEnabled(false);
        int time = 60 * 1000;
        // Runs for 60,000 ms with one tick every 1,000 ms.
        myCountDownTime = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //获取剩余的秒
                long seconds = millisUntilFinished / 1000;
                // The value never exceeds 60 here, so the modulo leaves it unchanged; 45,000 ms
                // left shows 45. The click listener is also cleared on each tick.
                if (seconds > 0) {
                    long num = (seconds % 61);
                    textview_send_again.setText(num + getString(R.string.milliseond));
                    textview_send_again.setOnClickListener(null);
                }
            }

            @Override
            public void onFinish() {
                // Re-enables the label and restores its text and the shared listener that the
                // ticks removed.
                textview_send_again.setEnabled(true);
                textview_send_again.setText(getString(R.string.send_again));
                textview_send_again.setOnClickListener(viewOnClickListener);

            }
        }.start();
    }
}
