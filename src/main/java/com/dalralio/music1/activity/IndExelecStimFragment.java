/*
 * Drives an electrical-stimulation therapy screen that talks to a paired device over Bluetooth
 * through command writers on MainActivity (BA start/stop, B8 intensity, B9 total minutes, BB
 * elapsed minutes). The user picks an intensity on an 11-step bar and a duration in minutes, then
 * starts or pauses. CountDownService does the timing; its broadcasts reach CountDownReceiver,
 * which updates the clock, re-syncs elapsed minutes to the device, uploads usage and ends the
 * session. Remaining time lives in mCurrentTime and is mirrored in the "esong" preferences under
 * pref_time_remaining, and the run flag, intensity and service intent are static, so they are
 * shared by every instance. While connected, a background TimeThread keeps reading intensity and
 * run state back from the device and redraws the screen to match.
 */
package com.dalralio.music1.activity;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

import Bean.PlayLogVo_Entity_Result;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseFragment;
import com.dalralio.music1.database.UsageLogger;
import com.dalralio.music1.dialog.CustomDialog;
import com.dalralio.music1.service.CountDownService;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.bugly.crashreport.CrashReport;

import constants.Constants;

import eventbus.MainEvent_CurPlay;

import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.index_exelecstim_fragment)
public class IndExelecStimFragment extends BaseFragment {

    /**
     * Tag used for the log calls in the lifecycle and battery code.
     */
    public static String TAG = "IndExelecStimFragment";

    /**
     * Key in the fragment's arguments bundle that marks the usage count as done. It lives in the
     * arguments so it is kept when the fragment is recreated.
     */
    private static final String ARG_LOGGED = "logged";
    /**
     * Key under which mRunning is written to the saved instance state and read back in
     * onCreateView_Control.
     */
    private static final String ARG_RUNNING = "running";

    /**
     * Five battery icons, chosen by the index that getBattery(int) returns (0 to 4).
     */
    private static final int[] BATT_IDS = {
            R.drawable.battery_1,
            R.drawable.battery_2,
            R.drawable.battery_3,
            R.drawable.battery_4,
            R.drawable.battery_5
    };

    @ViewInject(R.id.textview_music)
    private TextView textview_music;

    @ViewInject(R.id.imageview_music)
    private ImageView imageview_music;

    @ViewInject(R.id.relativeLayout_container1)
    private RelativeLayout relativeLayout_container1;

    @ViewInject(R.id.textview_totaltime)
    private TextView textview_totaltime;

    @ViewInject(R.id.textview_battery)
    private TextView textview_battery;

    @ViewInject(R.id.top_bar)
    private TopBarView top_bar;

    @ViewInject(R.id.textview_lanya)
    private TextView textview_lanya;

    @ViewInject(R.id.textview_lanya_tip)
    private TextView textview_lanya_tip;

    @ViewInject(R.id.imageview_lanya)
    private ImageView imageview_lanya;
    @ViewInject(R.id.relativeLayout_container2)
    private RelativeLayout relativeLayout_container2;

    @ViewInject(R.id.textview_current_time)
    private TextView mTvCountDown;

    /**
     * Static, so it is shared by every instance and outlives a recreated fragment. resumeTherapy
     * sets it true and pauseTherapy sets it false, and the start/pause button, the receiver and
     * the device-state handler all branch on it.
     */
    public static boolean mRunning = false;

    /**
     * Last intent used to start CountDownService, kept so that pause, quit, time change and
     * destroy can stop that same service.
     */
    public static Intent mServiceIntent;

    /**
     * -------------------蓝牙------------------------
     */
    public static boolean firstSynchronizationTreeatTime = false;

    //电刺激强度
    public static int currentBlueToothValue = 0;

    @ViewInject(R.id.linearLayout_container4)
    private LinearLayout linearLayout_container4;
    @ViewInject(R.id.relativeLayout_container3)
    private RelativeLayout relativeLayout_container3;

    /**
     * Count of countdown broadcasts received; every 40th one triggers a usage upload.
     */
    public static long countTimes = 0L;
    /**
     * Last elapsed-minute value sent to the device. The receiver only re-syncs when the newly
     * computed value differs from it.
     */
    public static long treat_Time_Temp = 0L;
    /**
     * -------------------蓝牙------------------------
     */


    private static final int FROM = 0;
    /**
     * FROM and TO are the minute bounds handed to PickerDialog, so a session can be set from 0 to
     * 60 minutes.
     */
    private static final int TO = 60;

    /**
     * Segment views of the intensity bar. Index i stands for intensity level i, which is the value
     * sent with B8.
     */
    private ImageView[] imageview_progress = new ImageView[11];


    /**
     * Whether segment i currently shows its drawable. Every flag is set true in initView.
     */
    private boolean[] imageview_progress_flag = new boolean[11];

    /**
     * Drawable for each segment, matched by index to imageview_progress.
     */
    private int[] exelecstimDrawable = new int[]{
            R.drawable.exelecstim_p1, R.drawable.exelecstim_p2, R.drawable.exelecstim_p3,
            R.drawable.exelecstim_p4,
            R.drawable.exelecstim_p5,
            R.drawable.exelecstim_p6,
            R.drawable.exelecstim_p7,
            R.drawable.exelecstim_p8,
            R.drawable.exelecstim_p9,
            R.drawable.exelecstim_p10,
            R.drawable.exelecstim_p11,
    };

