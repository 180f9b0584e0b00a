/*
 * Drives the home screen: three login-gated entry tiles, a scan button, an ad area, and labels for
 * membership expiry, retest date and minutes played. Each onResume reads the cached member record
 * and posts two requests, one to the play-log update endpoint and one for today's play log. The
 * replies arrive asynchronously, and both write to textview_dingshi. The update reply feeds
 * updateSurplusTime, which records reached minutes in continuousPlayFlag. It pauses playback once
 * at the end of each 30-minute block. continuousPlayFlag keeps its state across resumes, and only
 * initView resets it.
 */
package com.dalralio.music1.activity;

import Bean.PlayLogVo_Entity_Result;
import Bean.PlayLogVo_Entity_ResultP;
import Bean.VipVo_Entity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseFragment;
import com.dalralio.music1.item.First_Fragement_Adv;
import com.dalralio.music1.utils.DateTimeUtil;
import com.dalralio.music1.utils.LocalDisplay;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.RxTimeTool;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.permission.AndPermission;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.index_first_fragemnt)
public class IndexFirstFragment extends BaseFragment {

    public static String TAG = "IndexFirstFragment";

    @ViewInject(R.id.top_view)
    private TopBarView top_bar;

    @ViewInject(R.id.relativelayout_yinyuezhiliao)
    private RelativeLayout relativelayout_yinyuezhiliao;

    @ViewInject(R.id.relativelayout_ermingceshi)
    private RelativeLayout relativelayout_ermingceshi;

    @ViewInject(R.id.relativelayout_ermingpinggu)
    private RelativeLayout relativelayout_ermingpinggu;

    @ViewInject(R.id.tv_huiyuan_time)
    private TextView tv_huiyuan_time;

    @ViewInject(R.id.textview_dingshi)
    private TextView textview_dingshi;

    @ViewInject(R.id.textview_chongceshijian)
    private TextView textview_chongceshijian;

    @ViewInject(R.id.relativeLayout_adv)
    private RelativeLayout relativeLayout_adv;

    /**
     * One slot per played minute, which makes nine 30-minute blocks (270 slots). A value of 0
     * means not reached, 1 means reached, and 2 means the rest pause for that mark has already
     * fired.
     */
    private static int MAX_PLAY_LENGTH = 30*9;
    private int[] continuousPlayFlag = new int[MAX_PLAY_LENGTH];

    private First_Fragement_Adv first_fragement_adv = null;

    public static IndexFirstFragment newInstance()
    {
        IndexFirstFragment views = new IndexFirstFragment();
        Bundle args = new Bundle();
        views.setArguments(args);
        return views;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        // Tags crash reports with the member id, but only when one is present.
        if (MyApplication.getInstance().getVipId() != null) {
            CrashReport.setUserId(MyApplication.getInstance().getVipId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // All three refresh steps write textview_dingshi. Because the two network replies can come
        // back in either order, the value that stays on screen is the last one written.
        uploadPlayTimeSection();
        updateInfo();
        RequestPlayLogList();

        MyApplication.getInstance().RequestVipInfo(null);//重新查询会员信息
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView()
    {
        top_bar.setTitle("易松耳鸣");
        // Makes the right-hand icon a 25dp square, 10dp from the right edge and vertically
        // centred.
        int size = LocalDisplay.dip2px(mContext, 25);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(size, size);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mParams.rightMargin = LocalDisplay.dip2px(mContext, 10);
        top_bar.getIv_right().setVisibility(View.VISIBLE);
        top_bar.getIv_right().setLayoutParams(mParams);
        top_bar.getIv_right().setImageResource(R.drawable.qrscan);

        top_bar.setRightImgVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入二维码扫描页面
                AndPermission.with(IndexFirstFragment.this.getActivity()).runtime().permission("android.permission.CAMERA")
                        .onGranted(data -> {
                                    // 授权成功
                                    ActivityJumpManager.toCaptureActivity(IndexFirstFragment.this.getActivity(),ActivityJumpManager.requestCode_to_capture);
                                }
                        )
                        .onDenied(data -> {
                                    //授权失败
                                    RxToast.error(IndexFirstFragment.this.getActivity(),"拒绝该权限将无法使用扫描功能!",Toast.LENGTH_SHORT,true).show();
                                }
                        )
                        .start();
            }
        });

        // adjustLayout calls getView(), which is non-null here because initView runs from
        // onViewCreated.
        adjustLayout();

        relativelayout_yinyuezhiliao.setOnClickListener(clickListener);
        relativelayout_ermingceshi.setOnClickListener(clickListener);
        relativelayout_ermingpinggu.setOnClickListener(clickListener);

        textview_dingshi.setText("00:00:00");

        // Resets the minute flags whenever the view is recreated, so a pause that already fired
        // can fire again after recreation.
        for(int i = 0; i < MAX_PLAY_LENGTH;i++)
        {
            continuousPlayFlag[i] = 0;
        }
        //初始化启动时广告组件
        first_fragement_adv = new First_Fragement_Adv(this.getActivity());
        first_fragement_adv.init();
        relativeLayout_adv.addView(first_fragement_adv);
    }

