/*
 * Acts as the app's main screen. It hosts four bottom-tab fragments that are swapped inside one
 * container, and other code can reach it through the static mainActivity reference. On creation it
 * registers for EventBus events and a minute-tick broadcast, shows the first tab, binds the
 * playback service if needed, loads stored music records into that service on a background task,
 * refreshes alarms and asks for storage permission. Bus events update the static current-play
 * fields and are forwarded to whichever tab fragments exist. The remaining methods wrap BLE reads,
 * writes and notifications against the device address saved in preferences; each returns silently
 * when no address is stored.
 */
package com.dalralio.music1.activity;

import static com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.inuker.bluetooth.ClientManager;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.BlueState;
import com.dalralio.music1.utils.RemindAlarmUtil;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.utils.player.MusicUtil;
import com.tamsiree.rxkit.RxFileTool;
import com.tamsiree.rxkit.view.RxToast;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import constants.Constants;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;
import eventbus.MainEvent_ExitApp;
import eventbus.MainEvent_Network;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Tab state lives in curTag and curFragment. The four fragment fields are set only when
 * showTabData creates a fragment, so they stay null for tabs not yet opened, and every callback
 * that uses them checks for null first.
 */
public class MainActivity extends BaseActivity {
    private FragmentManager fragmentManager;

    private LinearLayout view_index_first;
    private LinearLayout view_index_exelecstim;
    private LinearLayout view_index_cbt;
    private LinearLayout view_index_user;

    private TextView tv_index_first;
    private TextView tv_index_exelecstim;
    private TextView tv_index_cbt;
    private TextView tv_index_user;

    private ImageView iv_index_first;
    private ImageView iv_index_exelecstim;
    private ImageView iv_index_cbt;
    private ImageView iv_index_user;

    /**
     * Written only in onEventMainThread, and only when a MainEvent_CurPlay carries a non-null
     * music entity; both start as empty strings.
     */
    public static String curPlayMusicId = "";
    public static String curPlayState = "";

    private IndexFirstFragment firstFragment = null;
    private IndExelecStimFragment exelecStimFragment = null;
    private IndexCBTFragment cbtFragment = null;
    private IndexMyFragment myFragment = null;

    private Fragment curFragment;

    /**
     * Tag of the visible tab. It is empty until the first switch, so the first
     * toIndexFirstFragment call is not cut short by its same-tab check.
     */
    private String curTag = "";

    /**
     * Set in onCreate and cleared in onDestroy, so getMainActivity returns null outside that
     * window.
     */
    public static MainActivity mainActivity;
    /**
     * Time of the last back press that showed the exit warning. Starting at 0 makes the first
     * press always warn, because the elapsed time is far above 2000 ms.
     */
    private long exitTime = 0;

