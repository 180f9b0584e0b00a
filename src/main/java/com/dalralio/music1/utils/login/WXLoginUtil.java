/*
 * Runs a WeChat login through the WeChat open SDK and reports each outcome to the app as a
 * package-scoped broadcast. getInstance keeps one shared object and updates the static context on
 * every call. wxLogin clears earlier results, shows a progress dialog and sends an auth request.
 * The HTTP listener parses the token and profile replies into fields, and toReturnResult
 * broadcasts the matching result code with those fields.
 */
package com.dalralio.music1.utils.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalralio.music1.R;
import com.dalralio.music1.business.HttpEventListener;
import com.dalralio.music1.business.NetWorkException;
import com.dalralio.music1.wxapi.WXEntryActivity;
import com.tamsiree.rxkit.view.RxToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginUtil {
	
	public static final int WHAT_Success = 1001;
	public static final int WHAT_Fail = 1002;
	public static final int WHAT_GetUserInfo_Success = 1003;
	public static final int WHAT_GetUserInfo_Fail = 1004;
	
	/**
	 * Action of every result broadcast; receivers read the result code from the "visitFlag" extra.
	 */
	public static final String WXLoginAction = "wx_LoginAction";

	@SuppressLint("StaticFieldLeak")
	private static WXLoginUtil instance;
	@SuppressLint("StaticFieldLeak")
	private static Context context;
	
	private IWXAPI api;
	public static final String APP_ID = "YOUR_WX_APP_ID";

	
	private String accessToken = "";
	private String openId = "";
	private String nickName = "";
	private String headImg = "";

	/**
	 * The parameter is not used: registerWx reads the static context, which getInstance sets
	 * before it calls this constructor.
	 */
	private WXLoginUtil(Context context) {
		registerWx();
	}

	public static synchronized WXLoginUtil getInstance(Context context) {
		// Replaced on every call, even when the instance exists, so later toasts, dialogs and
		// broadcasts use the most recent caller's context.
		WXLoginUtil.context = context;
		if (instance == null) {
			instance = new WXLoginUtil(context);
		}
		return instance;
	}

	public void registerWx() 
	{
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public IWXAPI getApi() 
	{
		return api;
	}

	/**
	 * 启动登录.
	 */
	public void wxLogin() {
		// Returns before the fields are reset, so any earlier token and profile stay readable.
		if (!api.isWXAppInstalled()) {
			RxToast.error(context,"请先安装微信!", Toast.LENGTH_SHORT, true).show();
			return;
		}

		// Cleared so the getters and broadcasts cannot carry values from an earlier login until a
		// new reply is parsed.
		accessToken = "";
		openId = "";
		nickName = "";
		headImg = "";
		
		WXEntryActivity.isShare = false;
		Constants.showProgress(context, context.getResources().getString(R.string.wait));
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "integral_wx_login";
		api.sendReq(req);
	}

	/**
	 * Get accessToken when login success !
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Get openId when login success !
	 */
	public String getOpenId() {
		return openId;
	}
	
	
	/**
	 * Request code 888 marks the token reply and 889 the profile reply; other codes are ignored.
	 * Any error, whichever request it came from, is reported as WHAT_Fail.
	 */
	private HttpEventListener httpListener = new HttpEventListener() {
		@Override
		public void onError(Exception error,int requestCode) {
			if(error instanceof NetWorkException) {
				RxToast.error(context, context.getString(R.string.not_network),Toast.LENGTH_SHORT, true).show();;
			}
			Constants.dismissProgress();
			toReturnResult(WHAT_Fail);
		}

		@Override
		public void onComplete(String result,int requestCode) 
		{
			if (888 == requestCode) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					openId = jsonObject.getString("openid");// 出错时返回 errcode/errmsg, 没有这两项
					// getString throws when a key is missing, so a reply without openid or
					// access_token takes the WHAT_Fail branch. The success branch leaves the
					// progress dialog showing.
					accessToken = jsonObject.getString("access_token");

					toReturnResult(WHAT_Success);
					
				} catch (JSONException e) {
					e.printStackTrace();
					Constants.dismissProgress();
					toReturnResult(WHAT_Fail);
				}
			} 
			else if (889 == requestCode) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns an empty string for a missing key, so a reply without
					// these fields still reports success, with empty values.
					nickName = jsonObject.optString("nickname");
					headImg = jsonObject.optString("headimgurl");
					
					toReturnResult(WHAT_GetUserInfo_Success);
				} catch (JSONException e) {
					e.printStackTrace();
					Constants.dismissProgress();
					toReturnResult(WHAT_GetUserInfo_Fail);
				}
			} 
		}

		@Override
		public void onCancel() {
			Constants.dismissProgress();
		} 
	};
	
	
	/**
	 * 执行结果给予反馈.
	 * @param flag  WHAT_Success、WHAT_Fail、WHAT_GetUserInfo_Success 或 WHAT_GetUserInfo_Fail.
	 */
	public void toReturnResult(int flag) 
	{
		// setPackage limits delivery to this app's own receivers. Credentials are attached only
		// for WHAT_Success, and profile data only for WHAT_GetUserInfo_Success.
		Intent mIntent = new Intent(WXLoginAction);
		mIntent.setPackage(context.getPackageName());
		mIntent.putExtra("visitFlag", flag);
		
		if(flag==WHAT_Success){
			mIntent.putExtra("accessToken", accessToken);
			mIntent.putExtra("openId", openId);
		}
		else if(flag==WHAT_GetUserInfo_Success){
			mIntent.putExtra("nickName", nickName);
			mIntent.putExtra("headImg", headImg);
		}
		
		context.sendBroadcast(mIntent);
	}
	

}
