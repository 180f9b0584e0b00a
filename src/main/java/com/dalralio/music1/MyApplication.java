/*
 * Sets up the app in its main process only: the xUtils database config, crash reporting, the web
 * engine, network monitoring and a MusicService that is both started and bound. After that it
 * holds that service and the logged-in member for the whole process. RequestVipLogin stores the
 * parsed VipVo_Entity in memory and writes the id and token to preferences, while RequestVipInfo
 * refreshes only the in-memory copy. getVipId and getToken read memory first and fall back to
 * preferences, and isLogin needs both to be non-blank. Playback state is read through the service
 * reference that conn sets and clears.
 */
package com.dalralio.music1;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;
import Bean.VipVo_Entity_Result;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inuker.bluetooth.library.BluetoothContext;
import com.dalralio.music1.activity.base.BaseActivity;
import com.dalralio.music1.push.DeviceUuidFactory;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.LocalDisplay;
import com.dalralio.music1.utils.NetworkStatusManager;
import com.dalralio.music1.utils.StringUtils;
import com.tamsiree.rxkit.RxAppTool;
import com.tamsiree.rxkit.RxDeviceTool;
import com.tamsiree.rxkit.RxTool;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;

import constants.Constants;

import eventbus.MainEvent_ExitApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate only after the main-process check passes, so getInstance returns null, and
     * getContext throws NullPointerException, in other processes or before onCreate reaches that
     * step.
     */
    private static MyApplication instance;
    /**
     * Filled by conn.onServiceConnected and cleared on disconnect; it stays null until the
     * asynchronous bind completes.
     */
    private MusicService mMusicService;

    /**
     * Last member record from a successful login or info refresh; it lives only in memory, so
     * after a restart getVipId and getToken fall back to preferences.
     */
    private  VipVo_Entity vipVo_entity=null;
    /**
     * Stays null unless onCreate runs in the main process; saveMusicVoEntityToDB passes it to
     * x.getDb.
     */
    private DbManager.DaoConfig daoConfig=null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files here, before onCreate touches classes that may live in
        // them.
        MultiDex.install(this);
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static synchronized MyApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every process of the app creates this Application object, and the others stop here. This
        // way the SDKs, database config and music service are set up only in the process whose
        // name equals the package name.
        if(!neetInit()){
            return;
        }
        x.Ext.init(this);

        LocalDisplay.init(this);

        BluetoothContext.set(this);

        // The upgrade listener is empty, so raising setDbVersion performs no schema migration in
        // this code; the open listener turns on write-ahead logging each time the database opens.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("test.db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL, 对写入加速提升巨大
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });

        //初始化RxTool
        RxTool.init(this);

        //初始化Bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //初始化x5
        initTentX5();

        // Assigned after the SDK setup but before BindPlayServer and NetworkStatusManager, so code
        // reached from the steps below can already use getInstance.
        instance = this;

        //连接音乐播放服务
        BindPlayServer();

        //网络状态集中管理
        NetworkStatusManager.init(this);
        // Null-checked, so if no manager instance exists, listening simply does not start.
        if (NetworkStatusManager.getInstance() != null) {
            NetworkStatusManager.getInstance().startListening(this);        // 开始网络监听
        }

    }

    private void initTentX5(){
        //x5内核初始化接口
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The settings map is applied before initX5Environment so the class-loader options are in
        // place when engine loading begins.
        QbSdk.initTbsSettings(map);

        //x5内核初始化回调
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(),  cb);
    }

    /**
     * Kills the current process at once, so nothing after killProcess runs; any logout or cleanup
     * must be done before calling it.
     */
    public void destory(){
        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public  DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public VipVo_Entity getVipVo_entity() {
        return vipVo_entity;
    }

    /**
     * Stamps insertDate on the calling thread, then does all database work on an xUtils background
     * task so the caller is not blocked; a null object is ignored.
     */
    public void  saveMusicVoEntityToDB(MusicVo_Entity obj){

        if(obj==null){
            return;
        }
        obj.setInsertDate(System.currentTimeMillis());

        x.task().run(new Runnable() {
            @Override
            public void run() {
                DbManager db;
                try {
                    // If the database cannot be opened, the task ends after printing the stack
                    // trace.
                    db = x.getDb(daoConfig);
                } catch (DbException ex) {
                    ex.printStackTrace();
                    return ;
                }
                String str = "";

                // 插入1条数据
                long t = System.currentTimeMillis();
                try {
                    // A failed save is only logged; the timing and the query below still run.
                    db.save(obj);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                str += "插入1条数据:" + (System.currentTimeMillis() - t)+"ms\n";


                t = System.currentTimeMillis();
                List<MusicVo_Entity> cc = new ArrayList<MusicVo_Entity>();
                try {
                     // The second orderBy argument true sorts descending, so rows come newest
                     // insertDate first, capped at 1000.
                     cc = db.selector(MusicVo_Entity.class).orderBy("insertDate",true).limit(1000).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                str += "查找1条数据:" + (System.currentTimeMillis() - t)+"ms\n";

                final String finalResult = str;
                // post hands the timing text to the main thread for printing.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        System.out.println(finalResult);
                    }
                });
            }
        });

    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the listener started in onCreate, with the same null check.
        if (NetworkStatusManager.getInstance() != null) {
            NetworkStatusManager.getInstance().stopListening();        // 取消监听
        }
        Exception e = new Exception("this is a log");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private boolean neetInit() {
        // A null name counts as not main, so initialization is skipped. Example: a process
        // declared as the package plus a colon suffix has a different name and also returns false.
        String processName = getProcessName(this, android.os.Process.myPid());
        return processName != null && processName.equals(RxAppTool.getAppPackageName(getApplicationContext()));
    }

    private String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case and a pid with no matching entry both
        // give null.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }







    /**
     * Binding is asynchronous: when the field is null, this starts and binds the service but still
     * returns null on that call, and the reference appears only after onServiceConnected runs.
     */
    public MusicService getplayService()
    {
        if(this.mMusicService==null)
        {
            this.BindPlayServer();
        }
        return this.mMusicService;
    }



    /**
     * Shared by BindPlayServer and unBindPlayServer. The cast to MusicService.MyBinder relies on
     * the service running in this process and returning that binder.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference lets getplayService bind again on its next call, and makes
            // isMusicPlaying report false meanwhile.
            mMusicService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            MusicService.MyBinder binder = (MusicService.MyBinder) service;
            MusicService palyService = binder.getService();
            mMusicService = palyService;
        }
    };

    public void BindPlayServer(){
        // 开启后台服务
        Intent intent = new Intent(this,MusicService.class);
        // From Android 8.0 a service started while the app may be in the background must use
        // startForegroundService, and the service then has to call startForeground soon after.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
        // Started and bound together, so the service keeps running after unbinding until
        // stopService; BIND_AUTO_CREATE creates it if needed.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }
    public void unBindPlayServer(){
        if(conn!=null) {
            // Both steps are needed: stopService alone does not destroy a service that is still
            // bound. conn must currently be bound, or unbindService throws
            // IllegalArgumentException.
            stopService(new Intent(this, MusicService.class));
            unbindService(conn);
        }
    }

    public boolean isMusicPlaying(){
        // Reports false while no service is connected instead of failing.
        if(mMusicService!=null) {
            return mMusicService.GetIsPlayIng();
        }
        return false;
    }

    public boolean isLogin(){
        // Both values go through the memory-then-preferences fallback, so a login from an earlier
        // run still counts after a restart.
        if(!StringUtils.isBlank(this.getVipId())&&!StringUtils.isBlank(this.getToken())){
            return true;
        }else{
            return false;
        }
    }

    public String getVipId(){

        String vipId= "";
        // A null member or a blank id falls through to the preference value, which may itself be
        // empty.
        if(vipVo_entity!=null){
            vipId = vipVo_entity.getVipId();
        }

        if(!StringUtils.isBlank(vipId)){
            return vipId;
        }

        vipId = Constants.GET_SPU_VIPID(getApplicationContext());

        return vipId;
    }

    public String getToken(){

        String token= "";
        // Same fallback as getVipId: memory first, then preferences.
        if(vipVo_entity!=null){
            token = vipVo_entity.getToken();
        }

        if(!StringUtils.isBlank(token)){
            return token;
        }

        token = Constants.GET_SPU_VIPTOKEN(getApplicationContext());

        return token;
    }

    //请求登陆
    public void RequestVipLogin(final BaseActivity activity, String mobile, String password, final LoginCallBack loginCallBack){

        RequestParams params = new RequestParams("https://music-api.example/api/vip/login");
        // Concatenating with an empty string turns a null mobile or password into the text null
        // rather than throwing.
        params.addBodyParameter("mobile", ""+mobile);
        params.addBodyParameter("password", ""+password);
        params.addBodyParameter("device_id", ""+ new DeviceUuidFactory(this).getDeviceUuid().toString());
        params.addBodyParameter("device_name", RxDeviceTool.getBuildBrand() + "-" + RxDeviceTool.getBuildBrandModel());
        params.addBodyParameter("os_ver", ""+RxDeviceTool.getAppVersionName(this));
        params.addBodyParameter("app_ver", ""+RxAppTool.getAppVersionCode(this));
        params.addBodyParameter("lng", "0");
        params.addBodyParameter("lat", "0");


        // The progress indicator shown here is hidden in onFinished, which xUtils calls after
        // success, error or cancellation alike.
        if (activity!=null){
            activity.showProgress();
        }


        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // Response dates are parsed as yyyy-MM-dd; any parse exception is swallowed and
                // reported below as a failure with an empty message.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result bean_entity = null;
                try{
                    bean_entity = gson.fromJson(result, VipVo_Entity_Result.class);
                }catch (Exception e){

                }
                if(bean_entity==null){
                    if(loginCallBack!=null){
                        loginCallBack.loginFail("");//解析错误
                    }
                    return;
                }

                // Checks run in order: unparsable body, then a status other than 200, then a
                // missing result. Example: statusCode 401 reports the server message and leaves
                // the stored member untouched.
                if(bean_entity.getStatusCode()!=200 ){
                   if(loginCallBack!=null){
                       loginCallBack.loginFail(""+bean_entity.getMessage());
                   }
                   return;
                }

                if(bean_entity.getResult()==null){
                    if(loginCallBack!=null){
                        loginCallBack.loginFail(""+bean_entity.getMessage());
                    }
                    return;
                }


                // The in-memory member is replaced before the id and token are written to
                // preferences, so both lookups agree by the time loginSuccess fires.
                vipVo_entity = bean_entity.getResult();
                if(vipVo_entity==null)
                {
                    if(loginCallBack!=null){
                        loginCallBack.loginFail("");
                    }
                }else{
                    //存储数据因为有SPU


                    Constants.SET_SPU_VIPID(getApplicationContext(), vipVo_entity.getVipId());
                    Constants.SET_SPU_VIPTOKEN(getApplicationContext(), vipVo_entity.getToken());
                    if(loginCallBack!=null){
                        loginCallBack.loginSuccess();
                    }
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {


                String errMsg = "网络错误！";

                // Non-HTTP failures keep the default network-error text; an HttpException replaces
                // it with its own message.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    errMsg = httpEx.getMessage();
                    String responseMsg = httpEx.getResult();
                }

                if(loginCallBack!=null){
                    loginCallBack.loginFail(""+errMsg);
                }
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {

                // Cancellation is reported as a failure with an empty message.
                if(loginCallBack!=null){
                    loginCallBack.loginFail("");
                }
            }


            @Override
            public void onFinished() {
                if(activity!=null){
                    activity.hideProgress();
                }
            }
        });


    }


    //异地登录时提示，并通知退出app
    public void beforeExitCurApp(Activity context){

        // Shows the forced-logout warning, then posts MainEvent_ExitApp after 1000 ms so the toast
        // appears first. new Handler() binds to the calling thread's Looper, so this must be
        // called on the main thread or another Looper thread.
        RxToast.warning(getApplicationContext(), "该账户异地登录,被迫下线!!", Toast.LENGTH_SHORT, true).show();
        //延时一会后发送退出app事件
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MainEvent_ExitApp("MainEvent_Msg", 1));
            }
        },1000);
    }

    /**
     * Receives loginSuccess or loginFail from RequestVipLogin; the failure text may be empty.
     */
    public interface LoginCallBack {
        void loginSuccess();
        void loginFail(String msg);
    }

    public interface VipInfoCallBack {
        void Success();
        void Fail(String msg);
    }

    //更新用户信息
    public void RequestVipInfo(final VipInfoCallBack vipInfoCallBack){

        // Without a resolvable id and token, nothing is sent and the callback is never called.
        if(!isLogin()){
            return;
        }

        RequestParams params = new RequestParams("https://music-api.example/api/vip/info");
        params.addBodyParameter("vipId", getVipId());
        params.addBodyParameter("vipToken", getToken());

        x.http().post(params, new Callback.CommonCallback<String>() {

            // Same parse and status checks as login, but success updates only the in-memory member
            // and does not rewrite the stored id and token.
            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                VipVo_Entity_Result bean_entity = null;
                try {
                    bean_entity = gson.fromJson(result, VipVo_Entity_Result.class);
                } catch (Exception e) {

                }
                if (bean_entity == null) {
                    if (vipInfoCallBack != null) vipInfoCallBack.Fail("");//解析错误
                    return;
                }

                if (bean_entity.getStatusCode() != 200) {
                    if (vipInfoCallBack != null) vipInfoCallBack.Fail("" + bean_entity.getMessage());
                    return;
                }

                if (bean_entity.getResult() == null) {
                    if (vipInfoCallBack != null) vipInfoCallBack.Fail("" + bean_entity.getMessage());
                    return;
                }

                //更新数据
                vipVo_entity = bean_entity.getResult();
                if(vipInfoCallBack!=null){
                    vipInfoCallBack.Success();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String errMsg = "网络错误！";

                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    errMsg = httpEx.getMessage();
                    String responseMsg = httpEx.getResult();
                }
                if (vipInfoCallBack != null) vipInfoCallBack.Fail("" + errMsg);
            }


            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (vipInfoCallBack != null) vipInfoCallBack.Fail("");

            }


            // No progress indicator is shown for this request, so there is nothing to hide here.
            @Override
            public void onFinished() {
            }

        });



    }



}
