/*
 * Form for entering one hearing test: six threshold values per ear at 250 to 8000 Hz, plus a
 * frequency, loudness and average value for each ear, which are posted to the server. The save
 * label in the top bar calls uploadResults. That method first requires every field to be
 * non-blank, then builds the request while it range-checks the parsed integers, and posts only if
 * every check passes. A 200 reply shows a toast and closes the screen one second later, and any
 * request error shows a failure toast. The fields carry ViewInject ids from the layout named by
 * ContentView.
 */
package com.dalralio.music1.activity;

import Bean.VipVo_Entity_Result;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.input_test_result_activity)
public class EarInputDataActivity extends BaseActivity {
    @ViewInject(R.id.top_view)
    private TopBarView top_view;

    @ViewInject(R.id.edittext_left_250hz)
    private EditText edittext_left_250hz;
    @ViewInject(R.id.edittext_left_500hz)
    private EditText edittext_left_500hz;
    @ViewInject(R.id.edittext_left_1000hz)
    private EditText edittext_left_1000hz;
    @ViewInject(R.id.edittext_left_2000hz)
    private EditText edittext_left_2000hz;
    @ViewInject(R.id.edittext_left_4000hz)
    private EditText edittext_left_4000hz;
    @ViewInject(R.id.edittext_left_8000hz)
    private EditText edittext_left_8000hz;

    @ViewInject(R.id.edittext_right_250hz)
    private EditText edittext_right_250hz;
    @ViewInject(R.id.edittext_right_500hz)
    private EditText edittext_right_500hz;
    @ViewInject(R.id.edittext_right_1000hz)
    private EditText edittext_right_1000hz;
    @ViewInject(R.id.edittext_right_2000hz)
    private EditText edittext_right_2000hz;
    @ViewInject(R.id.edittext_right_4000hz)
    private EditText edittext_right_4000hz;
    @ViewInject(R.id.edittext_right_8000hz)
    private EditText edittext_right_8000hz;

    /**
     * Each ear's hz, db and av fields are sent as that ear's frequency, volume and average
     * parameters.
     */
    @ViewInject(R.id.edittext_left_erming_hz)
    private EditText edittext_left_erming_hz;
    @ViewInject(R.id.edittext_left_erming_db)
    private EditText edittext_left_erming_db;
    @ViewInject(R.id.edittext_left_erming_av)
    private EditText edittext_left_erming_av;