    /**
     * Registered in onResume_Control and unregistered in onPause_Control, so countdown ticks only
     * update the screen while it is resumed.
     */
    private final CountDownReceiver mCountDownReceiver = new CountDownReceiver();
    @ViewInject(R.id.battery)
    private ImageView mIvBattery;
    /**
     * 强度指示
     */
    public volatile int mIntensity = 0;
    @ViewInject(R.id.textview_connect_state)
    private TextView mTvState;
    @ViewInject(R.id.imageview_connect_state)
    private ImageView imageview_connect_state;

    /**
     * Session length in milliseconds, 30 min = 1,800,000 by default. Even the 60-minute maximum
     * (3,600,000) fits in an int.
     */
    private int treatTotalTime = 30 * 60 * 1000;
    /**
     * Remaining time in milliseconds. saveCureTime keeps it in step with the stored preference,
     * and the receiver overwrites it on every tick.
     */
    private long mCurrentTime = treatTotalTime;
    /**
     * Set to 2 by quitTherapy and reset to 0 in onResume_Control. onStop_Control clears the run
     * state only while it is 2.
     */
    private static int COMSTATE = 0;  //2表示已结束疗程

    /**
     * Gives the fragment an empty arguments bundle, because onCreate_Control reads and writes
     * ARG_LOGGED through getArguments(), which would be null without one.
     */
    public static IndExelecStimFragment newInstance() {
        IndExelecStimFragment fragment = new IndExelecStimFragment();
        fragment.setArguments(new Bundle());
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate_Control();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView looks views up through getView(), so it must run here and not in onCreate.
        initView();
        // Tags crash reports with the member id when one is known.
        if (MyApplication.getInstance().getVipId() != null) {
            CrashReport.setUserId(MyApplication.getInstance().getVipId());
        }
        // 创建后未投递执行
        new Runnable() {
            @Override
            public void run() {
                updateBlueToothState();
            }
        };

        // Starts a second one-second status loop on the root view and resends the current mode to
        // the device if a session is running.
        onCreateView_Control(view, savedInstanceState);

        // A new polling thread is started for each created view. onDestroy stops it with the
        // isStopThread flag and an interrupt.
        timeThread = new TimeThread();
        timeThread.start();
    }

    private TimeThread timeThread;

