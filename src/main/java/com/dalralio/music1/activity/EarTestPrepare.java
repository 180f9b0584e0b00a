/*
 * Runs a two-phase hearing check from one screen. Tapping begin first requires headphones. It then
 * launches a hearing test for each ear, followed by a tinnitus test for each ear, and hands the
 * combined record to a results screen. Each step is launched with a request code, and
 * onActivityResult matches that code to decide the next step. currentEar and overTestNum carry the
 * progress between results, and testLogVo_entity collects the data. A cancelled step, or one that
 * returns no data, resets all three so the next attempt starts over from the left ear.
 */
package com.dalralio.music1.activity;

import Bean.HZandDBInfoListContainer_Entity;
import Bean.TestLogVo_Entity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.model.HZandDBInfo;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;

import constants.Constants;

import java.util.ArrayList;

public class EarTestPrepare extends BaseActivity{
    private static final String SHOWCASE_ID1 = "EarTestPrepare";
    private TopBarView top_bar;
    //提示1
    private TextView textview_tip_info_1;
    //提示2
    private TextView textview_tip_info_2;
    //提示3
    private TextView textview_tip_info_3;
    //提示4
    private TextView textview_tip_info_4;
    //提示5
    private TextView textview_tip_info_5;
    //提示6
    private TextView textview_tip_info_6;
    //开始测试按钮
    private TextView view_begin;