    @ViewInject(R.id.edittext_right_erming_hz)
    private EditText edittext_right_erming_hz;
    @ViewInject(R.id.edittext_right_erming_db)
    private EditText edittext_right_erming_db;
    @ViewInject(R.id.edittext_right_erming_av)
    private EditText edittext_right_erming_av;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    private void initView(){
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle("添加测试结果");
        top_view.getIv_left().setVisibility(View.VISIBLE);
        top_view.getIv_left().setImageResource(R.drawable.back);
        top_view.getIv_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The right-hand text of the top bar becomes the save button that starts uploadResults.
        top_view.getTv_right().setVisibility(View.VISIBLE);
        top_view.getTv_right().setText("保存");
        top_view.getTv_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadResults();
            }
        });
    }

    /**
     * Order matters here: blank check, then parameters are added and range-checked one by one. Any
     * failed check returns before anything is posted, so the partly filled params are simply
     * dropped.
     */
    private void uploadResults(){
        // All 18 fields must be non-blank, that is six thresholds per ear plus three values per
        // ear; one blank field shows an error toast and stops.
        if ( StringUtils.isBlank(edittext_left_250hz.getText().toString()) ||
                StringUtils.isBlank(edittext_left_500hz.getText().toString()) ||
                StringUtils.isBlank(edittext_left_1000hz.getText().toString()) ||
                StringUtils.isBlank(edittext_left_2000hz.getText().toString()) ||
                StringUtils.isBlank(edittext_left_4000hz.getText().toString()) ||
                StringUtils.isBlank(edittext_left_8000hz.getText().toString()) ||

                StringUtils.isBlank(edittext_right_250hz.getText().toString()) ||
                StringUtils.isBlank(edittext_right_500hz.getText().toString()) ||
                StringUtils.isBlank(edittext_right_1000hz.getText().toString()) ||
                StringUtils.isBlank(edittext_right_2000hz.getText().toString()) ||
                StringUtils.isBlank(edittext_right_4000hz.getText().toString()) ||
                StringUtils.isBlank(edittext_right_8000hz.getText().toString()) ||

                StringUtils.isBlank(edittext_left_erming_hz.getText().toString()) ||
                StringUtils.isBlank(edittext_left_erming_db.getText().toString()) ||
                StringUtils.isBlank(edittext_left_erming_av.getText().toString()) ||

                StringUtils.isBlank(edittext_right_erming_hz.getText().toString()) ||
                StringUtils.isBlank(edittext_right_erming_db.getText().toString()) ||
                StringUtils.isBlank(edittext_right_erming_av.getText().toString())
                ){
            RxToast.error(this, "请填入正确数值!",Toast.LENGTH_SHORT,true).show();
            return;
        }
        // Besides the session id and token, each ear's thresholds go as a JSON object string built
        // by concatenation, keyed by frequency from 8000 down to 250 and holding the values as
        // typed. For example, left values 20, 25, 30, 35, 40, 45 for 250 to 8000 give
        // {"8000":45,"4000":40,"2000":35,"1000":30,"500":25,"250":20}.
        RequestParams params = new RequestParams("https://api.musicapp.example/api/testLog/add");
        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        //测试结果左耳
        params.addBodyParameter("left_ear", "{\"8000\":"+edittext_left_8000hz.getText().toString()+",\"4000\":"+edittext_left_4000hz.getText().toString()+",\"2000\":"
                +edittext_left_2000hz.getText().toString()+",\"1000\":"+edittext_left_1000hz.getText().toString()+",\"500\":"+edittext_left_500hz.getText().toString()+",\"250\":"+edittext_left_250hz.getText().toString()+"}");
        //左耳阈值  平均值
        int left_hq = Integer.parseInt(edittext_left_erming_av.getText().toString().trim());
        // The trimmed average must lie in 1 to 90 inclusive; 0 or 91 shows a long toast and ends
        // the upload even though the value was already added to params.
        params.addBodyParameter("left_ear_avg", left_hq );
        if(left_hq >90||left_hq<1){
            Toast.makeText(EarInputDataActivity.this,"听力范围为1-90",Toast.LENGTH_LONG).show();
            return;
        }
        //左耳大声 分贝数
        int step2_input_step2_db = Integer.parseInt(edittext_left_erming_db.getText().toString().trim());
        // Loudness uses the same 1 to 90 bounds as the average.
        params.addBodyParameter("left_volume", step2_input_step2_db);
        if(step2_input_step2_db >90||step2_input_step2_db<1){
            Toast.makeText(EarInputDataActivity.this,"响度范围为1-90",Toast.LENGTH_LONG).show();
            return;
        }
        //左耳大声 频率
        int step2_input_step2_hz = Integer.parseInt(edittext_left_erming_hz.getText().toString().trim());
        // Frequency is accepted from 1 to 16000, so 8000 passes and 20000 stops the upload.
        params.addBodyParameter("left_frequency", step2_input_step2_hz);
        if(step2_input_step2_hz >16000||step2_input_step2_hz<1){
            Toast.makeText(EarInputDataActivity.this,"频率范围为1-16000",Toast.LENGTH_LONG).show();
            return;
        }
        //测试结果右耳
        params.addBodyParameter("right_ear", "{\"8000\":"+edittext_right_8000hz.getText().toString()+",\"4000\":"+edittext_right_4000hz.getText().toString()+",\"2000\":"
                +edittext_right_2000hz.getText().toString()+",\"1000\":"+edittext_right_1000hz.getText().toString()+",\"500\":"+edittext_right_500hz.getText().toString()+",\"250\":"+edittext_right_250hz.getText().toString()+"}");
        //右耳阈值  平均值
        int right_hq = Integer.parseInt(edittext_right_erming_av.getText().toString().trim());
        // The right ear repeats the left ear's checks in the same order with the same bounds.
        params.addBodyParameter("right_ear_avg", right_hq);
        if(right_hq >90||right_hq<1){
            Toast.makeText(EarInputDataActivity.this,"听力范围为1-90",Toast.LENGTH_LONG).show();
            return;
        }
        //右耳大声 分贝数
        int step3_input_step2_db = Integer.parseInt(edittext_right_erming_db.getText().toString().trim());
        params.addBodyParameter("right_volume", step3_input_step2_db);
        if(step3_input_step2_db >90||step3_input_step2_db<1){
            Toast.makeText(EarInputDataActivity.this,"响度范围为1-90",Toast.LENGTH_LONG).show();
            return;
        }
        //右耳大声 频率
        int step3_input_step2_hz = Integer.parseInt(edittext_right_erming_hz.getText().toString().trim());
        params.addBodyParameter("right_frequency", step3_input_step2_hz);
        if(step3_input_step2_hz >16000||step3_input_step2_hz<1){
            Toast.makeText(EarInputDataActivity.this,"频率范围为1-16000",Toast.LENGTH_LONG).show();
            return;
        }
        // Progress appears only once every check has passed, and onFinished hides it whether the
        // post succeeds or fails.
        showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Only the status code of the reply is used. A parse failure or a non-200 status
                // returns without any toast, and the screen stays open.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result loginResult = null;
                try {
                    loginResult = gson.fromJson(s, VipVo_Entity_Result.class);
                } catch (Exception e) {}

                if ( loginResult == null ){
                    return;
                }
                if (loginResult.getStatusCode() != 200) {
                    return;
                }
                RxToast.success(EarInputDataActivity.this, "添加测试成功!",Toast.LENGTH_SHORT,true).show();
                // The task runs once after 1000 ms on the Timer's own thread; it cancels the timer
                // so that thread can end and then finishes the activity, which leaves the success
                // toast visible for about a second.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        t.cancel();
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) throwable;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // The same failure toast is shown for every error, whether it is an HttpException
                // or anything else.
                RxToast.error(EarInputDataActivity.this, "添加测试失败!",Toast.LENGTH_SHORT,true).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });

    }
}
