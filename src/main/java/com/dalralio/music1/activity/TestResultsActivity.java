/*
 * Shows one hearing test record from the intent as a left/right chart of dB per frequency plus
 * text summaries, and in upload mode posts the record to the server and offers a plan button.
 * onCreate reads the record and builds the hearing-grade bands. setResult then copies
 * per-frequency values into the two arrays the chart reads and fills the summaries. uploadResults
 * must follow setResult because it serializes the lists that setResult stores. The needUpload
 * flag, read once at creation, decides whether back asks for confirmation, whether the plan button
 * appears and whether uploads and retries happen, while a Handler-driven runnable advances the
 * plan dialog's progress until the screen closes.
 */
package com.dalralio.music1.activity;

import Bean.TestLogVo_Entity;
import Bean.VipVo_Entity_Result;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.dialog.CustomDialog;
import com.dalralio.music1.dialog.CustomWaitingDialog;
import com.dalralio.music1.model.HZandDBInfo;
import com.dalralio.music1.model.TestResultDescribe;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TestResultsActivity extends BaseActivity {

    private TopBarView top_view;
    private ImageView iv_top_left;
    private LineChartView mChart;
    private TextView tv_results_ear;
    private TextView tv_results_tinnitus;

    /**
     * Parallel to mLabelsHz: chart point i is labelled here and filled from records whose Hz
     * equals mLabelsHz[i], so both arrays must keep the same length and order.
     */
    private final String[] mLabelsThree = {"250Hz", "500Hz", "1kHz", "2kHz", "4kHz", "8kHz" };
    private final int[] mLabelsHz = {250, 500, 1000, 2000, 4000, 8000};

    /**
     * Six slots per ear, one per entry of mLabelsHz; a frequency with no matching record keeps the
     * default 0.
     */
    private float lefts[] = new float[6];
    private float rights[] = new float[6];
    /**
     * Holds references to lefts and rights rather than copies, so setResult writing into those
     * arrays is what fills the chart data; row 0 is the left ear, row 1 the right.
     */
    private float[][] mValuesThree = {lefts,rights};

    private TestLogVo_Entity testLogVo_entity;

    /**
     * When true the screen uploads on open, shows the plan button and asks before leaving.
     */
    private boolean needUpload = false;
    /**
     * Outcome of the latest upload attempt, set by whichever callback ran so onFinished can decide
     * whether to offer a retry.
     */
    private boolean uploadResult = false;

    /**
     * Loaded and sorted in place by setResult; uploadResults serializes these same lists.
     */
    private List<HZandDBInfo> leftRecord = null;
    private List<HZandDBInfo> rightRecord = null;
    private ArrayList<TestResultDescribe> resultDescribeList = null;

    /**
     * Handler and runnable are non-null together only while the plan progress timer runs;
     * stopWaitingTimer clears both.
     */
    private Handler handlerProgressTimer = null;
    private Runnable runnableProgressTimer = null;

    /**
     * Created when the plan button is pressed and set back to null by its dialog buttons.
     */
    private CustomWaitingDialog.Builder builderWaiting = null;
    private CustomWaitingDialog dialogWaiting = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_results_activity);

        Intent intent = getIntent();
        testLogVo_entity = (TestLogVo_Entity) intent.getSerializableExtra("record");
        needUpload = intent.getBooleanExtra("needUpload", false);

        // A missing record shows an error toast and closes the screen; everything else sits in the
        // else branch, so nothing else runs.
        if (testLogVo_entity == null){
            RxToast.error(TestResultsActivity.this, getString(R.string.message_error), Toast.LENGTH_SHORT, true).show();
            finish();
        }else{
            initview();
            //听力等级（按平均听阈 dB）
            resultDescribeList = new ArrayList<TestResultDescribe>();
            resultDescribeList.add(new TestResultDescribe(0, 25, "听力正常"));
            resultDescribeList.add(new TestResultDescribe(26, 40, "轻度听力损伤"));
            resultDescribeList.add(new TestResultDescribe(41, 55, "中度听力损伤"));
            resultDescribeList.add(new TestResultDescribe(56, 70, "中重度听力损伤"));
            resultDescribeList.add(new TestResultDescribe(71, 90, "重度听力损伤"));
            resultDescribeList.add(new TestResultDescribe(91, Integer.MAX_VALUE, "极重度听力损伤"));
            setResult(); //设置结果
            // Upload comes after setResult because it serializes leftRecord and rightRecord, which
            // setResult loads.
            if (needUpload) { //上传
                uploadResults();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending progress tick so it cannot call finishActivity after the screen is
        // destroyed.
        stopWaitingTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only in upload mode, where it asks for confirmation; returning true
        // stops the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (needUpload){
                showQuitDailog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the positive button closes the screen, and setCancelable(false) means back or outside
     * taps cannot dismiss the prompt.
     */
    private void showQuitDailog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(getString(R.string.quit_test));

        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = builder.create();
        builder.setMessageGravity();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Copies each ear's measured dB into the chart arrays, draws the chart, then writes the
     * hearing and tinnitus summaries.
     */
    private void setResult(){
        leftRecord = testLogVo_entity.getLeftRecord();
        rightRecord = testLogVo_entity.getRightRecord();

        // If either list is missing, both arrays stay all zero and the chart still draws two flat
        // lines.
        if (leftRecord != null && rightRecord != null){
            Collections.sort(leftRecord);
            Collections.sort(rightRecord);

            // Every record with exactly the chart's Hz is copied, so with duplicates the last one
            // in sorted order wins; a left record of 1000 Hz at 35 dB sets lefts[2] to 35.
            for (int i=0;i<mLabelsThree.length;++i){
                for (HZandDBInfo item : leftRecord){
                    if (item.getHz() == mLabelsHz[i]){
                        lefts[i] = (float) item.getDb();
                    }
                }
                for (HZandDBInfo item : rightRecord){
                    if (item.getHz() == mLabelsHz[i]){
                        rights[i] = (float) item.getDb();
                    }
                }
            }
        }
        produceThree(mChart);

        // A description already stored in the record is kept; only a missing one is computed from
        // the average, which intValue truncates, so 40.9 dB becomes 40 and lands in the 26..40
        // band.
        if (StringUtils.isNull(testLogVo_entity.getLeftTestDescribe())){
            testLogVo_entity.setLeftTestDescribe(getEarTestStrResult(testLogVo_entity.getLeft_ear_avg().intValue()));
        }
        if (StringUtils.isNull(testLogVo_entity.getRightTestDescribe())){
            testLogVo_entity.setRightTestDescribe(getEarTestStrResult(testLogVo_entity.getRight_ear_avg().intValue()));
        }

        String left = testLogVo_entity.getLeft_ear_avg().intValue() + "dB  " + testLogVo_entity.getLeftTestDescribe();
        String right = testLogVo_entity.getRight_ear_avg().intValue() + "dB  " + testLogVo_entity.getRightTestDescribe();
        tv_results_ear.setText("左耳：" + left + "\n右耳：" + right);

        String left_tinnitus = "正常";
        String right_tinnitus = "正常";

        // Tinnitus values replace the default text only when volume and frequency are both present
        // and non-zero; a volume of 30 with frequency 0 still shows the default.
        if (testLogVo_entity.getLeft_volume() != null && testLogVo_entity.getLeft_frequency() != null
                && testLogVo_entity.getLeft_frequency().intValue() != 0 && testLogVo_entity.getLeft_volume().intValue() != 0){
            left_tinnitus = testLogVo_entity.getLeft_volume() + "dB  " + testLogVo_entity.getLeft_frequency() + "Hz";
        }

        if (testLogVo_entity.getRight_volume() != null && testLogVo_entity.getRight_frequency() != null
                && testLogVo_entity.getRight_frequency().intValue() != 0 && testLogVo_entity.getRight_volume().intValue() != 0){
            right_tinnitus = testLogVo_entity.getRight_volume() + "dB  " + testLogVo_entity.getRight_frequency() + "Hz";
        }
        tv_results_tinnitus.setText("左耳：" + left_tinnitus + "\n右耳：" + right_tinnitus);
    }

    private void initview(){
        top_view = (TopBarView)findViewById(R.id.top_view);
        top_view.setTitle(getString(R.string.testresults));
        iv_top_left = top_view.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the back key: confirm in upload mode, otherwise close directly.
                if (needUpload) {
                    showQuitDailog();
                }else {
                    finishActivity();
                }
            }
        });
        mChart = (LineChartView)findViewById(R.id.linechart);
        tv_results_ear = (TextView)findViewById(R.id.tv_results_ear);
        tv_results_tinnitus = (TextView)findViewById(R.id.tv_results_tinnitus);

        // The right-hand plan button is set up only in upload mode.
        if (!needUpload) return;
        top_view.getTv_right().setVisibility(View.VISIBLE);
        top_view.getTv_right().setText("生成方案");
        top_view.getTv_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderWaiting = new CustomWaitingDialog.Builder(TestResultsActivity.this);
                builderWaiting.setTitle("治疗方案生成中");
                builderWaiting.initFlikerProgressBar();
                // Both buttons run the same handler, which drops the dialog references and stops
                // the timer.
                builderWaiting.setPositiveButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                builderWaiting = null;
                                dialogWaiting = null;

                                stopWaitingTimer();
                            }
                        });
                builderWaiting.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                builderWaiting = null;
                                dialogWaiting = null;

                                stopWaitingTimer();
                            }
                        });
                dialogWaiting = builderWaiting.create();
                // Progress starts at 10 and each timer tick adds 10.
                builderWaiting.setProgress(10);
                builderWaiting.hideCancelButton();
                dialogWaiting.setCancelable(false);
                dialogWaiting.show();

                startWaitingTimer();
            }
        });
    }

    /**
     * Stopping first ensures only one tick chain runs. The first tick comes after 100 ms and later
     * ones every 1000 ms, so from 10 the ninth tick reaches 100, about 8.1 s after start. The
     * timer then stops, the dialog closes and the screen finishes.
     */
    private void startWaitingTimer(){
        stopWaitingTimer();
        handlerProgressTimer = new Handler();
        runnableProgressTimer = new Runnable() {
            @Override
            public void run() {
                // Rescheduling before the checks keeps the chain going; stopWaitingTimer removes
                // this pending post once progress reaches 100.
                handlerProgressTimer.postDelayed(this, 1000);

                if(builderWaiting != null){
                    builderWaiting.setProgress(builderWaiting.getProgress() + 10);
                }
                if (builderWaiting.getProgress() >= 100){
                    stopWaitingTimer();
                    dialogWaiting.dismiss();
                    finishActivity();
                }
            }
        };
        handlerProgressTimer.postDelayed(runnableProgressTimer, 100);
    }

    /**
     * Can run when no timer exists, as onDestroy and startWaitingTimer do; nulling both fields
     * marks the timer as stopped.
     */
    private void stopWaitingTimer(){
        if (null != handlerProgressTimer && null != runnableProgressTimer) {
            handlerProgressTimer.removeCallbacks(runnableProgressTimer);
        }
        handlerProgressTimer = null;
        runnableProgressTimer = null;
    }

    /**
     * Adds the left series from row 0 and the right series from row 1, then fixes the Y axis at 0
     * to 90 dB in steps of 10 and draws a full grid; setResult fills the arrays before calling
     * this.
     */
    private void produceThree(LineChartView mChart){
        //创建一条折线
        LineSet dataSet = new LineSet(mLabelsThree,mValuesThree[0]);
        //对这条折线进行属性的修改
        dataSet.setColor(Color.parseColor("#00B7F3")) //折线的颜色
                .setThickness(5) //折线的宽度
                .setDotsStrokeThickness(Tools.fromDpToPx(1)) //点描边的宽度
                .setDotsStrokeColor(Color.parseColor("#00B7F3")) //点描边的颜色
                .setDotsRadius(6)//点的半径
                .setDotsColor(Color.parseColor("#00B7F3")); //点实心部分的颜色
        //将这条折线加入到图
        mChart.addData(dataSet);

        LineSet dataSet1 = new LineSet(mLabelsThree,mValuesThree[1]);
        dataSet1.setColor(Color.parseColor("#F99A7A"))
                .setThickness(5)
                .setDotsStrokeThickness(Tools.fromDpToPx(1))
                .setDotsStrokeColor(Color.parseColor("#F99A7A"))
                .setDotsRadius(6)
                .setDotsColor(Color.parseColor("#F99A7A"));
        mChart.addData(dataSet1);

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#308E9196"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(Tools.fromDpToPx(1));

        mChart.setBorderSpacing(1.0F) //坐标轴与数据之间的间距
                .setAxisBorderValues(0, 90, 10) //设置Y轴的数值
                .setGrid(ChartView.GridType.FULL, 10, 5,gridPaint);//网格;
        mChart.show();
    }

    /**
     * Returns the title of the first band whose inclusive range contains value, or an empty string
     * when none does, such as for a negative average; callers pass whole numbers, so gaps like
     * 25..26 are not reached.
     */
    private String getEarTestStrResult(double value){
        if (resultDescribeList != null && resultDescribeList.size() != 0){
            for (int i=0;i<resultDescribeList.size();++i){
                TestResultDescribe item = resultDescribeList.get(i);
                if (value <= item.getMax() && value >= item.getMin()){
                    return item.getTitle();
                }
            }
        }
        return "";
    }


    /**
     * Builds a JSON object mapping Hz to dB, both truncated to int: records (250, 20.0) and (500,
     * 35.5) give "250" to 20 and "500" to 35. The list is walked from the end, so among records
     * sharing a Hz the earliest in the list is written last and kept. A null list or a JSON error
     * yields an empty string.
     */
    private String getEarPoinStr(List<HZandDBInfo> list){
        if (list == null) return "";

        try {
            JSONObject jsonObject = new JSONObject();

            for (int i=list.size()-1;i>=0;--i){
                HZandDBInfo item = list.get(i);
                jsonObject.put("" + (int)item.getHz(), (int)item.getDb());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts the record with the user's id and token; the progress shown here is hidden in
     * onFinished whatever the outcome, and a failure offers a retry that calls this method again.
     */
    private void uploadResults(){
        RequestParams params = new RequestParams("https://hearing-api.example/api/testLog/add");
        params.addBodyParameter("vipId", MyApplication.getInstance().getVipId() + "");
        params.addBodyParameter("vipToken", MyApplication.getInstance().getToken() + "");
        params.addBodyParameter("left_ear", getEarPoinStr(leftRecord));
        params.addBodyParameter("left_ear_avg", testLogVo_entity.getLeft_ear_avg());
        params.addBodyParameter("left_volume", testLogVo_entity.getLeft_volume());
        params.addBodyParameter("left_frequency", testLogVo_entity.getLeft_frequency());
        params.addBodyParameter("right_ear", getEarPoinStr(rightRecord));
        params.addBodyParameter("right_ear_avg", testLogVo_entity.getRight_ear_avg());
        params.addBodyParameter("right_volume", testLogVo_entity.getRight_volume());
        params.addBodyParameter("right_frequency", testLogVo_entity.getRight_frequency());

        showProgress();

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // A parse failure is treated like a null result, which counts as a failed upload.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result vipVo_entity_result;
                try {
                    vipVo_entity_result = gson.fromJson(result, VipVo_Entity_Result.class);
                }catch (Exception e){
                    vipVo_entity_result = null;
                }

                if (vipVo_entity_result == null){
                    uploadResult = false;
                }else{
                    // Only status code 200 counts as success and shows a toast; any other code is
                    // a silent failure that leads to the retry prompt.
                    if (vipVo_entity_result.getStatusCode() == 200){
                        RxToast.success(TestResultsActivity.this, "上传测试结果成功!", Toast.LENGTH_SHORT, true).show();
                        uploadResult = true;
                    }else{
                        uploadResult = false;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Every error, HTTP or otherwise, is recorded as a failure.
                uploadResult = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                uploadResult = false;
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so uploadResult already holds this
                // attempt's outcome.
                hideProgress();

                if (!uploadResult){
                    CustomDialog.Builder builder = new CustomDialog.Builder(TestResultsActivity.this);
                    builder.setTitle("上传失败");
                    builder.setMessage("是否重新上传?");

                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The retry is queued rather than run inside the click handler, and
                            // needUpload is checked again before it posts.
                            x.task().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (needUpload) {
                                        uploadResults();
                                    }
                                }
                            });
                        }
                    });

                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    CustomDialog dialog = builder.create();
                    builder.setMessageGravity();
                    // Not cancelable, so the user must choose retry or cancel; each further
                    // failure shows this prompt again.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }
}