    /**
     * Set to the ear the next child screen is launched for, and read again when its result arrives
     * to decide which side of testLogVo_entity receives the data.
     */
    private int currentEar = 0;//当前是左耳还是右耳    0:左耳    1：右耳
    /**
     * Counts ears finished in the current phase; when it reaches 2 the phase is over, and
     * toTinnitusTest sets it back to 0 for the tinnitus phase.
     */
    private int overTestNum = 0;//左耳右耳有一项测试已经完成了，再开始另一项；
    /**
     * Built up across both phases: hearing records first, then tinnitus volume and frequency for
     * each ear.
     */
    private TestLogVo_Entity testLogVo_entity=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ear_test_prepare);
        findview();
        testLogVo_entity=new TestLogVo_Entity();
        currentEar=0;
        overTestNum = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including when a child test screen closes, so
        // any playing music is paused again.
        MusicService musicService = MyApplication.getInstance().getplayService();
        if (musicService != null && musicService.GetIsPlayIng()) {
            musicService.pause();
        }
    }

    private void findview(){
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(EarTestPrepare.this.getString(R.string.ear_test_prepare_title));
        top_bar.getIv_left().setOnClickListener(viewOnClickListener);
        top_bar.getIv_left().setVisibility(View.VISIBLE);
        textview_tip_info_1 = (TextView) findViewById(R.id.textview_tip_info_1);
        textview_tip_info_2 = (TextView) findViewById(R.id.textview_tip_info_2);
        textview_tip_info_3 = (TextView) findViewById(R.id.textview_tip_info_3);
        textview_tip_info_4 = (TextView) findViewById(R.id.textview_tip_info_4);
        textview_tip_info_5 = (TextView) findViewById(R.id.textview_tip_info_5);
        textview_tip_info_6 = (TextView) findViewById(R.id.textview_tip_info_6);
        // Tips 3 to 5 get their text set here; tips 1, 2 and 6 keep whatever the layout gives
        // them.
        textview_tip_info_3.setText("请使用Acme适配的" + "专用耳机设备测试；");
        textview_tip_info_4.setText("测试完成后系统会自动生成测试结果，请耐心操作等候。");
        textview_tip_info_5.setText("根据您的测试结果，APP内会生成个体化定制音乐处方；");
        view_begin = (TextView) findViewById(R.id.view_begin);
        view_begin.setOnClickListener(viewOnClickListener);
    }

    /**
     * Returns true for a wired headset, for SPU play mode (which short-circuits the Bluetooth
     * check), or when MainActivity exists and reports Bluetooth connected. If MainActivity is
     * null, only the wired check counts.
     */
    private boolean checkHeadset() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean bl = false;
        if (audioManager.isWiredHeadsetOn()) {
            bl = true;
        }
        if (Constants.IS_SPU_PLAY_MODE(this))
            return true;
        else if (MainActivity.getMainActivity() != null && MainActivity.getMainActivity().isBlueToothConnected()) {
            bl = true;
        }
        return bl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentEar = 0;
        overTestNum = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the questionnaire returns OK, the hearing test starts for whichever ear currentEar
        // holds.
        if(requestCode==ActivityJumpManager.requestCode_to_questionnaireSurvey){
            if(resultCode==ActivityJumpManager.resultCode_ok){
                ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this,currentEar,ActivityJumpManager.requestCode_to_earTesting);
            }
        }else if(requestCode==ActivityJumpManager.requestCode_to_earTesting){
            //听力测试返回来的数据
            if(resultCode==ActivityJumpManager.resultCode_ok&&data!=null){
                // Trace: begin launches ear 0, and its result stores leftRecord and sets
                // overTestNum to 1, so ear 1 is launched. Ear 1's result stores rightRecord and
                // sets overTestNum to 2, which moves on to the tinnitus phase.
                if(currentEar==0){
                    HZandDBInfoListContainer_Entity entity= (HZandDBInfoListContainer_Entity) data.getSerializableExtra("earTestRecordList");
                    ArrayList<HZandDBInfo> record=entity.getRecord();
                    testLogVo_entity.setLeftRecord(record);
                    overTestNum++;
                    if(overTestNum==2){
                        toTinnitusTest();
                    }else {
                        RxToast.warning(EarTestPrepare.this,"完成左耳耳鸣测试,现在进行右耳测试",Toast.LENGTH_SHORT,true).show();
                        currentEar=1;
                        ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this,1
                                , ActivityJumpManager.requestCode_to_earTesting);
                    }
                }else{
                    HZandDBInfoListContainer_Entity entity= (HZandDBInfoListContainer_Entity) data.getSerializableExtra("earTestRecordList");
                    ArrayList<HZandDBInfo> record=entity.getRecord();
                    testLogVo_entity.setRightRecord(record);
                    overTestNum++;
                    if(overTestNum==2){
                        toTinnitusTest();
                    }else{
                        RxToast.warning(EarTestPrepare.this,"完成右耳测试,现在进行左耳测试",Toast.LENGTH_SHORT,true).show();
                        currentEar=0;
                        ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this,0
                                , ActivityJumpManager.requestCode_to_earTesting);
                    }
                }
            }else{
                // A cancelled hearing test, or one with no data, discards anything already stored,
                // including a finished left ear, so the next begin restarts at ear 0.
                currentEar=0;
                overTestNum=0;
                testLogVo_entity=new TestLogVo_Entity();
            }
        }else if(requestCode == ActivityJumpManager.requestCode_to_tinnitusTest){
            //耳鸣频率测试返回来的数据
            if(resultCode==ActivityJumpManager.resultCode_ok&&data!=null){
                // Both values default to 0 when missing and are truncated by the int casts below;
                // for example, 1500.7 Hz is stored as 1500.
                double tinnitusHZ= data.getDoubleExtra("tinnitusHZ", 0);
                double tinnitusDB= data.getDoubleExtra("tinnitusDB", 0);
                // Same alternation as the hearing phase: left then right. The second result
                // (overTestNum 2) goes to the results screen instead of launching another ear.
                if(currentEar==0){
                    testLogVo_entity.setLeft_volume((int) tinnitusDB);
                    testLogVo_entity.setLeft_frequency((int) tinnitusHZ);
                    overTestNum++;
                    if(overTestNum==2){
                        toTestResults();
                    }else{
                        RxToast.warning(EarTestPrepare.this,"完成左耳耳鸣测试,现在进行右耳耳鸣测试",Toast.LENGTH_SHORT,true).show();
                        currentEar=1;
                        ActivityJumpManager.toTinnitusTestActivity(EarTestPrepare.this,1
                                , ActivityJumpManager.requestCode_to_tinnitusTest);
                    }
                }else{
                    testLogVo_entity.setRight_volume((int) tinnitusDB);
                    testLogVo_entity.setRight_frequency((int) tinnitusHZ);
                    overTestNum++;
                    if(overTestNum==2){
                        toTestResults();
                    }else{
                        RxToast.warning(EarTestPrepare.this,"完成右耳耳鸣测试,现在进行左耳耳鸣测试",Toast.LENGTH_SHORT,true).show();
                        currentEar=0;
                        ActivityJumpManager.toTinnitusTestActivity(EarTestPrepare.this,0
                                , ActivityJumpManager.requestCode_to_tinnitusTest);
                    }
                }
            }else{
                // A failed tinnitus step also drops the hearing records already collected, so the
                // whole test must be repeated from begin.
                currentEar=0;
                overTestNum=0;
                testLogVo_entity=new TestLogVo_Entity();
            }
        } else if (requestCode == ActivityJumpManager.requestCode_to_testResults) {
            finish();
        }
    }

    /**
     * Called after both hearing results are in; resetting both counters makes the tinnitus phase
     * count from 0 and start at ear 0.
     */
    private void toTinnitusTest() {
        RxToast.warning(EarTestPrepare.this, "完成听力测试,现在进行耳鸣测试", Toast.LENGTH_SHORT, true).show();
        currentEar=0;
        overTestNum=0;
        ActivityJumpManager.toTinnitusTestActivity(EarTestPrepare.this,0
                , ActivityJumpManager.requestCode_to_tinnitusTest);
    }

    /**
     * Passes the fully filled record on, then finishes this screen right after launching the
     * results screen.
     */
    private void toTestResults() {
        ActivityJumpManager.
                toTestResultsActivity(EarTestPrepare.this,
                        ActivityJumpManager.requestCode_to_testResults,
                        testLogVo_entity,true);
        finish();
    }

    /**
     * One listener for both the back icon and the begin button, chosen by view id.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId()==top_bar.getIv_left().getId()){
                finishActivity();
            } else if(view.getId()==R.id.view_begin){
                // Without headphones only a warning is shown and no test starts.
                if (checkHeadset()) {
                    MusicService musicService = MyApplication.getInstance().getplayService();
                    if (null != musicService) {
                        // Playback is stopped here rather than only paused as in onResume, then
                        // the hearing test starts with currentEar, which is 0 after onCreate or
                        // any reset.
                        musicService.stop();
                    }
                    ActivityJumpManager.toEarTestingActivity(EarTestPrepare.this,currentEar
                            , ActivityJumpManager.requestCode_to_earTesting);
                }else {
                    RxToast.warning(EarTestPrepare.this, "为保证测试质量，请连接耳机后再测试!", Toast.LENGTH_SHORT, true)
                            .show();
                }
            }
        }
    };

}
