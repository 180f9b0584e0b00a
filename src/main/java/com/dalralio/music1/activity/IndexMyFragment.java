/*
 * Shows the app's account page. It has a top bar with a share button, a header that switches
 * between a login/register prompt and the signed-in user's avatar, name and phone, and a list of
 * entries that each open another screen. initView runs once from onViewCreated to size the header,
 * attach listeners and get the share manager. updateInfo runs on every onResume and rereads the
 * login state and the cached VIP entity from MyApplication, so changes made on other screens show
 * when the user returns. One shared click listener routes most entries by view id; logout and
 * account cancellation each go through a non-cancellable confirmation dialog, and sharing passes a
 * login check and a WeChat-installed check before sending text to a chat.
 */
package com.dalralio.music1.activity;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.music1.ActivityJumpManager;
import com.dalralio.music1.MyApplication;
import com.dalralio.music1.R;
import com.dalralio.music1.activity.base.BaseFragment;
import com.dalralio.music1.dialog.CustomDialog;
import com.dalralio.music1.service.MusicService;
import com.dalralio.music1.utils.LocalDisplay;
import com.dalralio.music1.utils.StringUtils;
import com.dalralio.music1.widget.TopBarView;
import com.dalralio.music1.wxapi.WechatShareManager;
import com.tamsiree.rxkit.RxFileTool;
import com.tamsiree.rxkit.RxSPTool;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import constants.Constants;
import constants.MACRO;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.index_my_fragment)
public class IndexMyFragment extends BaseFragment
{
    public static String TAG = "IndexMyFragment";

    @ViewInject(R.id.top_view)
    private TopBarView top_bar;

    @ViewInject(R.id.relativeLayout_topbar)
    private RelativeLayout relativeLayout_topbar;

    @ViewInject(R.id.imageView_head)
    private ImageView imageView_head;

    @ViewInject(R.id.textView_huiyuanchongzhi)
    private TextView textView_huiyuanchongzhi;

    @ViewInject(R.id.textView_gerenzhongxin)
    private TextView textView_gerenzhongxin;

    @ViewInject(R.id.linearLayout_userinfo)
    private LinearLayout linearLayout_userinfo;

    @ViewInject(R.id.imageView_head1)
    private ImageView imageView_head1;

    @ViewInject(R.id.textview_name)
    private TextView textview_name;

    @ViewInject(R.id.textview_phone)
    private TextView textview_phone;

    @ViewInject(R.id.textView_wodedingdan)
    private TextView textView_wodedingdan;

    @ViewInject(R.id.textView_addtestresult)
    private TextView textView_addtestresult;

    @ViewInject(R.id.textView_wodejilu)
    private TextView textView_wodejilu;

    @ViewInject(R.id.textView_shebei)
    private TextView textView_shebei;

    @ViewInject(R.id.textView_wodetixing)
    private TextView textView_wodetixing;

    @ViewInject(R.id.textView_wodeyisheng)
    private TextView textView_wodeyisheng;

    @ViewInject(R.id.textView_wodehuanzhe)
    private TextView textView_wodehuanzhe;

    @ViewInject(R.id.textView_yijianfankui)
    private TextView textView_yijianfankui;

    @ViewInject(R.id.textView_guanyuwomen)
    private TextView textView_guanyuwomen;

    @ViewInject(R.id.textview_tuichudenglu)
    private TextView textview_tuichudenglu;

    @ViewInject(R.id.textView_yonghuxieyi)
    private TextView textView_yonghuxieyi;

    @ViewInject(R.id.textView_yinsizhengce)
    private TextView textView_yinsizhengce;

    @ViewInject(R.id.textView_zhuxiaoshenqing)
    private TextView textView_zhuxiaoshenqing;

    /**用于分享第三方功能模块   */
    private WechatShareManager mShareManager;

    /**
     * Android re-creates fragments through this public no-argument constructor after configuration
     * or process changes, so it must stay public and empty.
     */
    public IndexMyFragment()
    {
    }

