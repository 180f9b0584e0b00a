/*
 * Collects a feedback message and a contact string, checks that both are non-blank, and posts them
 * as form fields to the server's feedback submit endpoint through xUtils. The reply body is parsed
 * with Gson into DoctorVo_Entity_Result. Only a status code of 200 counts as success, which shows
 * a thank-you toast and closes the screen. A parse failure, any other code or a transport error
 * shows a failure toast instead. A progress indicator is shown before the request and hidden in
 * the onFinished callback.
 */
package com.dalralio.music1.activity;

import Bean.DoctorVo_Entity_Result;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.main_top)
    private TopBarView top_bar;
    @ViewInject(R.id.et_suggest)
    private EditText et_suggest;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        top_bar.setTitle("帮助与反馈");
        ImageView iv_left = top_bar.getIv_left();
        iv_left.setImageResource(R.drawable.back);
        iv_left.setVisibility(View.VISIBLE);
        // The back arrow in the top bar closes the screen through BaseActivity.finishActivity.
        iv_left.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_finish})
    private void onFinishClick(View view) {
        RequestFeedBack();
    }

    private void RequestFeedBack() {
        // Validation stops at the first blank field and shows one info toast; for example, with
        // both fields empty only the content prompt appears.
        if (StringUtils.isBlank(et_suggest.getText().toString())) {
            RxToast.info(this, "请输入反馈内容!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        if (StringUtils.isBlank(et_phone.getText().toString())) {
            RxToast.info(this, "请输入联系方式!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        // The progress indicator is shown only after validation passes, so the early returns above
        // never leave it open; onFinished hides it.
        showProgress();
        RequestParams requestParams = new RequestParams("https://music-api.example/api/gbook/submit");
        requestParams.addBodyParameter("content", et_suggest.getText().toString()+"");
        requestParams.addBodyParameter("mobile", et_phone.getText().toString()+"");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A parse exception is swallowed, so bean_entity stays null and takes the failure
                // toast below instead of crashing the callback.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                DoctorVo_Entity_Result bean_entity = null;
                try {
                    bean_entity = gson.fromJson(result, DoctorVo_Entity_Result.class);
                } catch (Exception e) {
                }
                if (bean_entity == null) {
                    RxToast.error(FeedBackActivity.this, "反馈失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                // A 403 and every other non-200 code end the same way; only 200 reaches the
                // success path.
                if (bean_entity.getStatusCode() == 403) {
                    RxToast.error(FeedBackActivity.this, "反馈失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                if (bean_entity.getStatusCode() != 200) {
                    RxToast.error(FeedBackActivity.this, "反馈失败!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                RxToast.success(FeedBackActivity.this, "感谢您的反馈!", Toast.LENGTH_SHORT, true).show();
                // The screen closes only after success; on failure the typed text stays so the
                // user can send again.
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                RxToast.error(FeedBackActivity.this, "反馈失败!", Toast.LENGTH_SHORT, true).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }
}