    private void adjustLayout()
    {
        // Gives the ad area a quarter of the screen height left after 100dp. For example, with a
        // screen height of 1920 px and dip2px(100) returning 300, h = (1920 - 300) / 4 = 405 px.
        int h = (LocalDisplay.SCREEN_HEIGHT_PIXELS-LocalDisplay.dip2px(mContext, 100))/4;
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
        mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mParams.addRule(RelativeLayout.BELOW, R.id.top_view);
        mParams.leftMargin = LocalDisplay.dip2px(mContext, 10);
        mParams.rightMargin = LocalDisplay.dip2px(mContext, 10);
        relativeLayout_adv.setLayoutParams(mParams);


        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.linearLayout_container2);

        // The second container gets the same height, sits below linearLayout_container1 and has a
        // 20dp top margin.
        int h2 = (LocalDisplay.SCREEN_HEIGHT_PIXELS-LocalDisplay.dip2px(mContext, 100))/4;
        RelativeLayout.LayoutParams mParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h2);
        mParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mParams2.addRule(RelativeLayout.BELOW, R.id.linearLayout_container1);
        mParams2.topMargin = LocalDisplay.dip2px(mContext, 20);
        mParams2.leftMargin = LocalDisplay.dip2px(mContext, 10);
        mParams2.rightMargin = LocalDisplay.dip2px(mContext, 10);
        linearLayout.setLayoutParams(mParams2);

        //音乐治疗
        ((TextView) getView().findViewById(R.id.textview_yinyuezhiliao_tip1)).setText("音乐\r\n治疗");
        ((TextView) getView().findViewById(R.id.textview_yinyuezhiliao_tip2)).setText("涓涓细流\r\n山鸣谷音\r\n鸟叫虫鸣");

        //耳鸣测试
        ((TextView) getView().findViewById(R.id.textview_ermingceshi_tip1)).setText("耳鸣测试");
        ((TextView) getView().findViewById(R.id.textview_ermingceshi_tip2)).setText("精细化测试\r\n耳鸣音快速调配");

        //耳鸣评估
        ((TextView) getView().findViewById(R.id.textview_ermingpinggu_tip1)).setText("耳鸣评估");

    }

    /**
     * Shared handler for the tiles. Each branch first checks login; when the user is not logged in
     * it opens the login screen with request code 0 instead of the target.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Shares the music-treatment branch.
                case R.id.relativeLayout_play_round:
                case R.id.relativelayout_yinyuezhiliao://必须登录才能跳转到音乐治疗列表界面
                    if(!MyApplication.getInstance().isLogin()) {
                        ActivityJumpManager.toLoginActivity(IndexFirstFragment.this.getActivity(), 0);
                    }else {
                        ((MainActivity) getActivity()).gotoMusicStoreList();
                    }
                    break;
                case R.id.relativelayout_ermingceshi://必须登录才能跳转
                    if(!MyApplication.getInstance().isLogin())
                    {
                        ActivityJumpManager.toLoginActivity(IndexFirstFragment.this.getActivity(),0);
                    }else
                    {
                        //跳转到耳鸣测试准备界面
                        ActivityJumpManager.toEarTestPrepare(IndexFirstFragment.this.getActivity(),ActivityJumpManager.requestCode_first_to_earTestPrepare);
                    }
                    break;
                case R.id.relativelayout_ermingpinggu://必须登录才能跳转
                    if(!MyApplication.getInstance().isLogin())
                    {
                        ActivityJumpManager.toLoginActivity(IndexFirstFragment.this.getActivity(),0);
                    }
                    else
                    { //跳转到耳鸣评估界面
                        ActivityJumpManager.toNewQuestionnaireSurvey(IndexFirstFragment.this.getActivity(), ActivityJumpManager.requestCode_to_questionnaireSurvey);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void updateSurplusTime(PlayLogVo_Entity_Result playLogResult,boolean isRefresh)
    {
        // A missing reply or a missing inner result leaves both the flags and the labels
        // unchanged.
        if(playLogResult==null)return;
        if(playLogResult.getResult()==null)return;

        int play_minuteEx = playLogResult.getResult().getPlay_minuteEx();

        //根据play_minuteEx更新连续播放标志位
        for(int i = 0;i < MAX_PLAY_LENGTH;i++)
        {
            // Minutes below play_minuteEx are set to 1. The current minute becomes 1 unless it
            // already holds 2 or more, so a pause that already fired is kept. Minutes above it are
            // reset to 0. For example, with play_minuteEx = 29, slots 0..28 become 1 and slot 29
            // becomes 1 unless it is already 2.
            if(i < play_minuteEx)
            {
                continuousPlayFlag[i] = 1;
                System.out.println( "xxy----已经完成检测数组点 " + i + "->"  + continuousPlayFlag[i]);
            }
            else if(i==play_minuteEx)
            {
                if(continuousPlayFlag[i] <= 0)
                {
                    continuousPlayFlag[i] = 1;
                }
                System.out.println( "xxy----已经完成检测数组点 " + i + "->"  + continuousPlayFlag[i]);
            }else
            {
                continuousPlayFlag[i] = 0;
            }
        }

        //播放时长达到30分钟的倍数时自动暂停播放并提示休息
        int index = (play_minuteEx/30 + 1) * 30 - 1;

        // index is the last minute of the current 30-minute block: 29 gives 29, while 30 and 45
        // both give 59. Only when play_minuteEx equals that block end can the slot hold 1, so the
        // pause fires at minutes 29, 59, 89 and so on. A value of 270 or more gives an index of
        // 299 or more, which this range check skips.
        if(index >= 0 && index < MAX_PLAY_LENGTH)
        {
            System.out.println( "xxy----检测索引标志位 " + index + "->"  + continuousPlayFlag[index]);
            if(continuousPlayFlag[index]==1)//上次刚好点到30分钟倍数点
            {
                // Raising the slot to 2 means a repeated reply reporting the same minute finds 2,
                // not 1, and does not pause again.
                continuousPlayFlag[index]++;//执行完暂停，数组元素执行累加操作，防止再开始播放又进入该流程
                MyApplication.getInstance().getplayService().pause();
                RxToast.warning(getActivity(), "温馨提醒:已治疗30分钟，请让您的耳朵休息下吧!", Toast.LENGTH_SHORT, true).show();
            }
        }


        // Shows the raw minute count, which is replaced by the finished label when no minutes
        // remain.
        textview_dingshi.setText("" + playLogResult.getResult().getPlay_minuteEx());

        if(playLogResult.getResult().getSurplus_minuteEx() <= 0)
        {
            textview_dingshi.setText("治疗结束");
        }
    }

    private String getSinglePlayTimesTip()
    {
        return "温馨提醒:每天总治疗时间为2小时，每次治疗最佳治疗时长30分钟以内。";
    }

    /**
     * Does nothing without an application instance or a cached member record. Otherwise it posts
     * type "1" with sec 0 and uses the reply's play totals to update the screen.
     */
    private void uploadPlayTimeSection() {
        if (MyApplication.getInstance() == null) return;
        if (MyApplication.getInstance().getVipVo_entity() == null) return;


        RequestParams params = new RequestParams("https://music.example/api/playLog/update");

        //加入user数据项
        params.addBodyParameter("vipId", MyApplication.getInstance().getVipId() + "");
        params.addBodyParameter("vipToken", MyApplication.getInstance().getToken() + "");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("sec", 0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment is detached; returning then keeps
                // updateSurplusTime from touching getActivity() and the views.
                if (!isAdded()) return;
                PlayLogVo_Entity_Result return_systemInfo = null;
                // Parses dates as "yyyy-MM-dd HH:mm:ss". A parse failure leaves the result null,
                // and the reply is then dropped.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try {
                    return_systemInfo = gson.fromJson(result, PlayLogVo_Entity_Result.class);
                } catch (Exception e) {
                    return_systemInfo = null;
                }
                if (return_systemInfo == null) return;
                // A 403 status means the session is no longer valid, and the app exit path runs.
                // Any other status except 200 is ignored.
                if (return_systemInfo.getStatusCode() == 403) {
                    //需要重新登录
                    MyApplication.getInstance().beforeExitCurApp(IndexFirstFragment.this.getActivity());
                    return;
                }
                if (return_systemInfo.getStatusCode() != 200) return;
                //更新播放时长，达到30分钟倍数时暂停播放
                updateSurplusTime(return_systemInfo, false);
            }

            // Failures are ignored, so the labels keep their previous values.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Uses only the cached member record, with no network call. A vip_status of 0 shows the
     * expired label; any other value shows vip_time as a date.
     */
    private void updateInfo()
    {
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if(vipVo_entity==null)return;
        //更新会员到期时间
        if (vipVo_entity.getVip_status() == 0) {
            tv_huiyuan_time.setText("已过期");
        } else {
            tv_huiyuan_time.setText(DateTimeUtil.transferLongToDate("yyyy-MM-dd", vipVo_entity.getVip_time()));
        }

        //更新已播放时长
        textview_dingshi.setText("" + vipVo_entity.getPlay_minuteEx());

        // Compares test_time with the current epoch milliseconds. A future retest time is shown as
        // a date, and anything else shows the expired label.
        if(vipVo_entity.getTest_time() > (new Date()).getTime())//重测时间未到: 显示日期
        {

            textview_chongceshijian.setText(DateTimeUtil.transferLongToDate("yyyy-MM-dd", vipVo_entity.getTest_time()));
        }
        else textview_chongceshijian.setText("已过期");
    }


    /**
     * Requests page 1 (10 items per page) of the play log. Both date bounds are today's date, and
     * only the first item's minutes are displayed.
     */
    private void RequestPlayLogList() {
        if (MyApplication.getInstance() == null) return;
        if (MyApplication.getInstance().getVipVo_entity() == null) return;


        RequestParams params = new RequestParams("https://music.example/api/playLog/list");

        params.addBodyParameter("vipId", MyApplication.getInstance().getVipId() + "");
        params.addBodyParameter("vipToken", MyApplication.getInstance().getToken() + "");
        params.addBodyParameter("dtB_", RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyy-MM-dd")));
        params.addBodyParameter("dtE_", RxTimeTool.getCurTimeString(new SimpleDateFormat("yyyy-MM-dd")));
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("page", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PlayLogVo_Entity_ResultP return_systemInfo = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try {
                    return_systemInfo = gson.fromJson(result, PlayLogVo_Entity_ResultP.class);
                } catch (Exception e) {
                    return_systemInfo = null;
                }
                if (return_systemInfo == null) return;
                if (return_systemInfo.getStatusCode() == 403) {
                    //需要重新登录
                    MyApplication.getInstance().beforeExitCurApp(IndexFirstFragment.this.getActivity());
                    return;
                }
                if (return_systemInfo.getStatusCode() != 200) return;
                // A missing result, a missing or empty item array, or a null first item all leave
                // the label unchanged.
                if(return_systemInfo.getResult()==null)return;
                if(return_systemInfo.getResult().getItems()==null)return;
                if(return_systemInfo.getResult().getItems().length<=0)return;
                if(return_systemInfo.getResult().getItems()[0]==null)return;

                //更新治疗时长
                textview_dingshi.setText("" + return_systemInfo.getResult().getItems()[0].getPlay_minuteEx());
            }

            // Request failures are ignored here as well, and the label keeps whatever an earlier
            // step wrote.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