    public static IndexMyFragment newInstance()
    {
        // The factory attaches an empty argument Bundle; nothing in this fragment reads arguments,
        // so the result matches a plain constructor call.
        IndexMyFragment fragment = new IndexMyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here and not earlier because it calls getView() and uses the injected
        // views, which only exist once the view has been created.
        initView();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from the login, profile or membership screens
        // refreshes the header and the login-only entries.
        updateInfo();
    }
    private void initView()
    {
        top_bar.setTitle("个人中心");
        top_bar.setBackgroundColor(0xFF5DA6EF);

        // The share icon is a 25 dp square, centred vertically and pinned to the right edge of the
        // top bar with a 10 dp margin.
        int SP = LocalDisplay.dip2px(mContext, 25);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SP,SP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = LocalDisplay.dip2px(mContext, 10);
        top_bar.getIv_right().setVisibility(View.VISIBLE);
        top_bar.getIv_right().setLayoutParams(params);
        top_bar.getIv_right().setImageResource(R.drawable.nav_bar_share2);
        top_bar.setRightImgVListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    // Sharing requires login: a logged-out user is sent to the login screen with
                    // request code 0, and nothing is shared.
                    if (!MyApplication.getInstance().isLogin())
                    {
                        ActivityJumpManager.toLoginActivity(getActivity(), 0);
                        return;
                    }

                toShare();
            }
        });
        // These views all use the single clickListener field. It is initialised when the fragment
        // is constructed, so it is already non-null here even though it is declared further down
        // the class.
        imageView_head.setOnClickListener(clickListener);
        textView_huiyuanchongzhi.setOnClickListener(clickListener);
        textView_gerenzhongxin.setOnClickListener(clickListener);
        imageView_head1.setOnClickListener(clickListener);
        textView_wodedingdan.setOnClickListener(clickListener);
        textView_wodejilu.setOnClickListener(clickListener);
        textView_shebei.setOnClickListener(clickListener);
        textView_wodetixing.setOnClickListener(clickListener);
        textView_wodeyisheng.setOnClickListener(clickListener);
        textView_addtestresult.setOnClickListener(clickListener);
        textView_wodehuanzhe.setOnClickListener(clickListener);
        textView_yijianfankui.setOnClickListener(clickListener);
        textView_guanyuwomen.setOnClickListener(clickListener);
        textview_tuichudenglu.setOnClickListener(clickListener);
        textView_yonghuxieyi.setOnClickListener(clickListener);
        textView_yinsizhengce.setOnClickListener(clickListener);
        textView_zhuxiaoshenqing.setOnClickListener(clickListener);

        // The register and login buttons belong to the logged-out header and are found through the
        // root view, not through injected fields.
        getView().findViewById(R.id.textview_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumpManager.toRegisterActivity(getActivity());
            }
        });
        getView().findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumpManager.toLoginActivity(getActivity(), 0);
            }
        });

        // The header height is a quarter of the screen height left after subtracting 100 dp. For
        // example, on a 1920 px screen where 100 dp is 300 px, it is (1920 - 300) / 4 = 405 px.
        int height = (LocalDisplay.SCREEN_HEIGHT_PIXELS - LocalDisplay.dip2px(getActivity(), 100)) / 4;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.BELOW, R.id.top_view);
        // A top margin of minus 2 dp pulls the header up so that it overlaps the bottom edge of
        // the top bar by 2 dp.
        params1.topMargin = LocalDisplay.dip2px(mContext, -2);
        relativeLayout_topbar.setLayoutParams(params1);

        // toShare uses this manager. Its only caller here is the top-bar click listener, and a
        // click can only arrive after initView has returned, so the manager is set first.
        mShareManager = WechatShareManager.getInstance(mContext);


    }

    /**
     * 判断是否安装了微信客户端
     *
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context)
    {
        PackageManager pm = context.getPackageManager();//获取packagemanager
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (installedPackages != null)
        {
            // Scans the installed packages one by one and returns true at the first entry whose
            // package name matches the WeChat client. A null list or no match returns false.
            for (int i = 0; i < installedPackages.size(); i++)
            {
                PackageInfo packageInfo = installedPackages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm"))
                {//判断是否为对应微信包名
                    return true;
                }
            }
        }
        return false;
    }
    private void updateInfo()
    {

        // One flag drives every login-only entry together with its view_ divider, so each entry
        // and its separator appear or vanish together. Device, reminder, feedback, about, policy
        // and cancellation entries are not touched here.
        int visibility = MyApplication.getInstance().isLogin() ?  View.VISIBLE:View.GONE ;
        textView_gerenzhongxin.setVisibility(visibility);
        getView().findViewById(R.id.view_gerenzhongxin).setVisibility(visibility);
        textView_wodedingdan.setVisibility(visibility);
        getView().findViewById(R.id.view_wodedingdan).setVisibility(visibility);
        textView_wodejilu.setVisibility(visibility);
        getView().findViewById(R.id.view_wodejilu).setVisibility(visibility);
        textView_wodeyisheng.setVisibility(visibility);
        getView().findViewById(R.id.view_wodeyisheng).setVisibility(visibility);
        textView_wodehuanzhe.setVisibility(visibility);
        getView().findViewById(R.id.view_wodehuanzhe).setVisibility(visibility);
        textView_addtestresult.setVisibility(visibility);
        getView().findViewById(R.id.view_addtestresult).setVisibility(visibility);
        textview_tuichudenglu.setVisibility(visibility);

        // The header depends on the cached VIP entity, not on isLogin. A null entity shows the
        // default avatar and the login/register block; otherwise the user's avatar, name and phone
        // and the membership top-up entry are shown.
        VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
        if (vipVo_entity == null)
        {
            imageView_head.setVisibility(View.VISIBLE);
            linearLayout_userinfo.setVisibility(View.VISIBLE);
            imageView_head1.setVisibility(View.GONE);
            textview_name.setVisibility(View.GONE);
            textview_phone.setVisibility(View.GONE);
            textView_huiyuanchongzhi.setVisibility(View.GONE);
        }
        else
        {
            imageView_head.setVisibility(View.GONE);
            linearLayout_userinfo.setVisibility(View.GONE);
            imageView_head1.setVisibility(View.VISIBLE);
            textview_name.setVisibility(View.VISIBLE);
            textview_phone.setVisibility(View.VISIBLE);
            textView_huiyuanchongzhi.setVisibility(View.VISIBLE);

            // The avatar is loaded only when the icon URL is not empty according to
            // StringUtils.isNull; otherwise imageView_head1 keeps whatever drawable it already
            // had.
            if (!StringUtils.isNull(vipVo_entity.getIcon()))
            {
                // These options crop the image to a circle and show wd_head both while it loads
                // and if loading fails.
                final ImageOptions options = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                        .setRadius(LocalDisplay.dp2px(25))
                        .setCircular(true)
                        .setCrop(true)
                        .setLoadingDrawableId(R.drawable.wd_head)
                        .setFailureDrawableId(R.drawable.wd_head)
                        .build();
                x.image().bind(imageView_head1, vipVo_entity.getIcon(), options);
            }


            textview_name.setText(StringUtils.getStringValueEx(vipVo_entity.getNick()));
            textview_phone.setText(StringUtils.getStringValueEx(vipVo_entity.getMobile()));

            // Type 1 shows the doctor-list entry and hides patient search, and any other type does
            // the reverse. This overrides the login-based visibility set above for these two
            // entries only, so both of their divider views keep the login visibility.
            if(MyApplication.getInstance().getVipVo_entity().getType() == 1){
                textView_wodeyisheng.setVisibility(View.VISIBLE);
                textView_wodehuanzhe.setVisibility(View.GONE);
            }else{
                textView_wodeyisheng.setVisibility(View.GONE);
                textView_wodehuanzhe.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatch is by view id. The personal-center text and the signed-in avatar share one
            // case, which opens the profile screen with requestCode_to_toMyData.
            int id = v.getId();
            switch (id)
            {
                case R.id.textView_guanyuwomen:
                    ActivityJumpManager.toAboutUs(getActivity());
                    break;
                case R.id.textView_addtestresult:
                    // Each screen started directly here is followed at once by
                    // overridePendingTransition, so the new screen slides in from the right and
                    // this one slides out to the left.
                    Intent intent_addtestresult = new Intent(getActivity(), EarInputDataActivity.class);
                    startActivity(intent_addtestresult);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_gerenzhongxin:
                case R.id.imageView_head1:
                    ActivityJumpManager.toMyDataActivity(getActivity(), ActivityJumpManager.requestCode_to_toMyData);
                    break;
                case R.id.textView_wodedingdan:
                    Intent intent_wodedingdan = new Intent(getActivity(), MyOrderListActivity.class);
                    startActivity(intent_wodedingdan);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_wodejilu:
                    Intent intent = new Intent(getActivity(), MyRecordActivity.class);
                    Bundle bundle = new Bundle();
                    // The record screen receives the current VIP entity as a Serializable extra
                    // under the MACRO.NORMAL_OBJ key.
                    bundle.putSerializable(MACRO.NORMAL_OBJ, MyApplication.getInstance().getVipVo_entity());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_shebei:
                    Intent intent_shebei = new Intent(getActivity(), com.inuker.bluetooth.MainActivity.class);
                    startActivity(intent_shebei);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_wodetixing:
                    // Reminders, about, profile, top-up and the two web pages go through
                    // ActivityJumpManager rather than an Intent built here.
                    ActivityJumpManager.toRepertoryRemind(getActivity());
                    break;
                case R.id.textView_wodeyisheng:
                    Intent intent_wodeyisheng = new Intent(getActivity(), MyDoctorListActivity.class);
                    startActivity(intent_wodeyisheng);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case R.id.textView_wodehuanzhe:
                    Intent intent_wodehuanzhe = new Intent(getActivity(), PatientsSearchActivity.class);
                    startActivity(intent_wodehuanzhe);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;

                case R.id.textView_huiyuanchongzhi:
                    ActivityJumpManager.toHuiYuanChongZhiActivity(getActivity());
                    break;

                case R.id.textView_yijianfankui:
                    Intent intent_yijianfankui = new Intent(getActivity(), FeedBackActivity.class);
                    startActivity(intent_yijianfankui);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;

                case R.id.textView_yonghuxieyi:
                    // Both policy pages open in the in-app web screen, with the page title passed
                    // alongside the URL and a final argument of 0.
                    ActivityJumpManager.toMyWebActivity(getActivity(), "http://app.example/h5/article/read?articleId=fuwu", "用户协议", 0);
                    break;

                case R.id.textView_yinsizhengce:
                    ActivityJumpManager.toMyWebActivity(getActivity(), "http://app.example/h5/article/read?articleId=yinshi", "隐私政策", 0);
                    break;
                case R.id.textView_zhuxiaoshenqing:
                    // The cancellation notice is shown in the same CustomDialog style as the other
                    // dialogs, with a confirm and a cancel button.
                    CustomDialog.Builder mBuilder = new CustomDialog.Builder(getActivity());
                    mBuilder.setTitle("注销提示");
                    mBuilder.setMessage("   注销帐号的行为是不可逆的行为，当你注销帐号后，我们将删除有关你的相关信息或进行匿名化处理，但法律法规及相关国家标准另有规定的除外。我们将会在收到你的申请后及时进行处理（15个工作日内）。");
                    mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog dailog = mBuilder.create();
                    mBuilder.setMessageGravity();
                    // With setCancelable(false), the back key and touches outside do not close the
                    // dialog, so only its two buttons dismiss it.
                    dailog.setCancelable(false);
                    dailog.show();
                    break;

                case R.id.textview_tuichudenglu:
                    showOutLoginDailog();
                    break;
            }
        }
    };
    /**
     * 清除缓存的提示Dialog的具体逻辑处理
     */
    private void showClearCacheDailog()
    {

        // The clear-cache confirmation builds its dialog in the same order as the other two:
        // title, message, both buttons, then create, gravity, non-cancellable and show.
        CustomDialog.Builder mBuilder = new CustomDialog.Builder(getActivity());
        mBuilder.setTitle("提示");
        mBuilder.setMessage("是否清除缓存?");
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The deletion runs as an xUtils background task, so the database and file work
                // stay off the UI thread.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        DbManager db;
                        try {
                            // If the database cannot be opened, the task logs the error and stops,
                            // with no toast, no row deletion and no cache cleaning.
                            db = x.getDb(MyApplication.getInstance().getDaoConfig());
                        } catch (DbException e) {
                            e.printStackTrace();
                            return;
                        }
                        System.currentTimeMillis();
                            try {
                                // Every MusicVo_Entity row is deleted. A failing delete is only
                                // logged, and the xUtils folder under Constants.SDCARD is still
                                // cleaned afterwards.
                                db.delete(MusicVo_Entity.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        RxFileTool.cleanCustomCache(new File(Constants.SDCARD+"/xUtils/"));

                        // The results go back through x.task().post, which runs on the UI thread,
                        // because the toast and the service's playlist are touched there.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                RxToast.success(getActivity(),"清空完毕!", Toast.LENGTH_SHORT,true).show();

                                MusicService service = MyApplication.getInstance().getplayService();
                                // The toast always shows. The playlist is cleared only when both
                                // the play service and its list are non-null.
                                if(service == null) return;
                                if(service.Getplaylist() != null) service.Getplaylist().clear();
                            }
                        });
                    }
                });
            }
        });
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dailog = mBuilder.create();
        mBuilder.setMessageGravity();
        dailog.setCancelable(false);
        dailog.show();
    }

    private void showOutLoginDailog()
    {

        // Logout is confirmed first; cancelling only closes the dialog and leaves the stored login
        // values in place.
        CustomDialog.Builder mBuilder = new CustomDialog.Builder(getActivity());
        mBuilder.setTitle("提示");
        mBuilder.setMessage("确定退出当前应用吗!");
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The four stored login values (phone, password, VIP id and token) are removed
                // before the process ends, so none of them are still in preferences on the next
                // launch.
                RxSPTool.remove(getActivity(), "SPU_PHONE");
                RxSPTool.remove(getActivity(), "SPU_PASSWORD");
                RxSPTool.remove(getActivity(), "SPU_VIP_ID");
                RxSPTool.remove(getActivity(), "SPU_VIP_TOKEN");
                showProgress();
                // This Handler is created inside a click callback on the main thread, so the
                // delayed runnable runs there too. The progress indicator shows for 1500 ms before
                // hideProgress and System.exit(0) end the process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        System.exit(0);
                    }
                }, 1500);
            }
        });
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dailog = mBuilder.create();
        mBuilder.setMessageGravity();
        dailog.setCancelable(false);
        dailog.show();
    }

    public void toShare()
    {
        // If the WeChat package is not installed, the user gets an error toast and nothing is
        // sent.
        if (!isWeixinAvilible(mContext))
        {
            RxToast.error(getActivity(),"您还没有安装微信，请先安装微信客户端!", Toast.LENGTH_SHORT,true).show();
        }
        else
        {
            MyApplication.getInstance().getVipVo_entity().getNick();
            // The shared message is fixed promotional text with a download link appended.
            String shareText = "【易松耳鸣】易松耳鸣是国际领先的耳鸣综合康复方案，由清华大学博士团队和耳鸣专家联合开发。易松是全球首款基于互联网的耳鸣个体化声治疗+耳鸣认知行为治疗+迷走神经微电流刺激为一体的耳鸣综合康复方案。邀请您现在加入，保护听力，改善耳鸣，即刻下载更有免费的专业听力测试和免费认知行为治疗指导，千万不要错过！"
                + "下载链接http://d.firim.info/3rnm（下载注册链接）";
            // The manager's generic share content is cast to its text type and sent to
            // WXSceneSession, the chat-conversation target of the WeChat SDK, not to the timeline.
            WechatShareManager.ShareContentText mContentTest = (WechatShareManager.ShareContentText) mShareManager.getShareContentText(shareText);
            mShareManager.shareByWebchat(mContentTest, SendMessageToWX.Req.WXSceneSession);

        }
    }
}
