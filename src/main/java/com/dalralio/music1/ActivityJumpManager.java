/*
 * Opens each screen of the app by building an Intent for a target activity, attaching its extras
 * and starting it, and holds the int request and result codes that callers and the opened screens
 * use to match replies in onActivityResult. Most methods cast the passed Context to Activity,
 * either to use startActivityForResult or to call overridePendingTransition, so callers must pass
 * an Activity. Every Intent-building method stores its Intent in one shared static field before
 * starting it. The slide-in animation is applied right after each start so that it replaces the
 * default transition for that launch.
 */
package com.dalralio.music1;

import Bean.ArticleVo_Entity;
import Bean.TestLogVo_Entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalralio.music1.activity.AboutUs;
import com.dalralio.music1.activity.AddRemind;
import com.dalralio.music1.activity.ArticleDetailActivity2;
import com.dalralio.music1.activity.EarTestPrepare;
import com.dalralio.music1.activity.EarTestingActivity;
import com.dalralio.music1.activity.FindPasswordActivity;
import com.dalralio.music1.activity.IntroduceActivity;
import com.dalralio.music1.activity.LoginActivity;
import com.dalralio.music1.activity.MainActivity;
import com.dalralio.music1.activity.MusicStoreSearchActivity;
import com.dalralio.music1.activity.MyDataActivity;
import com.dalralio.music1.activity.MyWebActivity;
import com.dalralio.music1.activity.PlayingActivity;
import com.dalralio.music1.activity.PrivilegePrivacyActivity;
import com.dalralio.music1.activity.QuestionWeb2Activity;
import com.dalralio.music1.activity.RechargeActivity;
import com.dalralio.music1.activity.RecordMusicActivity;
import com.dalralio.music1.activity.RegisteredAccountActivity;
import com.dalralio.music1.activity.RepertoryRemind;
import com.dalralio.music1.activity.SelectVoiceActivity;
import com.dalralio.music1.activity.TestResultsActivity;
import com.dalralio.music1.activity.TimeCloseActivity;
import com.dalralio.music1.activity.TinnitusTestActivity;
import com.dalralio.music1.model.RemindModel;
import com.tamsiree.rxfeature.activity.ActivityScanerCode;
import com.tamsiree.rxkit.RxActivityTool;

/**
 * 
 * ActivityJumpManager
 * <p>
 * 管理跳转到Activity
 * 
 */
public class ActivityJumpManager
{
	/**
	 * Shared by every method that builds an Intent: each call overwrites it with a new Intent, and
	 * no method reads a value left by an earlier call.
	 */
	private static Intent intent;
	