    /**
     * Android delivers ACTION_TIME_TICK once a minute, and only to receivers registered in code,
     * which is why this receiver is registered in initReceiverUpdateTime. An intent with a null
     * action is ignored.
     */
    private final BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals(Intent.ACTION_TIME_TICK))
                updateTime();
        }
    };

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so any code run during the rest of onCreate can already reach this instance
        // through getMainActivity.
        mainActivity = this;
        // Paired with the unregister call in onDestroy; without it, events would keep arriving at
        // a destroyed activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.main_activity);

        // Must run before toIndexFirstFragment, which recolors the tab views and uses the
        // fragmentManager assigned here.
        initView();
        initReceiverUpdateTime();

        curTag = "";
        toIndexFirstFragment();

        // Binding happens only when no service is present yet. loadLocalMusicList checks for the
        // service again for each record, so a record is queued only if the service exists at that
        // moment.
        if (MyApplication.getInstance().getplayService() == null)
            MyApplication.getInstance().BindPlayServer();

        loadLocalMusicList();

        new RemindAlarmUtil(MyApplication.getInstance()).updateAllAlarm(null);

        requestWritePermission();
    }

    /**
     * Paired with unregisterReceiver in onDestroy.
     */
    private void initReceiverUpdateTime() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiverUpdateTime, filter);
    }

    private void updateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH-mm");
        Date date = new Date();
        String strDate = simpleDateFormat.format(date);
    }

    // 请求写入存储卡权限
    private void requestWritePermission() {
        AndPermission.with(this).runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // 申请存储权限通过
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // 申请存储权限失败
                RxToast.error(MainActivity.this, "权限被拒绝将影响数据缓存，可到权限设置页面打开相应权限设置！", Toast.LENGTH_SHORT, true).show();
            }
        }).start();
    }

    /**
     * Runs on an xUtils background task, so the database query and file checks stay off the UI
     * thread. It reads at most 1000 music records ordered by insertDate; the true flag asks the
     * xUtils selector for descending order.
     */
    private void loadLocalMusicList() {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                DbManager db = null;
                try {
                    // If the database cannot be opened, nothing is loaded and the play list stays
                    // as it was.
                    db = x.getDb(MyApplication.getInstance().getDaoConfig());
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }

                // Starts as an empty list, so a failed query leaves the loop with nothing to do;
                // findAll can still return null, which is handled below.
                List<MusicVo_Entity> musicVo_entityList = new ArrayList<>();
                try {
                    musicVo_entityList = db.selector(MusicVo_Entity.class)
                            .orderBy("insertDate", true)
                            .limit(1000).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }

                if (musicVo_entityList == null)
                    return;
                for (int i = 0; i < musicVo_entityList.size(); i++) {
                    if (musicVo_entityList.get(i) == null)
                        continue;
                    // Records whose file no longer exists on disk are skipped. For each surviving
                    // record, fullMusicInfo fills the entity from the file before it is handed to
                    // the play service.
                    File musicFile = RxFileTool.getFileByPath(musicVo_entityList.get(i).getPath());
                    if (musicFile != null && musicFile.exists()) {
                        MusicUtil.fullMusicInfo(musicFile, musicVo_entityList.get(i));

                        if (MyApplication.getInstance().getplayService() != null)
                            MyApplication.getInstance().getplayService().addPlayItem(musicVo_entityList.get(i));
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("what_push") == null) {

        }
    }

    /**
     * Views are looked up once here; the tab switch methods change their colors and icons on every
     * switch.
     */
    private void initView() {
        view_index_first = (LinearLayout) findViewById(R.id.view_index_first);
        view_index_exelecstim = (LinearLayout) findViewById(R.id.view_index_exelecstim);
        view_index_cbt = (LinearLayout) findViewById(R.id.view_index_cbt);
        view_index_user = (LinearLayout) findViewById(R.id.view_index_user);

        tv_index_first = (TextView) findViewById(R.id.tv_index_first);
        tv_index_exelecstim = (TextView) findViewById(R.id.tv_index_exelecstim);
        tv_index_cbt = (TextView) findViewById(R.id.tv_index_cbt);
        tv_index_user = (TextView) findViewById(R.id.tv_index_user);

        iv_index_first = (ImageView) findViewById(R.id.iv_index_first);
        iv_index_exelecstim = (ImageView) findViewById(R.id.iv_index_exelecstim);
        iv_index_cbt = (ImageView) findViewById(R.id.iv_index_cbt);
        iv_index_user = (ImageView) findViewById(R.id.iv_index_user);

        view_index_first.setOnClickListener(viewClick);
        view_index_exelecstim.setOnClickListener(viewClick);
        view_index_cbt.setOnClickListener(viewClick);
        view_index_user.setOnClickListener(viewClick);

        fragmentManager = getSupportFragmentManager();

    }

    /**
     * Maps each tab container to its switch method. The CBT tab calls toIndexArticleFragment.
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.view_index_first:
                    toIndexFirstFragment();
                    break;

                case R.id.view_index_exelecstim:
                    toIndExelecStimFragment();
                    break;

                case R.id.view_index_cbt:
                    toIndexArticleFragment();
                    break;

                case R.id.view_index_user:
                    toIndexMyFragment();
                    break;

            }
        }

    };

    /**
     * 生成Fragment名称
     *
     * @param viewId 容器id
     * @param index  fragment顺序下标
     */
    private String makeFragmentName(int viewId, long index) {
        // Builds a tag in the form "android:switcher:<viewId>:<index>"; for example, viewId 5 and
        // index 2 give "android:switcher:5:2".
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * 显示Fragment数据并 隐藏相应的Fragment
     */
    private void showTabData(String fragName) {
        // Looks the fragment up by tag first. Only when it is absent is a new one created, stored
        // in the matching field and added to R.id.container under that tag. Any tag other than the
        // first three creates an IndexMyFragment.
        curTag = fragName;
        Fragment showFragment = fragmentManager.findFragmentByTag(fragName);
        FragmentTransaction fragmentTransactionBuf = fragmentManager.beginTransaction();
        if (null == showFragment) {
            if (IndexFirstFragment.TAG.equals(fragName)) {
                showFragment = firstFragment = IndexFirstFragment.newInstance();
            } else if (IndExelecStimFragment.TAG.equals(fragName)) {
                showFragment = exelecStimFragment = IndExelecStimFragment.newInstance();
            } else if (IndexCBTFragment.TAG.equals(fragName)) {
                showFragment = cbtFragment = IndexCBTFragment.newInstance();
            } else {
                showFragment = myFragment = IndexMyFragment.newInstance();
            }
            fragmentTransactionBuf.add(R.id.container, showFragment, fragName);
        } else {
            if (IndExelecStimFragment.TAG.equals(fragName)) {
            }
        }

        // Fragments are hidden rather than removed, so each tab keeps its state and is created at
        // most once per FragmentManager.
        if (null != curFragment)
            fragmentTransactionBuf.hide(curFragment);
        fragmentTransactionBuf.show(showFragment);
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState; a change
        // committed that late can be lost if the activity is restored.
        fragmentTransactionBuf.commitAllowingStateLoss();

        // Remembered so the next switch knows which fragment to hide.
        curFragment = showFragment;
    }

    /**
     * 到主页
     */
    public void toIndexFirstFragment() {
        // Tapping the tab that is already showing does nothing, which avoids an empty hide/show
        // transaction.
        if (curTag.equals(IndexFirstFragment.TAG))
            return;
        // The selected tab gets app_maincolor text and its "_pre" icon; the other three are reset
        // to law_black and their plain icons. The other switch methods follow the same pattern.
        int def_color = getResources().getColor(R.color.law_black);
        int sel_color = getResources().getColor(R.color.app_maincolor);
        showTabData(IndexFirstFragment.TAG);
        tv_index_first.setTextColor(sel_color);
        tv_index_exelecstim.setTextColor(def_color);
        tv_index_cbt.setTextColor(def_color);
        tv_index_user.setTextColor(def_color);

        iv_index_first.setImageResource(R.drawable.tab_homepage_pre);
        iv_index_exelecstim.setImageResource(R.drawable.tab_playlist);
        iv_index_cbt.setImageResource(R.drawable.tab_discovery);
        iv_index_user.setImageResource(R.drawable.tab_personalcenter);
    }

    /**
     * 到耳鸣干预页
     */
    public void toIndExelecStimFragment() {
        // Unlike the other switch methods, only the recoloring is skipped when this tab is already
        // showing; the location permission request below runs on every tap.
        if (!curTag.equals(IndExelecStimFragment.TAG)) {
            int def_color = getResources().getColor(R.color.law_black);
            int sel_color = getResources().getColor(R.color.app_maincolor);
            showTabData(IndExelecStimFragment.TAG);
            tv_index_first.setTextColor(def_color);
            tv_index_exelecstim.setTextColor(sel_color);
            tv_index_cbt.setTextColor(def_color);
            tv_index_user.setTextColor(def_color);

            iv_index_first.setImageResource(R.drawable.tab_homepage);
            iv_index_exelecstim.setImageResource(R.drawable.tab_playlist_pre);
            iv_index_cbt.setImageResource(R.drawable.tab_discovery);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter);
        }

        // When location permission is granted, it connects to the saved BLE device and clears the
        // fragment's tip. When it is denied, it shows the tip text in the fragment instead.
        AndPermission.with(this).runtime()
                .permission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // 申请定位权限通过
                        connectBlueTooth();
                        if (exelecStimFragment != null)
                            exelecStimFragment.setBluetoothimitsTip("");
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // 申请定位权限失败
                if (exelecStimFragment != null)
                    exelecStimFragment.setBluetoothimitsTip("定位权限被拒绝无法使用蓝牙功能，如需使用请到权限设置页面打开相应权限设置！");
            }
        }).start();
    }

    /**
     * 到CBT页
     */
    private void toIndexArticleFragment() {
        // Same pattern as toIndexFirstFragment, for the CBT tab.
        if (!curTag.equals(IndexCBTFragment.TAG)) {
            int def_color = getResources().getColor(R.color.law_black);
            int sel_color = getResources().getColor(R.color.app_maincolor);
            showTabData(IndexCBTFragment.TAG);
            tv_index_first.setTextColor(def_color);
            tv_index_exelecstim.setTextColor(def_color);
            tv_index_cbt.setTextColor(sel_color);
            tv_index_user.setTextColor(def_color);

            iv_index_first.setImageResource(R.drawable.tab_homepage);
            iv_index_exelecstim.setImageResource(R.drawable.tab_playlist);
            iv_index_cbt.setImageResource(R.drawable.tab_discovery_pre);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter);
        }
    }

    /**
     * 到我的
     */
    private void toIndexMyFragment() {
        // Same pattern as toIndexFirstFragment, for the personal tab.
        if (!curTag.equals(IndexMyFragment.TAG)) {
            int def_color = getResources().getColor(R.color.law_black);
            int sel_color = getResources().getColor(R.color.app_maincolor);
            showTabData(IndexMyFragment.TAG);
            tv_index_first.setTextColor(def_color);
            tv_index_exelecstim.setTextColor(def_color);
            tv_index_cbt.setTextColor(def_color);
            tv_index_user.setTextColor(sel_color);

            iv_index_first.setImageResource(R.drawable.tab_homepage);
            iv_index_exelecstim.setImageResource(R.drawable.tab_playlist);
            iv_index_cbt.setImageResource(R.drawable.tab_discovery);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter_pre);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms quit the app. For example, a press at t=10000 with
        // exitTime 0 shows the warning and sets exitTime to 10000. A second press at t=11500 is
        // 1500 ms later, which is not above 2000, so it resets BlueState.starttime and calls
        // myDestroy.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
        ) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                RxToast.warning(this, "再按一次退出 易松耳鸣!", Toast.LENGTH_SHORT, true).show();
                exitTime = System.currentTimeMillis();
            } else {
                Log.e("kk", "蓝牙计时器清空了");
                BlueState.starttime = 0;
                myDestroy();
            }
            // Returning true consumes the back key, so the default handling never finishes the
            // activity on a single press. All other keys go to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls the service's own teardown, unbinds it, then ends the process with System.exit(0);
     * nothing after this call runs.
     */
    private void myDestroy() {
        MusicService playService = MyApplication.getInstance().getplayService();
        if (playService != null)
            playService.myOnDestroy();
        MyApplication.getInstance().unBindPlayServer();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Automatic re-login needs both a saved phone and a saved password; if either is blank,
        // onResume does nothing more.
        String login_name = Constants.GET_SPU_PHONE(this);
        String login_password = Constants.GET_SPU_PASSWORD(this);
        if (StringUtils.isBlank(login_name) || StringUtils.isBlank(login_password))
            return;

        if (MyApplication.getInstance() == null)
            return;

        // Login is requested again when there is no VIP entity or its VIP id is blank. Both
        // callbacks are empty, so any effect of the login comes from MyApplication itself.
        if (MyApplication.getInstance().getVipVo_entity() == null ||
                (MyApplication.getInstance().getVipVo_entity() != null &&
                        StringUtils.isBlank(MyApplication.getInstance().getVipVo_entity().getVipId())
                )) {
            MyApplication.getInstance().RequestVipLogin(this, login_name, login_password, new MyApplication.LoginCallBack() {
                @Override
                public void loginSuccess() {

                }

                @Override
                public void loginFail(String msg) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 功能（验证用户状态是否允许进入模块）
     */
    public int userStateCheck() {

        // The checks run in order and the first match wins: -1 no VIP entity, -2 status 0, -3
        // test_time at or before now (in epoch milliseconds), -4 need_evaluate equal to 1, and 0
        // otherwise. For example, status 1 with a past test_time and need_evaluate 1 returns -3,
        // because the time check comes first.
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if (vipVo_entity == null)
            return -1;

        //该会员没有购买VIP套餐
        if (vipVo_entity.getVip_status() == 0)
            return -2;

        //重测时间已到，认证耳鸣测试
        if (vipVo_entity.getTest_time() <= (new Date().getTime()))
            return -3;

        //重测时间未到，认证耳鸣评估（4项）
        if (vipVo_entity.getNeed_evaluate() == 1)
            return -4;
        return 0;
    }

    public void gotoMusicStoreList() {
        // Picks an action from the userStateCheck result. For -1, the login screen opens only when
        // isLogin is false; otherwise the method ends without navigating anywhere.
        int userState = userStateCheck();
        if (-1 == userState) {
            if (!MyApplication.getInstance().isLogin()) {
                //未登陆
                ActivityJumpManager.toLoginActivity(this, 0);
                return;
            }
        } else if (-2 == userState) {
            //该会员没有购买VIP套餐
            RxToast.warning(this, "会员已到期，请充值!", 0, true).show();
            // The jump is posted 500 ms later on this thread's Handler, after the toast has been
            // shown. The -3 and -4 branches work the same way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityJumpManager.toHuiYuanChongZhiActivity(MainActivity.this);
                }
            }, 500);
        } else if (-3 == userState) {
            //重测时间已到，认证耳鸣测试
            RxToast.warning(this, "重测时间已到，请认真完成测试!", 0, true).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //转入认识耳鸣测试介绍
                    ActivityJumpManager.toEarTestPrepare(MainActivity.this, 16);
                }
            }, 500);
        } else if (-4 == userState) {
            //重测时间未到，耳鸣评估（4项）
            RxToast.warning(this, "重测时间已到，请认真完成耳鸣评估(4项)!", 0, true).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //转入耳鸣评估（4项）介绍
                    ActivityJumpManager.toNewQuestionnaireSurvey(MainActivity.this, 10);
                }
            }, 500);
        } else if (-5 == userState) {
            //未知错误
            RxToast.warning(this, "未知错误!", 0, true).show();
        } else {
            // Only state 0 opens the music store list, with a slide-in-from-right transition.
            startActivity(new Intent(this, MusicStoreListActivity.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    protected void onDestroy() {
        // The static reference, the receiver and the bus registration are all released before
        // super.onDestroy.
        mainActivity = null;
        unregisterReceiver(receiverUpdateTime);
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        // After super returns, myDestroy also tears down the play service and ends the process.
        myDestroy();
    }

    /**
     * Under EventBus's default POSTING mode this runs on whatever thread posted the event. It
     * takes the base Event type and branches on the subclass.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event == null)
            return;

        if (event instanceof MainEvent_ExitApp) {
            // Finishes this activity and then ends the whole process.
            finish();
            System.exit(0);
        } else if (event instanceof MainEvent_CurPlay) {
            MainEvent_CurPlay mainEvent_curPlay = (MainEvent_CurPlay) event;
            if (mainEvent_curPlay == null)
                return;

            MusicVo_Entity entity = mainEvent_curPlay.getMusicVo_entity();

            // The static play fields change only when an entity is present, but both fragments are
            // still notified with the event.
            if (entity != null) {
                curPlayMusicId = entity.getMusicId();
                curPlayState = mainEvent_curPlay.getPlayState();
            }

            if (firstFragment != null)
                firstFragment.updateSurplusTime(mainEvent_curPlay.getPlayLogVo_entity_result(), true);

            if (exelecStimFragment != null)
                exelecStimFragment.updateStateByMusicCallback(mainEvent_curPlay);
        } else if (event instanceof MainEvent_Network) {
            boolean isConnected = ((MainEvent_Network) event).getValue();

            // Shows a toast for both lost and restored network connections.
            if (!isConnected) {
                RxToast.warning(this, "连接丢失,请检测网络!", Toast.LENGTH_SHORT, true).show();
            } else {
                RxToast.warning(this, "已接入网络!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Forwards to the stimulation fragment only if it has been created.
     */
    public void onSwitchClicked() {
        if (exelecStimFragment != null)
            exelecStimFragment.onSwitchClicked();
    }

    public boolean isBlueToothConnected() {
        // Returns false when no device address is saved; otherwise it compares the client's status
        // for that address with STATUS_DEVICE_CONNECTED.
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);
        if (StringUtils.isBlank(bluetooth))
            return false;

        return (ClientManager.getClient().getConnectStatus(bluetooth) == STATUS_DEVICE_CONNECTED);
    }

    /**
     * Uppercase hex digits; a character's index in this string is its nibble value.
     */
    private static String hexStr = "0123456789ABCDEF";

    /**
     * Turns each byte into two uppercase characters, high nibble first. Masking with 0xF0 before
     * the shift keeps negative bytes from sign-extending. For example, {0x0A, (byte) 0xF3} gives
     * "0AF3".
     */
    public String binaryToHexString(byte[] bytes) {
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            //字节高4位
            hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
            //字节低4位
            hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
            result += hex;
        }
        return result;
    }

    /**
     * Reads two characters per byte. With an odd length, the last character is dropped, because
     * len is hex.length()/2. Only characters found in hexStr map to nibbles; any other character
     * makes indexOf return -1. For example, "A5" gives high = 10<<4 = 160, cast to -96, then OR
     * with 5 gives 0xA5.
     */
    public byte[] hexStringToBinary(String hex) {
        //hexString的长度对2取整，作为bytes的长度
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        byte high = 0;//字节高四位
        byte low = 0;//字节低四位

        for (int i = 0; i < len; i++) {
            //左移四位得到高位
            high = (byte) ((hexStr.indexOf(hex.charAt(2 * i))) << 4);
            low = (byte) hexStr.indexOf(hex.charAt(2 * i + 1));
            bytes[i] = (byte) (high | low);//高低位做或运算
        }
        return bytes;
    }

    /**
     * Subscribes to notifications on characteristic ffba of service FFF0 on the saved device. Both
     * UUIDs use the standard Bluetooth base UUID form. Incoming values go to mNotifyRsp.
     */
    public void blueToothNotify() {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffba_uuid = UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().notify(bluetooth, srv_fff0_uuid, read_ffba_uuid, mNotifyRsp);
    }

    /**
     * Undoes blueToothNotify for the same service and characteristic.
     */
    public void blueToothUnnotify() {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffba_uuid = UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().unnotify(bluetooth, srv_fff0_uuid, read_ffba_uuid, mUnnotifyRsp);
    }

    /**
     * value must not be null, since its length is read before anything else. A single character is
     * padded with a leading zero, so "5" becomes "05" and is sent as the one byte 0x05. Longer
     * strings are converted two characters per byte by hexStringToBinary.
     */
    public void writeB8(String value) {
        if (value.length() == 1)
            value = "0" + value;

        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffb8_uuid = UUID.fromString("0000ffb8-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().write(bluetooth, srv_fff0_uuid, read_ffb8_uuid, hexStringToBinary(value), mWriteRsp);
    }

    /**
     * The caller's response receives the read result. When no address is saved, the method returns
     * before reading, so the response is never called.
     */
    public void readB8(BleReadResponse response) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffb8_uuid = UUID.fromString("0000ffb8-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().read(bluetooth, srv_fff0_uuid, read_ffb8_uuid, response);
    }

    /**
     * Unlike writeB8, this converts with ByteUtils.stringToBytes and adds no padding. writeBA and
     * writeBB do the same for their characteristics.
     */
    public void writeB9(String value) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffb9_uuid = UUID.fromString("0000ffb9-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().write(bluetooth, srv_fff0_uuid, read_ffb9_uuid, ByteUtils.stringToBytes(value), mWriteRsp);
    }

    /**
     * Same as readB8, but reads characteristic ffb9.
     */
    public void readB9(BleReadResponse response) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffb9_uuid = UUID.fromString("0000ffb9-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().read(bluetooth, srv_fff0_uuid, read_ffb9_uuid, response);
    }

    /**
     * Writes to ffba, the same characteristic that blueToothNotify subscribes to.
     */
    public void writeBA(String value) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffba_uuid = UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().write(bluetooth, srv_fff0_uuid, read_ffba_uuid, ByteUtils.stringToBytes(value), mWriteRsp);
    }

    /**
     * Same as readB8, but reads characteristic ffba.
     */
    public void readBA(BleReadResponse response) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffba_uuid = UUID.fromString("0000ffba-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().read(bluetooth, srv_fff0_uuid, read_ffba_uuid, response);
    }

    /**
     * Same as writeB9, but writes characteristic ffbb.
     */
    public void writeBB(String value) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffbb_uuid = UUID.fromString("0000ffbb-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().write(bluetooth, srv_fff0_uuid, read_ffbb_uuid, ByteUtils.stringToBytes(value), mWriteRsp);
    }

    /**
     * Same as readB8, but reads characteristic ffbb.
     */
    public void readBB(BleReadResponse response) {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        UUID srv_fff0_uuid = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
        UUID read_ffbb_uuid = UUID.fromString("0000ffbb-0000-1000-8000-00805f9b34fb");
        ClientManager.getClient().read(bluetooth, srv_fff0_uuid, read_ffbb_uuid, response);
    }

    private final BleReadResponse mReadRsp = new BleReadResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
        }
    };

    /**
     * Shared by every write method and ignores the result code, so callers get no success or
     * failure signal.
     */
    private final BleWriteResponse mWriteRsp = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
        }
    };

    /**
     * Both notified values and subscribe results are ignored here.
     */
    private final BleNotifyResponse mNotifyRsp = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
        }

        @Override
        public void onResponse(int code) {
        }
    };

    private final BleUnnotifyResponse mUnnotifyRsp = new BleUnnotifyResponse() {
        @Override
        public void onResponse(int code) {
        }
    };

    /**
     * On any status change it logs the status, then asks the stimulation fragment to refresh its
     * Bluetooth state. The mac and status values are not passed on.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            BluetoothLog.v(String.format("DeviceDetailActivity onConnectStatusChanged %d in %s", status, Thread.currentThread().getName()));

            if (exelecStimFragment != null)
                exelecStimFragment.updateBlueToothState();
        }
    };

    public void connectBlueTooth() {
        String bluetooth = Constants.GET_SPU_BLUETOOTH(this);

        if (StringUtils.isBlank(bluetooth))
            return;

        // The listener is registered before the connected check, so a device that is already
        // connected still reports later status changes.
        ClientManager.getClient().registerConnectStatusListener(bluetooth, mConnectStatusListener);

        if (ClientManager.getClient().getConnectStatus(bluetooth) == STATUS_DEVICE_CONNECTED)
            return;

        // Allows up to 3 connect attempts with a 20000 ms timeout, and up to 3 service discovery
        // attempts with a 10000 ms timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        // The connect result is only logged; UI updates come through mConnectStatusListener.
        ClientManager.getClient().connect(bluetooth, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                BluetoothLog.v(String.format("profile:\n%s", data));
            }
        });
    }
}