    private boolean isStopThread = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the interrupt because an interrupt during Thread.sleep is caught
        // and swallowed inside the loop. Only the loop condition on isStopThread then ends the
        // thread.
        isStopThread = true;
        timeThread.interrupt();
        onDestroy_Control();
    }

    @Override
    public void onStart() {
        super.onStart();
        onStart_Control();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        top_bar.setTitle("电刺激");
        top_bar.getIv_left().setImageResource(R.drawable.back);
        // Hides the back arrow, since this screen has no back action.
        top_bar.getIv_left().setVisibility(View.INVISIBLE);

        // Tapping the music area runs startPlayListener, which opens, resumes or chooses music
        // depending on the player state.
        getView().findViewById(R.id.relativelayout_music).setOnClickListener(new startPlayListener());

        // 功率输出状态
        imageview_progress[0] = (ImageView) getView().findViewById(R.id.imageview_progress_1);
        // The order of these lookups fixes the index: position i becomes intensity level i in
        // onProgressClick, updateProgress and sendB8.
        imageview_progress[1] = (ImageView) getView().findViewById(R.id.imageview_progress_2);
        imageview_progress[2] = (ImageView) getView().findViewById(R.id.imageview_progress_3);
        imageview_progress[3] = (ImageView) getView().findViewById(R.id.imageview_progress_4);
        imageview_progress[4] = (ImageView) getView().findViewById(R.id.imageview_progress_5);
        imageview_progress[5] = (ImageView) getView().findViewById(R.id.imageview_progress_6);
        imageview_progress[6] = (ImageView) getView().findViewById(R.id.imageview_progress_7);
        imageview_progress[7] = (ImageView) getView().findViewById(R.id.imageview_progress_8);
        imageview_progress[8] = (ImageView) getView().findViewById(R.id.imageview_progress_9);
        imageview_progress[9] = (ImageView) getView().findViewById(R.id.imageview_progress_10);
        imageview_progress[10] = (ImageView) getView().findViewById(R.id.imageview_progress_11);

        // Because every flag starts true, the first tap on a segment clears all segments above it.
        for (int i = 0; i < imageview_progress_flag.length; i++) {
            imageview_progress_flag[i] = true;
        }

        //开始疗程，结束疗程
        getView().findViewById(R.id.relativelayout_lanya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login is required before membership is checked. Without it the login screen
                // opens and nothing is sent to the device.
                if(!MyApplication.getInstance().isLogin()){
                    // 跳转到登录页面
                    ActivityJumpManager.toLoginActivity(getActivity(),0);
                    return;
                }

                // Only the codes -1 to -5 block the action. -2 sends to recharge, -3 to the
                // retest, -4 to the questionnaire, -5 shows an error, -1 stops. Any other value
                // falls through to onSwitchClicked.
                int userState = MainActivity.getMainActivity().userStateCheck();

                if(-1 == userState){
                    if(!MyApplication.getInstance().isLogin()){
                        // 跳转到登录页面
                        ActivityJumpManager.toLoginActivity(getActivity(),0);
                        return;
                    }
                    return;
                }else if(-2 == userState){
                    RxToast.warning(getActivity(), "会员已到期，请充值!",
                            Toast.LENGTH_SHORT, true).show();
                    // 跳转到充值页面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                        }
                    },500);
                    return;
                }else if(-3 == userState){
                    RxToast.warning(getActivity(), "重测时间已到，请认真完成测试!",
                            Toast.LENGTH_SHORT, true).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityJumpManager.toEarTestPrepare(getActivity(), 16);
                        }
                    },500);

                    return;
                }else if(-4 == userState){
                    RxToast.warning(getActivity(), "重测时间已到，请认真完成耳鸣评估(4项)!",
                            Toast.LENGTH_SHORT, true).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityJumpManager.toNewQuestionnaireSurvey(getActivity(), 10);
                        }
                    },500);
                    return;

                }else if(-5 == userState){

                    RxToast.warning(getActivity(), "未知错误!",
                            Toast.LENGTH_SHORT, true).show();
                    return;
                }

                // Reached only when the user state blocks nothing; this toggles the session or
                // asks to connect.
                onSwitchClicked();
            }
        });

        //疗程状态，点击进入蓝牙连接状态界面
        getView().findViewById(R.id.linearLayout_state_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Bluetooth library's device screen, where the user can connect or check
                // the link.
                startActivity(new Intent(getActivity(), com.inuker.bluetooth.MainActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // A Handler made here uses the main thread's looper, so the 1 s status loop below runs on
        // the UI thread and can touch views.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The runnable re-posts itself, so this check is what ends the loop once the
                // fragment is detached.
                if (!isAdded()) return;  //页面已销毁，不再循环
                // 更新蓝牙状态
                updateBlueToothState();
                //每隔1s循环执行run方法
                handler.postDelayed(this, 1000);
            }
        };
        // First run after 100 ms, then once a second.
        handler.postDelayed(runnable, 100);
    }

    /**
     * Does nothing until the music service exists. The filter parameters are applied at most once
     * per fragment instance, and the play state is queried on every resume.
     */
    public void initPlayerView() {
        MusicService playService = MyApplication.getInstance().getplayService();
        if(playService == null){
            return;
        }

        if(!playParamsSetupFlag){
            playParamsSetupFlag = true;
            playService.setPlayerFilterParams();
        }

        // 获取播放状态,   true 播放   false 暂停
        playService.GetIsPlayIng();

    }

    /**
     * Returns early when the event has no track entity, or its play state is empty or "playStart".
     * The play state must not be null, because compareTo is called on it.
     */
    public void updateStateByMusicCallback(MainEvent_CurPlay obj){
        if(obj.getMusicVo_entity() == null){
            return;
        }

        if ("".compareTo(obj.getPlayState()) == 0) {
            return;
        }

        if ("playStart".compareTo(obj.getPlayState()) == 0) {
            return;
        }

        "playPause".compareTo(obj.getPlayState());
    }

    /**
     * Per-instance guard so setPlayerFilterParams is called once, on the first resume that finds
     * the music service.
     */
    private boolean playParamsSetupFlag = false;

    /**
     * 选择电刺激强度,点击指定位置，自动选择
     *
     * @param v
     */
    @Event(value = {R.id.imageview_progress_1, R.id.imageview_progress_2, R.id.imageview_progress_3,
            R.id.imageview_progress_4, R.id.imageview_progress_5, R.id.imageview_progress_6,
            R.id.imageview_progress_7, R.id.imageview_progress_8, R.id.imageview_progress_9,
            R.id.imageview_progress_10, R.id.imageview_progress_11},
            type = View.OnClickListener.class)
    private void onProgressClick(View v) {
        // Finds the tapped segment's index. Index 0 is used if the view isn't in the array.
        int selIndex = 0;
        for (int i = 0; i < imageview_progress.length; i++) {
            if (v == imageview_progress[i]) {
                selIndex = i;
                break;
            }
        }

        // Index selIndex is handled before any higher index, and its flag is set true there, so
        // every segment above it is cleared. For example, tapping segment 4 (index 3) shows p1 to
        // p4 on indices 0 to 3 and empties indices 4 to 10.
        for (int i = 0; i < imageview_progress.length; i++) {
            if (i <= selIndex) {
                imageview_progress[i].setImageResource(exelecstimDrawable[i]);
                imageview_progress_flag[i] = true;
            } else {
                if (imageview_progress_flag[selIndex]) {
                    imageview_progress[i].setImageResource(0);
                    imageview_progress_flag[i] = false;
                } else {
                    imageview_progress[i].setImageResource(exelecstimDrawable[i]);
                    imageview_progress_flag[i] = true;
                }
            }
        }
        // Stores the chosen level and writes it to the device as a B8 command.
        onStopTrackingTouch(selIndex);
    }

    /**
     * Applies the run state read back from the device. A value of 0 pauses a running session, 1
     * starts a stopped one and logs a zero-second upload, and any other value is ignored. The work
     * is posted to the UI thread because the read callback may arrive on another thread.
     */
    private void updateExelecStimState(final int indexSel) {
        // Ends early if the fragment is no longer added, because getActivity() is then unusable.
        if (!isAdded()) return;  //蓝牙回复到达时页面已销毁
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (indexSel == 0) {
                    if (mRunning)
                        pauseTherapy();
                }
                if (1 == indexSel) {
                    if (!mRunning) {
                        resumeTherapy();
                        // 上传刺激时长
                        uploadExelecStimTimeSection(0);
                    }
                }
            }
        });
    }

    /**
     * Redraws the bar from the intensity read off the device, without sending anything back.
     * indexSel is used as an array index, so it must lie between 0 and 10.
     */
    private void updateProgress(final int indexSel) {
        if (!isAdded()) return;  //蓝牙回复到达时页面已销毁
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < imageview_progress.length; i++) {
                    if (i <= indexSel) {
                        imageview_progress[i].setImageResource(exelecstimDrawable[i]);
                        imageview_progress_flag[i] = true;
                    } else {
                        if (imageview_progress_flag[indexSel]) {
                            imageview_progress[i].setImageResource(0);
                            imageview_progress_flag[i] = false;
                        } else {
                            imageview_progress[i].setImageResource(exelecstimDrawable[i]);
                            imageview_progress_flag[i] = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * 时间选择器
     */
    @Event(value = {R.id.textview_totaltime, R.id.linearLayout_totaltime},
            type = View.OnClickListener.class)
    private void onTimeSelClick(View v) {
        // The picker always opens at 30 minutes within 0 to 60, whatever the current length is.
        final PickerDialog dialog = PickerDialog.newInstance(FROM, TO, 30);
        dialog.setListener(new PickerDialog.OnChangeListener() {
            @Override
            public void changed(int minutes) {
                // Picked minutes become milliseconds, e.g. 45 becomes 2,700,000. Zero is allowed
                // and gives a zero-length session.
                treatTotalTime = minutes * 60 * 1000;
                mCurrentTime = treatTotalTime;
                // The count_down string takes hours, minutes and seconds, so a pick of 45 shows 0
                // hours, 45 minutes and 0 seconds.
                textview_totaltime.setText(getResources().getString(R.string.count_down, 0, minutes, 0));
                mTvCountDown.setText(getResources().getString(R.string.count_down, 0, minutes, 0));
                // Syncs before pausing. At this point mCurrentTime equals the new total, so the
                // elapsed minutes sent are 0, and pauseTherapy then stores the full new length.
                SynchronizationTreeatTime();
                pauseTherapy();
                // Stops the countdown even when no session was running, since pauseTherapy only
                // stops the service while mRunning is true.
                if (null != mServiceIntent)
                    getActivity().stopService(mServiceIntent);

                saveCureTime(treatTotalTime);
            }
        });
        dialog.show(getFragmentManager(), "PickerDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies player settings, registers the countdown receiver and refreshes the connection
        // display each time the screen comes back.
        initPlayerView();
        onResume_Control();
        updateBlueToothState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceState_Control(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause_Control();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStop_Control();
    }

    /**
     * When connected, shows the battery views, requests a battery read and, on the first
     * connection since the process started, syncs session times to the device. When not connected,
     * hides the battery and shows the disconnected state.
     */
    public void updateBlueToothState() {
        boolean blueToothState = MainActivity.getMainActivity().isBlueToothConnected();

        if (blueToothState) {//当前已连接蓝牙
            mIvBattery.setVisibility(View.VISIBLE);
            textview_battery.setVisibility(View.VISIBLE);
            imageview_connect_state.setVisibility(View.GONE);
            mTvState.setText("蓝牙已连接");

            getBattery();           // 读电量

            // The flag is static, so this sync happens once per process, not once per fragment.
            if (!firstSynchronizationTreeatTime) {
                firstSynchronizationTreeatTime = true;
                //首次连接时同步疗程时间
                SynchronizationTreeatTime();
            }
        } else {//当前没有连接蓝牙
            mIvBattery.setVisibility(View.GONE);
            textview_battery.setVisibility(View.GONE);
            textview_battery.setText("0%");
            imageview_connect_state.setVisibility(View.VISIBLE);
            mTvState.setText("蓝牙未连接");
        }
    }

    /**
     * Reads the standard Bluetooth battery-level characteristic of the battery service from the
     * device whose address is stored in preferences. No read is made when that address is blank.
     */
    public void getBattery() {
        String address = Constants.GET_SPU_BLUETOOTH(getActivity());
        if (StringUtils.isBlank(address)) {
            return;
        }
        UUID service = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
        UUID character = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().read(address, service, character, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (code == REQUEST_SUCCESS) {
                    if (data.length <= 0) {
                        return;
                    }
                    // The first byte is Java's signed byte, so only readings from 1 to 127 pass
                    // the check below. A zero or negative reading leaves the current display
                    // unchanged.
                    byte battery = data[0];
                    Log.e(TAG, "read battery val " + battery);
                    if (battery > 0) {
                        mIvBattery.setVisibility(View.VISIBLE);
                        // Maps the percentage to one of the five icons; e.g. a reading of 45 gives
                        // index 2.
                        mIvBattery.setImageResource(BATT_IDS[getBattery(battery)]);
                        textview_battery.setText(battery + "%");
                    }
                } else {
                    textview_battery.setText("0%");
                }

            }
        });
    }

    /**
     * Lets other code set the hint text below the start/pause button.
     */
    public void setBluetoothimitsTip(String msg) {
        textview_lanya_tip.setText(msg);
    }

    /**
     * -------------------控制函数------------------------
     */
    public void onCreate_Control() {        //首次创建时记录一次使用
        // Counts usage once per fragment. The flag is kept in the arguments bundle, which survives
        // recreation, so a rotated fragment is not counted again.
        if (!getArguments().getBoolean(ARG_LOGGED, false)) {
            UsageLogger.getInstance(getContext()).increaseUsage(0);
            getArguments().putBoolean(ARG_LOGGED, true);
        }
        UsageLogger.getInstance(getContext()).updatePeriod();

        setHasOptionsMenu(true);
        //默认最大时间 30分钟
        saveCureTime(30 * 60 * 1000);
    }

    public void onCreateView_Control(final View rootView, Bundle savedInstanceState) {
        // Keeps the battery icon hidden until the first battery read.
        mIvBattery.setVisibility(View.INVISIBLE);

        //更新蓝牙连接没断开-显示连接蓝牙，断开了-显示未连接蓝牙  刷新频率1S
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This loop posts on the root view and ends once the fragment is no longer added.
                // It runs alongside the Handler loop started in initView.
                if (!isAdded()) return;  //页面已销毁，不再循环
                // 更新蓝牙状态
                updateBlueToothState();
                //每隔1s循环执行run方法
                rootView.postDelayed(this, 1000);
            }
        };
        rootView.postDelayed(runnable, 100);

        // Restores the run flag after recreation. The field is static, so it usually already holds
        // this value.
        if (null != savedInstanceState) {
            mRunning = savedInstanceState.getBoolean(ARG_RUNNING);
        }

        /**
         * -------------------蓝牙------------------------
         */
        sendCurrentModeToDevice();
    }

    /**
     * Shows the total from treatTotalTime, reloads the stored remaining time and shows it in whole
     * minutes. Integer division drops seconds, e.g. 1,234,567 ms shows as 20. The value is then
     * written back.
     */
    public void onStart_Control() {
        textview_totaltime.setText(getResources().getString(R.string.count_down, 0, treatTotalTime / 60 / 1000, 0));
        getCureTime();
        mTvCountDown.setText(getResources().getString(R.string.count_down, 0, mCurrentTime / 60 / 1000, 0));
        saveCureTime(mCurrentTime);
    }

    public void onResume_Control() {
        // Clears the "ended" mark from quitTherapy whenever the screen resumes.
        COMSTATE = 0;
        // The filter's action string must match the one CountDownService broadcasts, or no ticks
        // arrive.
        getActivity().registerReceiver(mCountDownReceiver, new IntentFilter("your_package_name.countdown_br"));
        updateBlutToolthUICtlState();
    }

    /**
     * The button shows "pause" while a session runs and "start" otherwise. It is called after each
     * state change so the label tracks mRunning.
     */
    private void updateBlutToolthUICtlState(){
        if (mRunning) {
            textview_lanya.setText(R.string.btn_pause);
            imageview_lanya.setImageResource(R.drawable.exelecstim_pause);
        } else {
            textview_lanya.setText(R.string.btn_start);
            imageview_lanya.setImageResource(R.drawable.exelecstim_start);
        }
    }

    public void onSaveInstanceState_Control(Bundle outState) {
        outState.putBoolean(ARG_RUNNING, mRunning);
    }

    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException, so any
     * exception here is ignored.
     */
    public void onPause_Control() {
        try {
            getActivity().unregisterReceiver(mCountDownReceiver);
        } catch (Exception e) {
            // pass
        }
    }

    /**
     * Only after quitTherapy has marked the session ended are the run flag and intensity reset.
     */
    public void onStop_Control() {
        if (COMSTATE == 2) {
            mRunning = false;
            currentBlueToothValue = 0;
        }
    }

    /**
     * Stops the countdown service when the fragment goes away, if one was started.
     */
    public void onDestroy_Control() {
        if (null != mServiceIntent) {
            getActivity().stopService(mServiceIntent);
        }
    }

    /**
     * -------------------私有函数------------------------
     */
    private void saveCureTime(long time) {
        // Keeps the field and the stored preference equal; each caller that changes remaining time
        // goes through here.
        mCurrentTime = time;
        SharedPreferences sp = getContext().getSharedPreferences("esong", Context.MODE_PRIVATE);
        sp.edit().putLong("pref_time_remaining", mCurrentTime).apply();
    }

    /**
     * Loads the remaining time. When the key is missing, e.g. after quitTherapy or resumeTherapy
     * removed it, the current total length is used.
     */
    public void getCureTime() {
        SharedPreferences sp = getContext().getSharedPreferences("esong", Context.MODE_PRIVATE);
        mCurrentTime = sp.getLong("pref_time_remaining", treatTotalTime);
    }


    /**
     * Stores the level in the shared static and in the volatile per-instance field, then sends it
     * with B8.
     */
    private void onStopTrackingTouch(int progress) {
        currentBlueToothValue = progress;
        mIntensity = progress;
        sendB8(currentBlueToothValue);
    }


    // 启动电刺激
    private void sendBA_Start() {
        ((MainActivity) getActivity()).writeBA("01");
    }

    // 停止电刺激
    private void sendBA_Stop() {
        ((MainActivity) getActivity()).writeBA("00");
    }

    // 设置治疗时间, 总时间
    public void sendB9(String treatTimeStr) {
        ((MainActivity) getActivity()).writeB9(treatTimeStr);
    }

    // 设置治疗时间,当前时间
    public void sendBB(String currentTimeStr) {
        ((MainActivity) getActivity()).writeBB(currentTimeStr);
    }

    // 设置电刺激强度
    private void sendB8(int currentProgress) {

        // Levels above 10 become 10. The level then goes out as uppercase hex, e.g. 10 as "A" and
        // 7 as "7".
        if (currentProgress >= 11) currentProgress = 10;
        if (currentProgress < -1) currentProgress = 0;

        ((MainActivity) getActivity()).writeB8(Integer.toHexString(currentProgress).toUpperCase());
    }

    /**
     * With no Bluetooth link, asks whether to open the device screen. With a link, starts the
     * session when stopped and pauses it when running.
     */
    public void onSwitchClicked() {
        boolean blueToothState = MainActivity.getMainActivity().isBlueToothConnected();

        if (!blueToothState) { // 当前没有连接到蓝牙的情况
            String tipName = (!blueToothState) ? getString(R.string.msg_bt_unbind) : getString(R.string.msg_not_connected);

            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("设备未连接，是否连接？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(getActivity(), com.inuker.bluetooth.MainActivity.class)); // 连接设备按钮
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                }
            });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            CustomDialog dialog = builder.create();
            builder.setMessageGravity();
            // The dialog can't be cancelled by back or an outside tap, so only the two buttons
            // close it.
            dialog.setCancelable(false);
            dialog.show();

            return;
        }

        // Starting also logs a zero-second upload. The timed uploads come from CountDownReceiver.
        if (!mRunning) { //停止状态，启动疗程
            resumeTherapy();
            // 上传刺激时长
            uploadExelecStimTimeSection(0);
        } else { //疗程运行->暂停疗程
            pauseTherapy();
        }
    }

    /**
     * Pauses, marks the session ended for onStop_Control, stops the countdown and removes the
     * stored remaining time, so the next getCureTime falls back to treatTotalTime.
     */
    public void quitTherapy() {
        Log.e("control", "quit therapy");
        pauseTherapy();
        COMSTATE = 2;
        if (null != mServiceIntent) {
            getActivity().stopService(mServiceIntent);
        }


        SharedPreferences sp = getContext().getSharedPreferences("esong", Context.MODE_PRIVATE);
        sp.edit().remove("pref_time_remaining").apply();
    }

    //按当前疗程总时长重新启动倒计时服务
    public void changeTherapy() {
        // The old service is stopped before a new one starts, so only one countdown is driven from
        // mServiceIntent.
        if (null != mServiceIntent) {
            getActivity().stopService(mServiceIntent);
        }
        saveCureTime(treatTotalTime);

        // The service takes its duration in seconds, e.g. 30 minutes is 1800.
        mServiceIntent = new Intent(getContext(), CountDownService.class)
                .setAction("start")
                .putExtra("duration", treatTotalTime / 1000);

        getActivity().startService(mServiceIntent);
    }

    private void stop() {
        onSwitchClicked();
    }

    /**
     * 当前疗程时间同步到蓝牙
     */
    private void SynchronizationTreeatTime() {
        // Both values are whole minutes in lowercase hex. A 30-minute session with 12 minutes left
        // sends total "1e" and elapsed 18, as "12". The remaining time is cast to int, which is
        // enough for at most 60 minutes.
        final String treatTotalTimeHexCode = Integer.toHexString(treatTotalTime / 60000);
        final String currentStimTimeHexCode = Integer.toHexString((treatTotalTime - (int) mCurrentTime) / 60000);

        //延迟发送
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        //发送疗程总时间
                        sendB9(treatTotalTimeHexCode);
                    }
                },
                10);

        // Both posts use the main looper with the same 10 ms delay. Messages due at the same time
        // run in posting order, so B9 goes out before BB.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        //发送疗程当前时间
                        sendBB(currentStimTimeHexCode);
                    }
                },
                10);
    }

    /**
     * 启动电刺激治疗
     */
    public void resumeTherapy() {
        Log.d(TAG, "resumeTherapy()");

        // Reloads the stored remaining time into mCurrentTime before the service starts.
        getCureTime();//获取存储的 mCurrentTime;

        mRunning = true;
        SharedPreferences sp = getActivity().getSharedPreferences("esong", Context.MODE_PRIVATE);
        // Reads the remaining time, then removes the key. Until something saves it again,
        // getCureTime returns the full length. For example, 900,000 ms left starts the service
        // with 900 seconds.
        long remainTime = sp.getLong("pref_time_remaining", treatTotalTime);
        sp.edit().remove("pref_time_remaining").apply();
        Log.d(TAG, "resumeTherapy(),  remain time is " + remainTime);
        //创建一个服务，并传值remainTime
        mServiceIntent = new Intent(getContext(), CountDownService.class)
                .setAction("start")
                .putExtra("duration", remainTime / 1000);
        getActivity().startService(mServiceIntent);

        //发送强度B8，延时0.5S后发送启动命令BA并同步时间
        sendB8(currentBlueToothValue);
        // Timeline: B8 is written at once, notify at 200 ms, the BA start at 500 ms, and the time
        // sync, posted after it at 500 ms, queues B9 and BB 10 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        sendBA_Start();
                    }
                },
                500);

        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        //开启服务后发送当前时间
                        SynchronizationTreeatTime();
                    }
                },
                500);

        // Re-enables device notifications 200 ms after starting, before the start command goes
        // out.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).blueToothNotify();
                    }
                },
                200);
        //更新蓝牙控制图标
        updateBlutToolthUICtlState();
    }

    /**
     * 发送停止电刺激
     */
    public void pauseTherapy() {
        Log.d(TAG, "pause");
        //记录时间
        saveCureTime(mCurrentTime);

        // The remaining time is saved on every call. The service is stopped, BA "00" sent and
        // notifications re-enabled only when a session was running, and the button is refreshed
        // either way.
        if (mRunning) {
            mRunning = false;
            if (null != mServiceIntent) {
                getActivity().stopService(mServiceIntent);
            }

            sendBA_Stop();

            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).blueToothNotify();
                        }
                    },
                    200);
        }
        //更新蓝牙控制图标
        updateBlutToolthUICtlState();
    }

    /**
     * Minute picker dialog. The range and starting value go through the arguments bundle, so they
     * survive recreation. The chosen value reaches the owner through OnChangeListener when OK is
     * pressed.
     */
    public static class PickerDialog extends DialogFragment {
        public static final String ARG_FROM = "arg_from";
        public static final String ARG_TO = "arg_to";
        public static final String ARG_CURRENT = "arg_current";
        private int mFrom;
        private int mTo;
        private int mCurrent;

        private OnChangeListener mListener;

        public static PickerDialog newInstance(int from, int to, int current) {
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_FROM, from);
            bundle.putInt(ARG_TO, to);
            bundle.putInt(ARG_CURRENT, current);
            PickerDialog dialog = new PickerDialog();
            dialog.setArguments(bundle);
            return dialog;
        }

        /**
         * Reads the range from the arguments before super.onCreate, so the fields are set before
         * onCreateDialog uses them.
         */
        public void onCreate(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            mFrom = bundle.getInt(ARG_FROM);
            mTo = bundle.getInt(ARG_TO);
            mCurrent = bundle.getInt(ARG_CURRENT);
            super.onCreate(savedInstanceState);
        }

        /**
         * Builds a NumberPicker limited to mFrom..mTo and starting at mCurrent. OK passes its
         * value, in minutes, to the listener if one is set.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final NumberPicker np = new NumberPicker(getContext());
            np.setMinValue(mFrom);
            np.setMaxValue(mTo);
            np.setValue(mCurrent);

            AlertDialog.Builder builder;
            // On API 21 and up, the dialog uses the AppCompat light alert theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getActivity());
            }
            builder.setTitle("设置时长");
            AlertDialog dialog = builder.setView(np)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.changed(np.getValue());
                            }
                        }
                    })
                    .create();
            return dialog;
        }

        public void setListener(OnChangeListener listener) {
            mListener = listener;
        }

        public interface OnChangeListener {
            void changed(int minutes);
        }
    }

    /**
     * 修改seek bar 的状态
     *
     * @param sb seek bar
     */
    private void removeSbSplitBar(SeekBar sb) {
        // setSplitTrack exists only from API 21. This calls it only on versions above LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            sb.setSplitTrack(false);
        }
    }

    /**
     * Does nothing when the music service isn't available yet.
     */
    class upPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService == null) {
                return;
            }

            playService.Toon();
        }
    }

    /**
     * Does nothing when the music service isn't available yet.
     */
    class nextPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService == null) {
                return;
            }
            playService.Tonext();
        }
    }

    /**
     * Play state 1 opens the playing screen, 2 resumes playback, and any other state opens the
     * music list after a login check. With no music service, the tap does nothing.
     */
    class startPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService == null) {
                return;
            }

            if(playService == null){
                playService = MyApplication.getInstance().getplayService();
                if(playService == null){

                    RxToast.error(getActivity(), "获取音乐服务失败，请尝试重新播放!",
                            Toast.LENGTH_SHORT, true).show();
                    return;
                }
            }

            int musicPlayState = playService.getPlayState();

            // 已经在播放
            if(musicPlayState == 1){

                ActivityJumpManager.toPlayingActivity(getActivity());

            }else if(musicPlayState == 2){
                // 暂停中，继续播放
                playService.playContinue();
            }else {

                if(!MyApplication.getInstance().isLogin()){
                    // 跳转到登录页面
                    ActivityJumpManager.toLoginActivity(getActivity(),0);
                    return;
                }

                ((MainActivity) getActivity()).gotoMusicStoreList();
            }
        }
    }


    /**
     * -------------------蓝牙------------------------
     */

    private class CountDownReceiver extends BroadcastReceiver {
        /**
         * Each countdown broadcast runs in this order: the upload counter, the elapsed-minute
         * sync, then one of three cases (a new "curetime", a "stop" action, or a normal tick with
         * the time left).
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            countTimes++;
            // Every 40th broadcast uploads with a sec value of 40.
            if (countTimes % 40 == 0) {//每收到40次广播上传一次
                Log.d("蓝牙刺激", "uploadPlayTimeSection 数据上传");
                uploadExelecStimTimeSection(40);
            }

            // Elapsed whole minutes, taken modulo 59. A 30-minute session with 1,230,000 ms left
            // gives 570,000 / 60,000 = 9, so the device is synced when the value moves from 8 to
            // 9.
            int temp = ((treatTotalTime - (int) mCurrentTime) / (60 * 1000)) % 59;
            if (temp != treat_Time_Temp) {
                treat_Time_Temp = temp;
                //已刺激分钟数变化时同步到蓝牙
                SynchronizationTreeatTime();
                Log.d("蓝牙刺激", "countTimes 同步到蓝牙 " + treat_Time_Temp);
            }

            String action = intent.getAction();
            // A "curetime" extra is a minute count as text. The code stores one minute more, e.g.
            // "14" becomes 900,000 ms, and restarts the session so the service counts from the new
            // value.
            String curetime = intent.getStringExtra("curetime");
            if (null != curetime) {
                saveCureTime((Integer.valueOf(curetime) + 1) * 60 * 1000);
                getCureTime();
                mTvCountDown.setText(getResources().getString(R.string.count_down, 0, mCurrentTime / 60 / 1000, 0));

                pauseTherapy();

                resumeTherapy();

                return;
            }

            // A "stop" action pauses the session and shows 0:00.
            if (null != action && action.equals("stop")) {
                pauseTherapy();
                mTvCountDown.setText(String.format((String) getText(R.string.count_down), 0, 0, 0));
                return;
            }

            // The time left in milliseconds, 0 when the extra is missing. For example, 125,000
            // shows as 2 min 5 s.
            long time = intent.getLongExtra("countdown", 0);

            mCurrentTime = time;
            int minute = (int) (time / 60000);
            int second = (int) (time / 1000 % 60);

            mTvCountDown.setText(String.format(
                    (String) getText(R.string.count_down), 0, minute, second));
            // Under two seconds left while running ends the session. stop() goes through
            // onSwitchClicked and pauses when the link is up, the second pauseTherapy still saves
            // the time, and the remaining time is then reset to the full length for the next
            // session.
            if (minute == 0 && second < 2 && mRunning) {
                //完成一次治疗后，停止
                stop();
                mTvCountDown.setText(String.format((String) getText(R.string.count_down), 0, 0, 0));
                pauseTherapy();
                saveCureTime(treatTotalTime);
                mTvCountDown.setText(String.format((String) getText(R.string.count_down), 0, 0, 0));
            }
        }
    }

    // 上传电刺激时长
    private void uploadExelecStimTimeSection(int times) {

        // Both the application instance and the member entity must be present, or nothing is
        // uploaded.
        if (MyApplication.getInstance() == null) {
            return;
        }

        if (MyApplication.getInstance().getVipVo_entity() == null) {
            return;
        }

        RequestParams params = new RequestParams("https://playlog.example/api/playLog/update");

        params.addBodyParameter("vipId", "" + MyApplication.getInstance().getVipId());
        params.addBodyParameter("vipToken", "" + MyApplication.getInstance().getToken());
        params.addBodyParameter("type", "1");
        params.addBodyParameter("playType", "2");
        // sec is 0 when a session starts and 40 from the periodic upload in the receiver.
        params.addBodyParameter("sec", times);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(final String data) {

                Gson gson = new GsonBuilder().
                        setDateFormat("yyyy-MM-dd HH:mm:ss").
                        create();
                try {
                    // Parses the reply with Gson. Any parse exception is caught and ignored.
                    PlayLogVo_Entity_Result result = gson.fromJson(data, PlayLogVo_Entity_Result.class);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, and the upload is not retried.
                Log.d("蓝牙刺激", "uploadPlayTimeSection 数据上传错误！");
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
     * Resends the session to the device when the view is created during a running session: B8 at
     * once, B9 and BB at 200 ms, then the BA start at 1 s. onCreate_Control has just reset the
     * remaining time to 30 minutes, so with the default length this sends total "1e" and elapsed
     * "0".
     */
    private void sendCurrentModeToDevice() {

        final String treatTotalTimeHexCode = Integer.toHexString(treatTotalTime / 60000);
        final String currentStimTimeHexCode = Integer.toHexString((treatTotalTime - (int) mCurrentTime) / 60000);

        if (mRunning) {
            sendB8(currentBlueToothValue);

            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            //发送疗程总时间
                            sendB9(treatTotalTimeHexCode);
                        }
                    },
                    200);

            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            //发送疗程当前时间
                            sendBB(currentStimTimeHexCode);
                        }
                    },
                    200);

            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            //发送启动电刺激
                            sendBA_Start();
                        }
                    },
                    1000);
        }
    }

    /**
     * Scales the reading against 90 into five bands. For example, 45 gives 45 / 90 × 100 = 50, and
     * 50 / 20 = 2.5, truncated to 2. A reading of exactly 90 gives 5, which is lowered to the last
     * index, 4.
     */
    private int getBattery(int localVoltage) {
        int battery = 0;
        float voltage = localVoltage;
        int maxVoltage = 90;

        voltage = voltage / maxVoltage * 100f;
        battery = (int) (voltage / 20f);
        if (battery == 5) {
            battery = 4;
        }

        return battery;
    }


    /**
     * Polls the device state. While disconnected it sleeps 5 s per pass. While connected it reads
     * B8 to redraw the bar, sleeps 2 s, reads BA to apply the run state, and goes straight on to
     * the next B8 read.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isStopThread) {
                // Checks the interrupt flag on the timeThread field, so the thread also leaves
                // when it is interrupted outside a sleep.
                if(timeThread.isInterrupted()){
                    return;
                }
                if (!MainActivity.getMainActivity().isBlueToothConnected()) {
                    try {
                        Thread.sleep(5000);
                        Log.e("TimeThread", "线程存活：" + timeThread.isAlive());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    MainActivity.getMainActivity().readB8(new BleReadResponse() {
                        @Override
                        public void onResponse(int code, byte[] data) {
                            if (code == REQUEST_SUCCESS) {
                                if (data.length > 0) {
                                    // The first byte is Java's signed byte, used directly as the
                                    // bar index passed to updateProgress.
                                    int currentData = data[0];
                                    updateProgress(currentData);
                                }
                            } else {
                                Log.e("TimeThread", "B8-FAIL");
                            }
                        }
                    });

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    MainActivity.getMainActivity().readBA(new BleReadResponse() {
                        @Override
                        public void onResponse(int code, byte[] data) {
                            if (code == REQUEST_SUCCESS) {
                                if (data.length > 0) {
                                    // Device run state: 0 pauses and 1 starts, as handled in
                                    // updateExelecStimState.
                                    int indexSel = data[0];
                                    updateExelecStimState(indexSel);
                                }
                            } else {
                                Log.e("TimeThread", "BA-FAIL");
                            }
                        }
                    });
                }
            }
        }
    }

}