	/**
	 * Returns to the main screen without stacking a second copy of it.
	 */
	public static void toAppMainActivity(Context context)
	{
		intent = new Intent(context, MainActivity.class);
		
		// CLEAR_TOP finishes any activities above an existing MainActivity in the task. SINGLE_TOP
		// then makes that existing instance receive the Intent in onNewIntent instead of being
		// destroyed and recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		context.startActivity(intent);
	}
	public static void toIntroduceActivity(Context context)
	{
		intent = new Intent(context,IntroduceActivity.class);
		// With SINGLE_TOP alone, no new instance is created when the screen is already at the top
		// of the stack, and nothing below it is cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	public static void toPrivilegePrivacyActivity(Context context)
	{
		intent = new Intent(context,PrivilegePrivacyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * The login result returns to the caller's onActivityResult under requestCode, so callers pass
	 * one of the login codes below to tell which screen asked for login.
	 */
	public static void toLoginActivity(Context context,int requestCode)
	{
		intent = new Intent(context,LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity)context).startActivityForResult(intent,requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * The int under "form" is passed as given, and the receiving screen reads it under that key.
	 */
	public static void toSeekPasswordActivity(Context context,int form)
	{
		intent = new Intent(context,FindPasswordActivity.class);
		intent.putExtra("form", form);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	public static void toRegisterActivity(Context context)
	{
		intent = new Intent(context,RegisteredAccountActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * Opens the same screen as toRegisterActivity, but with the "phone" extra set so the receiver
	 * can fill in a number; toRegisterActivity sends no extras.
	 */
	public static void toRegisteredAccountActivity(Context context,String phone)
	{
		intent = new Intent(context,RegisteredAccountActivity.class);
		intent.putExtra("phone", phone);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	//扫码页面
	public static final int requestCode_to_capture = 2;
	/**
	 * Starts the scanner screen through RxActivityTool instead of an Intent built here, so the
	 * shared intent field is not touched and no slide animation is set.
	 */
	public static void toCaptureActivity(Context context,int requestCode)
	{
		RxActivityTool.skipActivity(context,ActivityScanerCode.class);
	}
	
	public static void toPlayingActivity(Context context)
	{
		intent = new Intent(context, PlayingActivity.class);
		context.startActivity(intent);
	}
	
	
	
	/**
	 * Both the id and the title go to the search screen as String extras; a null value is stored
	 * as a null extra.
	 */
	public static void toMuiscStoreListActivity(Context context,String classifyId,String classifyTitle)
	{
		intent = new Intent(context,MusicStoreSearchActivity.class);
		intent.putExtra("classifyId", classifyId);
		intent.putExtra("classifyTitle", classifyTitle);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	public static void toRecordMusicActivity(Context context,int requestCode)
	{
		intent = new Intent(context,RecordMusicActivity.class);
		((Activity)context).startActivityForResult(intent,requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	//选择图片页面
	public static final int requestCode_myFragment_to_selectphoto = 6;
	public static void toMyDataActivity(Context context,int requestCode)
	{
		intent = new Intent(context,MyDataActivity.class);
		((Activity)context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * The value is stored as a long extra, so the receiver must read "current_model" with
	 * getLongExtra.
	 */
	public static void toTimeCloseActivity(Context context,long current_model,int requestCode)
	{
		intent = new Intent(context,TimeCloseActivity.class);
		intent.putExtra("current_model", current_model);
		((Activity)context).startActivityForResult(intent, requestCode);
		
		((Activity) context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	
	public static void toRepertoryRemind(Context context)
	{
		intent = new Intent(context,RepertoryRemind.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	//----------- 添加提醒时，activity跳转的requestCode
	public static final int requestCode_to_AddRemind=21;
	/**
	 * The reminder is added only when it is non-null. With null, the "remindInfo" key is absent,
	 * and the receiver can tell that case apart by checking hasExtra.
	 */
	public static void toAddRemind(Context context,RemindModel remindInfo, int requestCode)
	{
		intent = new Intent(context,AddRemind.class);
		if (remindInfo != null)
		{
			// putExtra accepts RemindModel only as a Serializable or a Parcelable, so the model
			// must keep implementing one of them for this to compile.
			intent.putExtra("remindInfo", remindInfo);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	

	public static void toAboutUs(Context context)
	{
		intent = new Intent(context, AboutUs.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	public static void toTinnitusTestActivity(Context context)
	{
		intent = new Intent(context, TinnitusTestActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	//----------- 回复
	public static final int resultCode_ok = 100;
	//----------- 去治疗
	public static final int resultCode_to_cure = resultCode_ok+1;

	/**
	 * The three login request codes, 14, 1 and 5, are all different, so one onActivityResult can
	 * tell which flow opened LoginActivity.
	 */
	public static final int requestCode_curefragement_to_login = 14;
	
	/**
	 * Value 1, one of the three codes the login flows use.
	 */
	public static final int requestCode_userFragment_to_login = 1;
	
	/**
	 * Value 5, the general code for reaching login.
	 */
	public static final int requestCode_to_login = 5;
	
	
	
	//----------- 页面跳转 选择封面页面 requestCode
	public static final int requestCode_to_selectphoto = 3;

	//----------- 页面跳转 拍照页面 requestCode
	
	public static final int requestCode_to_camera = requestCode_to_selectphoto+1;
	
	
	//----------- 页面跳转 selectphoto拍照页面 requestCode
	
	public static final int requestCode_myFragment_to_camera = 7;
	
	//----------- 页面跳转 拍照完成后跳转剪切页面 requestCode
	public static final int requestCode_myFragment_to_photocut = requestCode_myFragment_to_camera+1;
	
	//--------------问卷调查 跳转的requestCode
	
	public static final int requestCode_to_questionnaireSurvey = 10;
	
	//----------- 耳机测听   跳转的requestCode
	public static final int requestCode_to_earTesting = requestCode_to_questionnaireSurvey+1;
	
	//----------- 耳鸣测试    跳转的requestCode
	public static final int requestCode_to_tinnitusTest = requestCode_to_earTesting+1;
	
	//----------- 测听结果  跳转的requestCode
	public static final int requestCode_to_testResults = requestCode_to_tinnitusTest+1;
	
	//----------- 第一次打开应用程序     跳转的requestCode
	public static final int requestCode_first_to_earTestPrepare=requestCode_to_testResults+3;
	
	/**
	 * Follows the chain questionnaireSurvey 10, earTesting 11, tinnitusTest 12, testResults 13, so
	 * this is 13+2 = 15. The first-launch code above is 13+3 = 16, and buyCure below is 15+3 = 18,
	 * which leaves 17 free for timeclose.
	 */
	public static final int requestCode_cure_to_earTestPrepare=requestCode_to_testResults+2;
	
	//----------- 购买疗程     跳转的requestCode
	public static final int requestCode_to_buyCure=requestCode_cure_to_earTestPrepare+3;

	//----------- 到达时间关闭页面     跳转的requestCode
	public static final int requestCode_to_timeclose=17;
	
	/**
	 * The record travels in a Bundle as a Serializable under "record", together with the upload
	 * flag. TestLogVo_Entity must therefore stay Serializable.
	 */
	public static void toTestResultsActivity(Context context,int requestCode,TestLogVo_Entity record,boolean needUpload)
	{
		// The Bundle is merged into the Intent's extras, so the receiver can read both keys from
		// getIntent().getExtras().
		intent = new Intent(context,TestResultsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("record",  record);
		bundle.putBoolean("needUpload", needUpload);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public static void toEarTestPrepare(Context context,int requestCode )
	{
		intent = new Intent(context,EarTestPrepare.class);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	public static void toNewQuestionnaireSurvey(Context context,int requestCode )
	{
		intent = new Intent(context,QuestionWeb2Activity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	/**
	 * The key "Article" has a capital A, so the receiver must use exactly that key to get the
	 * Serializable back.
	 */
	public static void toArticleDetailActivity2(Context context,ArticleVo_Entity article)
	{
		intent = new Intent(context,ArticleDetailActivity2.class);
		Bundle bundle =new Bundle();
		bundle.putSerializable("Article", article);
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		
	}
	/**
	 * currentEar is passed on unchanged as an int extra. Which ear each value means is decided by
	 * the receiving screen.
	 */
	public static void toEarTestingActivity(Context context,int currentEar,int requestCode )
	{
		intent = new Intent(context,EarTestingActivity.class);
		intent.putExtra("currentEar", currentEar);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * An overload of the no-argument toTinnitusTestActivity that also sends currentEar and waits
	 * for a result. The other overload starts the screen without a result.
	 */
	public static void toTinnitusTestActivity(Context context,int currentEar,int requestCode )
	{
		intent = new Intent(context,TinnitusTestActivity.class);
		intent.putExtra("currentEar", currentEar);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * Sends link, title and an int type to the web screen.
	 */
	public static void toMyWebActivity(Context context,String link,String title, int type)
	{
		intent = new Intent(context,MyWebActivity.class);
		intent.putExtra("type",  type);
		intent.putExtra("link",  link);
		intent.putExtra("title",  title);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * Opens the same web screen as toMyWebActivity but leaves out "type", so the receiver falls
	 * back to whatever default it uses when reading that key.
	 */
	public static void toServiceWebActivity(Context context,String link,String title)
	{
		intent = new Intent(context,MyWebActivity.class);
		intent.putExtra("link",  link);
		intent.putExtra("title",  title);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	public static void toSelectVoiceActivity(Context context)
	{
		intent = new Intent(context,SelectVoiceActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * Unlike the no-argument overload, this one sends the type and name and returns the selection
	 * through onActivityResult under requestCode.
	 */
	public static void toSelectVoiceActivity(Context context,int requestCode, int type, String name)
	{
		intent = new Intent(context,SelectVoiceActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("name", name);
		((Activity) context).startActivityForResult(intent, requestCode);
		((Activity)context).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	//----------- 选择语音 跳转的requestCode
	public static final int requestCode_to_voice=22;
	
	//----------- 选择分类 跳转的requestCode
	public static final int requestCode_to_selectClissify=30;
	//----------- 绑定手机号 跳转的requestCode
	public static final int requestCode_to_phoneBind=30;
	
	//----------- 运行录入 跳转的requestCode
	public static final int requestCode_to_record=23;
	
	//----------- 我的资料 跳转的requestCode
	public static final int requestCode_to_toMyData=25;
	
	//----------- 回收 跳转的requestCode
 	public static final int requestCode_to_doc=24;
 	
  	/**
  	 * Value 20, which sits just below requestCode_to_AddRemind at 21.
  	 */
  	public static final int requestCode_to_remindSelectGoods=20;
	
	/**
	 * Starts the recharge screen with no extras and no result expected.
	 */
	public static void toHuiYuanChongZhiActivity(Context context)
	{
		intent = new Intent(context, RechargeActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}
