/*
 * Hosts a Unity player as the whole screen and bridges it to an SdkManager account and payment
 * SDK, WeChat, QQ, Google Play services and several device services. Script code calls the public
 * methods, most of which take a JSON string, pass its fields to one of these APIs, and report back
 * later from a callback. Results travel to the game through CallLua, which wraps a function name
 * and a JSON payload and sends them to the Unity object named SDK. Failures go through CatchError
 * the same way, with a stack trace. Lifecycle, input and activity-result events are forwarded to
 * the Unity player and to SdkManager, and two broadcast receivers push battery state and app
 * messages into the same channel.
 */
package com.dorlato.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mqaw.sdk.SdkManager;
import com.mqaw.sdk.entity.OrderInfo;
import com.mqaw.sdk.entity.RealNameInfo;
import com.mqaw.sdk.entity.RoleInfo;
import com.mqaw.sdk.entity.UserInfo;
import com.mqaw.sdk.listener.InitSdkListener;
import com.mqaw.sdk.listener.LoginListener;
import com.mqaw.sdk.listener.LogoutListener;
import com.mqaw.sdk.listener.PayResultListener;
import com.mqaw.sdk.listener.RealNameInfoListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{

	/**
	 * Created in onCreate. Every lifecycle and input override below uses it, so they all rely on
	 * onCreate having run first.
	 */
	protected UnityPlayer mUnityPlayer;
	public TestUtil test_util;
	/**
	 * Built with this activity in onCreate. The Share* and CallNumber/ShowHtml methods hand it
	 * their raw parameter string unchanged.
	 */
	public OriginalShare original_share;

	/**
	 * MessageReceiver is registered with a filter for this action only, and it checks the action
	 * again before reading KEY_MESSAGE and KEY_EXTRAS.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.dorlato.sdk.MESSAGE_RECEIVED_ACTION";

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static, so other code can read it without an instance. It is true from onResume until the
	 * next onPause.
	 */
	public static boolean isForeground = false;


	/**
	 * requestWindowFeature must run before any content is set, as Android requires, so it comes
	 * before setContentView. batteryChangedReceiver is assigned before registBatter because
	 * registBatter registers that field.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("minigame_sdk","onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Gives the player focus so key events reach the Unity view from the start.
		mUnityPlayer.requestFocus();

		InitSDK();

		batteryChangedReceiver = new BatteryChangedReceiver();
		registBatter();
		registerMessageReceiver();

		test_util = new TestUtil(this);
		original_share = new OriginalShare(this);
		original_share.OnCreate();
	}

	/**
	 * The result is sent at once with have false whenever the status is not SUCCESS. It is not
	 * sent after the user finishes the error dialog. That dialog uses request code 2404, which
	 * onActivityResult passes only to SdkManager.
	 */
	public void CheckHaveGooglePlayServices(String param) {
		GoogleApiAvailability g = GoogleApiAvailability.getInstance();
		boolean ok = false;
		int code = g.isGooglePlayServicesAvailable( this );
		if(code != ConnectionResult.SUCCESS){
			if(g.isUserResolvableError(code)){
				g.getErrorDialog(this, code, 2404).show();
			}
		}else{
			ok = true;
		}

		try{
			JSONObject jo = new JSONObject();
			jo.put("have",ok);

			CallLua("poly.CheckHaveGooglePlayServicesResult",jo);
		}
		catch(Exception e)
		{
			CatchError("SetClipboardResult",e);
		}
	}


	public void ShareText(String param) { original_share.ShareText(param); }
	public void ShareImage(String param) { original_share.ShareImage(param); }
	public void ShareLink(String param) {
		original_share.ShareLink(param);
	}
	public void CallNumber(String param) { original_share.CallNumber(param); }
	public void ShowHtml(String param) { original_share.ShowHtml(param); }
	public void ShareUrl(String param) { original_share.ShareUrl(param); }
	public void ShareWeChat(String param) { original_share.ShareWeChat(param); }
	public void ShareWeChatText(String param) { original_share.ShareWeChatText(param); }
	public void ShareApp(String param) { original_share.ShareApp(param); }

	public void HandlerIntent(Intent intent)
	{
	}

	/**
	 * setIntent makes getIntent return this new intent. onResume, which follows, then reads
	 * URL-scheme data from it through CheckAndGetSchemeInfo; without this call the first launch
	 * intent would be read again.
	 */
	protected void onNewIntent(Intent intent) {
		SdkManager.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public void Test1(String param) {
		TestUtil.Test1(this, param);
	}
	public void Test2(String param) { test_util.Test2(param); }

	/**
	 * An empty string means no pending scheme info. The fields are filled by CheckAndGetSchemeInfo
	 * and reset by CleanUrlSchemeInfo.
	 */
	String scheme_param = "";
	String scheme = "";

	/**
	 * Sends only when both fields are non-empty. getQueryParameter returns null when the query has
	 * no param key; null is not equal to "", so it still passes this check.
	 */
	public void GetUrlSchemeInfo() {
		if(!"".equals(scheme_param) && !"".equals(scheme)) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("param", scheme_param);
				jo.put("scheme", scheme);

				CallLua("GetUrlSchemeResult", jo);
			} catch (Exception e) {
				CatchError("GetUrlSchemeResult onReceive", e);
			}
		}
	}

	/**
	 * Runs on every onResume. The intent keeps its data, so the same scheme info is sent again on
	 * each resume until CleanUrlSchemeInfo removes it. For example, a VIEW URI whose query is
	 * param=abc sets scheme_param to abc and scheme to the URI's scheme.
	 */
	private void CheckAndGetSchemeInfo() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if (uri != null) {
				scheme_param = uri.getQueryParameter("param");
				scheme = uri.getScheme();
				GetUrlSchemeInfo();
			}
		}
	}

	/**
	 * Clearing the intent data as well as the fields stops the next onResume from reading the same
	 * URI again.
	 */
	public void CleanUrlSchemeInfo() {
		scheme_param = "";
		scheme = "";
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)){
			intent.setData(null);
		}
	}

	protected void onDestroy () {
		Log.e("minigame_sdk","onDestroy");
		// Logs a fresh Throwable's stack so the log shows which call path led to destruction.
		Log.d("minigame_sdk", Log.getStackTraceString(new Throwable()));

		// Order on teardown: DestroySDK first, then the Unity player quits, then SdkManager is
		// told, all before super.onDestroy.
		DestroySDK();
		mUnityPlayer.quit();

		SdkManager.getInstance().onDestroy(this);

		super.onDestroy();
	}
	protected void onPause() {
		Log.e("minigame_sdk","onPause");
		// Cleared before the player pauses, so any code checking isForeground during the pause
		// already sees false.
		isForeground = false;
		mUnityPlayer.pause();

		SdkManager.getInstance().onPause(this);

		super.onPause();
	}
	protected void onResume() {
		Log.e("minigame_sdk","onResume");

		isForeground = true;

		// Scheme info is read before the player resumes; the message is delivered through
		// UnitySendMessage.
		CheckAndGetSchemeInfo();

		mUnityPlayer.resume();

		SdkManager.getInstance().onResume(this);

		super.onResume();
	}

	public void onStart() {
		Log.e("minigame_sdk","onStart");
		super.onStart();
		// Tells the Unity player the window has focus as soon as the activity starts, without
		// waiting for the system focus event.
		onWindowFocusChanged(true);
	}
	public void onStop() {
		Log.e("minigame_sdk","onStop");
		SdkManager.getInstance().onStop(this);

		super.onStop();
	}
	protected void onRestart() {
		Log.e("minigame_sdk","onRestart");
		// The player is resumed here and again in the onResume that follows a restart.
		mUnityPlayer.resume();

		SdkManager.getInstance().onRestart(this);

		super.onRestart();
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go straight to Unity here. Other key events take normal
		// dispatch and reach onKeyDown or onKeyUp, which inject them as well.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}



	/**
	 * The request is asynchronous; this method returns before the user answers, and InitSDK
	 * carries on at once.
	 */
	public void GetPermission() {
		try{
			// If either permission is missing, both are requested again with request code 1.
			if( ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
			{
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
			}
		}
		catch(Exception  ec)
		{
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		}
	}


	/**
	 * The init outcome is only logged and never sent to the game. Listeners are registered right
	 * away, without waiting for onSuccess.
	 */
	public void InitSDK(){
		GetPermission();

		SdkManager.getInstance().init(this, new InitSdkListener() {
			@Override
			public void onSuccess() {
				Log.e("minigame_sdk","InitMqawSDK:onSuccess");
			}

			@Override
			public void onFailed(String errorMsg) {
				Log.e("minigame_sdk","InitMqawSDK:onFailed" + errorMsg);
			}
		});

		RegisterSDKListener();
	}

	/**
	 * The login and logout listeners are set once here and answer every later MqawLogin and
	 * MqawLogut call. The real-name listener is set through MqawRealNameInfoListener with an empty
	 * parameter.
	 */
	public void RegisterSDKListener() {


		SdkManager.getInstance().setLoginListener(new LoginListener() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				try {
					JSONObject jo = new JSONObject();
					// The game receives userId, userName, timestamp and token under
					// mqaw.OnLoginSuccess.
					jo.put("userId", userInfo.userId);
					jo.put("userName", userInfo.userName);
					jo.put("timestamp", userInfo.timestamp);
					jo.put("token", userInfo.token);

					CallLua("mqaw.OnLoginSuccess", jo);
				} catch (Exception e) {
					CatchError("mqaw.OnLoginSuccess", e);
				}

			}

			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("message", errorMsg);

					CallLua("mqaw.OnLoginFailed", jo);
				} catch (Exception e) {
					CatchError("mqaw.OnLoginFailed", e);
				}
			}
		});

		SdkManager.getInstance().setLogoutListener(new LogoutListener() {
			@Override
			public void onSuccess() {
				try {

					CallLua("mqaw.OnLogoutSuccess", new JSONObject());
				} catch (Exception e) {
					CatchError("mqaw.OnLogoutSuccess", e);
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("message", errorMsg);

					CallLua("mqaw.OnLogoutFailed", jo);
				} catch (Exception e) {
					CatchError("mqaw.OnLogoutFailed", e);
				}
			}
		});

		MqawRealNameInfoListener("");

	}

	/**
	 * The parameter is not read. The outcome comes back through the LoginListener set in
	 * RegisterSDKListener.
	 */
	public void MqawLogin(String param) {
		SdkManager.getInstance().login(this);
	}

	public void MqawLogut(String param) {
		SdkManager.getInstance().logout(this);
	}

	public void MqawExit(String param) {
		SdkManager.getInstance().exit(this);
	}

	/**
	 * Every key read here, app_id included, must be present. getString throws JSONException for a
	 * missing key; the catch then reports it and SdkManager is never called.
	 */
	public void MqawSetRoleInfo(String param) {
		try {
			JSONObject jo = new JSONObject(param);
			jo.getString("app_id");

			RoleInfo roleInfo = new RoleInfo();
			roleInfo.setGameRoleID(jo.getString("role_id"));
			roleInfo.setGameRoleName(jo.getString("role_name"));
			roleInfo.setServerID(jo.getString("server_id"));
			roleInfo.setServerName(jo.getString("server_name"));
			roleInfo.setGameRoleLevel(jo.getString("role_level"));
			roleInfo.setVipLevel(jo.getString("vip_level"));
			String key = jo.getString("key");

			SdkManager.getInstance().setGameRoleInfo(this, roleInfo, key);
		}
		catch(JSONException e){
			CatchError("MqawSetRoleInfo",e);
		}
	}

	/**
	 * A missing key ends the call in the catch before pay is reached. getDouble and getInt also
	 * accept numbers written as strings, and getInt truncates a fraction, so a count of 1.9
	 * becomes 1.
	 */
	public void MqawPay(String param) {
		try {
			JSONObject jo = new JSONObject(param);
			jo.getString("app_id");

			RoleInfo roleInfo = new RoleInfo();
			roleInfo.setGameRoleID(jo.getString("role_id"));
			roleInfo.setGameRoleName(jo.getString("role_name"));
			roleInfo.setServerID(jo.getString("server_id"));
			roleInfo.setServerName(jo.getString("server_name"));
			roleInfo.setGameRoleLevel(jo.getString("role_level"));
			roleInfo.setVipLevel(jo.getString("vip_level"));

			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setGoodsID(jo.getString("goods_id"));
			orderInfo.setGoodsName(jo.getString("goods_name"));
			orderInfo.setAmount(jo.getDouble("amount"));
			orderInfo.setCount(jo.getInt("count"));
			orderInfo.setCpOrderID(jo.getString("order_id"));
			orderInfo.setCallBackInfo(jo.getString("call_back_info"));

			// Each call creates a new listener, so every order reports its own result. The inner
			// jo shadows the parsed request.
			SdkManager.getInstance().pay(this,orderInfo,roleInfo,new PayResultListener() {

				@Override
				public void onSuccess(String orderID) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("message", orderID);
						CallLua("mqaw.OnPaySuccess", jo);
					} catch (Exception e) {
						CatchError("mqaw.OnPaySuccess", e);
					}
				}

				@Override
				public void onFailed(String errorMsg) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("message", errorMsg);
						CallLua("mqaw.OnPayFailed", jo);
					} catch (Exception e) {
						CatchError("mqaw.OnPayFailed", e);
					}
				}
			});
		}
		catch(JSONException e){
			CatchError("MqawPay",e);
		}
	}

	public void MqawOpenUserManagementCenter(String param) {
		SdkManager.getInstance().openUserManagementCenter(this);
	}

	/**
	 * The parameter is not read. The listener sends userId, resumeGame, realName and age to the
	 * game on success.
	 */
	public void MqawRealNameInfoListener(String param) {
		SdkManager.getInstance().realNameInfo(this, new RealNameInfoListener() {
			@Override
			public void onSuccess(RealNameInfo realNameInfo) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("userId", realNameInfo.userId);
					jo.put("resumeGame", realNameInfo.resumeGame);
					jo.put("realName", realNameInfo.realName);
					jo.put("age", realNameInfo.age);

					CallLua("mqaw.ORealNameInfoSuccess", jo);
				} catch (Exception e) {
					CatchError("mqaw.ORealNameInfoSuccess", e);
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("message", errorMsg);

					CallLua("mqaw.ORealNameInfoFailed", jo);
				} catch (Exception e) {
					CatchError("mqaw.ORealNameInfoFailed", e);
				}
			}
		});
	}


	/**
	 * getChannelType returns synchronously, yet the value still reaches the game only through
	 * CallLua.
	 */
	public void MqawGetChannelType(String param) {
		String type = SdkManager.getInstance().getChannelType();
		try {
			JSONObject jo = new JSONObject();
			jo.put("type", type);

			CallLua("mqaw.OnGetChannelType", jo);
		} catch (Exception e) {
			CatchError("mqaw.OnGetChannelType", e);
		}
	}

	public void MqawGetUserAgreePrivate(String param) {
		try {
			JSONObject jo = new JSONObject(param);
			// getBoolean also accepts the strings true and false; any other value throws and is
			// reported.
			SdkManager.getInstance().userAgreePrivate(this,jo.getBoolean("user_agree"));
		} catch (Exception e) {
			CatchError("mqaw.OnGetUserAgreePrivate", e);
		}
	}

	public void MqawOnEvent(String param) {
		try {
			JSONObject jo = new JSONObject(param);

			// Both event_code and event_params must be strings in the JSON; event_params is
			// forwarded as a string.
			SdkManager.getInstance().onEvent(this,jo.getString("event_code"),jo.getString("event_params"));
		} catch (Exception e) {
			CatchError("mqaw.MqawOnEvent", e);
		}
	}

	/**
	 * Wraps every callback in one envelope. For example, CallLua("GetClipboardResult",
	 * {"str":"hi"}) sends {"func_name":"GetClipboardResult","param":{"str":"hi"}} to method
	 * CallLua on the Unity object SDK. Being static, it is used by the receivers and anonymous
	 * listeners without an activity reference.
	 */
	public static void CallLua(String func_name,JSONObject jo)
	{
		try {
			JSONObject return_obj = new JSONObject();
			return_obj.put("func_name", func_name);
			return_obj.put("param", jo);

			UnityPlayer.UnitySendMessage("SDK","CallLua",return_obj.toString());
		}
		catch (JSONException e) {
			CatchError("CallLua",e);
		}
	}

	/**
	 * Prints the trace to the log, then sends {"type":func_name,"err":full stack trace} to method
	 * CatchError on the SDK object. Its own JSON or IO failures are only printed and never
	 * rethrown, so a caller's catch block cannot itself throw from here.
	 */
	public static void CatchError(String func_name,Exception ec)
	{
		try {
			ec.printStackTrace();

			JSONObject jo = new JSONObject();
			jo.put("type", func_name);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ec.printStackTrace(pw);

			jo.put("err", sw.toString());

			sw.close();
			pw.close();

			UnityPlayer.UnitySendMessage("SDK","CatchError",jo.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void DestroySDK(){
	}

	public void SDKQuitGame()
	{
		// Ends the process at once, so onPause, onDestroy and SdkManager.onDestroy are not
		// guaranteed to run.
		System.exit(0);
	}

	/**
	 * Static, so it outlives this activity instance. It is created once by WechatInit, and
	 * WechatLogin, WechatShare and WechatPay all dereference it, so WechatInit must run first.
	 */
	public static IWXAPI wxApi;
	/**
	 * Shared by QQLogin and onActivityResult. On success the result is cast to JSONObject, gets
	 * is_ok true and goes to QQLoginResult. Errors are wrapped in an Exception so CatchError can
	 * send them. A cancel is only logged, so the game gets no callback.
	 */
	public IUiListener qq_login_result = new IUiListener() {

		@Override
		public void onComplete(Object o) {
			Log.e("minigame_sdk","[MainActivity] QQLogin: onComplete");

			try {
				JSONObject jo = (JSONObject)o;
				jo.put("is_ok",true);
				CallLua("QQLoginResult", jo);
			}
			catch(Exception e)
			{
				CatchError("QQLogin onComplete",e);
			}
		}

		@Override
		public void onError(UiError uiError) {
			Log.e("minigame_sdk","[MainActivity] QQLogin onError:");
			try{
				throw new Exception(uiError.errorCode+" "+uiError.errorMessage+" "+uiError.errorMessage);
			}
			catch(Exception e)
			{
				CatchError("QQLogin onError",e);
			}
		}

		@Override
		public void onCancel() {
			Log.e("minigame_sdk","[MainActivity] QQLogin onCancel:");
		}
	};



	/**
	 * Runs its body only once: while wxApi is set, a later call with another app_id changes
	 * nothing.
	 */
	public void WechatInit(String param)
	{
		Log.e("minigame_sdk","[MainActivity] WechatInit:"+param);
		try {
			JSONObject activity_json = new JSONObject(param);
			String app_id = activity_json.getString("app_id");

			if(wxApi==null) {
				wxApi = WXAPIFactory.createWXAPI(this, app_id, true);
				Log.e("minigame_sdk","[MainActivity] registerApp");
				wxApi.registerApp(app_id);
			}
		}
		catch(JSONException e){
			CatchError("WechatInit",e);
		}
	}
	/**
	 * Asks for the snsapi_userinfo scope. sendReq only hands the request to WeChat; nothing in
	 * this class receives the response.
	 */
	public void WechatLogin()
	{
		Log.e("minigame_sdk","[MainActivity] WechatLogin");

		SendAuth.Req req = new SendAuth.Req();

		req.scope = "snsapi_userinfo";

		wxApi.sendReq(req);
	}

	/**
	 * The type must be text, image or web, and title and description are required. A thumb file is
	 * optional and is shrunk as described below. Any failure, including an unknown type, is
	 * reported through CatchError and nothing is sent.
	 */
	public void WechatShare(String param)
	{
		Log.e("minigame_sdk","WechatShare "+param);

		try {
			JSONObject activity_json = new JSONObject(param);
			String type = activity_json.getString("type");

			WXMediaMessage.IMediaObject mediaObject = null;

			if(type.equals("text"))
			{
				mediaObject = new WXTextObject(activity_json.getString("text"));
			}
			else if(type.equals("image"))
			{
				Bitmap bmp = BitmapFactory.decodeFile(activity_json.getString("image"));
				WXImageObject imgObj = new WXImageObject(bmp);
				bmp.recycle();
				mediaObject = imgObj;
			}
			else if(type.equals("web"))
			{
				mediaObject = new WXWebpageObject(activity_json.getString("url"));
			}
			else
			{
				throw new Exception("unknow type");
			}

			WXMediaMessage msg = new WXMediaMessage(mediaObject);
			msg.title = activity_json.getString("title");
			msg.description = activity_json.getString("description");

			if(activity_json.has("thumb")) {
				Bitmap thumb = BitmapFactory.decodeFile(activity_json.getString("thumb"));
				// Shrink the thumbnail until its PNG encoding is under 32000 bytes
				double ratio = 120.0 / Math.sqrt(thumb.getWidth() * thumb.getHeight());
				// ratio starts so that width times height is about 120 by 120 pixels while keeping
				// the aspect ratio. A 480x270 image gives ratio 120/360 = 0.333, so the first try
				// is 160x90. Each failed pass multiplies ratio by 0.8, which cuts the pixel count
				// to 0.64 of the previous try. If width or height truncates to 0,
				// createScaledBitmap throws and the outer catch reports it.
				while (true) {
					int width = (int) (thumb.getWidth() * ratio);
					int height = (int) (thumb.getHeight() * ratio);
					Log.e("minigame_sdk","WechatShare1 "+ratio);
					Log.e("minigame_sdk","WechatShare2 "+width);
					Log.e("minigame_sdk","WechatShare3 "+height);
					Bitmap bmp = Bitmap.createScaledBitmap(thumb, width, height, true);
					ByteArrayOutputStream ba_out = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, ba_out);
					bmp.recycle();

					byte[] by = ba_out.toByteArray();
					Log.e("minigame_sdk","WechatShare4 "+by.length);
					if (by.length < 32000) {
						msg.thumbData = by;
						thumb.recycle();
						break;
					}
					ratio *= 0.8;
				}
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();

			// type comes from getString, so the transaction is the type followed by the current
			// milliseconds, for example "web" and then the millisecond count.
			req.transaction = type==null?String.valueOf(System.currentTimeMillis()):type+System.currentTimeMillis();

			req.message = msg;

			// Only the presence of the pengyouquan key is checked, whatever its value: present
			// posts to the timeline scene, absent to a chat session.
			req.scene = activity_json.has("pengyouquan")?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

			wxApi.sendReq(req);

		}
		catch (Exception e) {
			CatchError("WechatShare",e);
		}
	}

	/**
	 * All seven keys are copied unchanged into PayReq. A missing key, or wxApi not yet
	 * initialised, ends in CatchError.
	 */
	public void WechatPay(String param)
	{
		Log.e("minigame_sdk","WechatPay "+param);

		try {
			JSONObject jo = new JSONObject(param);
			PayReq request = new PayReq();
			request.appId = jo.getString("appid");
			request.partnerId = jo.getString("partnerid");
			request.prepayId = jo.getString("prepayid");
			request.packageValue = jo.getString("package");
			request.nonceStr = jo.getString("noncestr");
			request.timeStamp = jo.getString("timestamp");
			request.sign = jo.getString("sign");
			wxApi.sendReq(request);
		}
		catch (Exception e) {
			CatchError("WechatPay",e);
		}
	}
	/**
	 * Static like wxApi and set once by QQInit. QQLogin and onActivityResult need it.
	 */
	public static Tencent qq_api;

	public void QQInit(String param)
	{
		Log.e("minigame_sdk","[MainActivity] QQInit:"+param);
		try {
			// When qq_api already exists the parameter is not even parsed, so a later call with
			// bad JSON reports nothing.
			if(qq_api==null) {
				JSONObject activity_json = new JSONObject(param);
				String app_id = activity_json.getString("app_id");
				qq_api = Tencent.createInstance(app_id, getApplicationContext());
			}
		}
		catch(Exception e) {
			CatchError("QQInit",e);
		}
	}

	public void QQLogin(String param)
	{
		Log.e("minigame_sdk","[MainActivity] QQLogin:"+param);
		try
		{
			// If QQInit has not run, qq_api is null; the resulting NullPointerException is caught
			// and reported under QQLogin.
			qq_api.login(this,"all",qq_login_result);
		}
		catch(Exception e)
		{
			CatchError("QQLogin",e);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("minigame_sdk","[MainActivity] onActivityResult:"+requestCode +" "+resultCode);
		// Only request codes 11101 and 10102 are routed to the QQ listener, and only after QQInit.
		// Every result, including these, is also passed to SdkManager.
		if(qq_api!=null && (requestCode == 11101 ||
				requestCode == 10102
		)) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qq_login_result);
		}

		SdkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Echoes the parsed input back with is_ok true, so the game receives its own str value in the
	 * result.
	 */
	public void SetClipboard(String param)
	{
		try{

			JSONObject jo = new JSONObject(param);
			String str = jo.getString("str");

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData data = ClipData.newPlainText("data",str);
			clipboard.setPrimaryClip(data);
			jo.put("is_ok",true);

			CallLua("SetClipboardResult",jo);
		}
		catch(Exception e)
		{
			CatchError("SetClipboardResult",e);
		}
	}

	/**
	 * Returns an empty string unless the primary clip is plain text; only the first item of the
	 * clip is read.
	 */
	public void GetClipboard()
	{
		String str = "";
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboard != null && clipboard.hasPrimaryClip()
				&& clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		{
			ClipData clip = clipboard.getPrimaryClip();
			str = clip.getItemAt(0).getText().toString();
		}

		try{
			JSONObject jo = new JSONObject();
			jo.put("str",str);
			CallLua("GetClipboardResult",jo);
		}
		catch(Exception e)
		{
			CatchError("GetClipboardResult",e);
		}
	}


	/**
	 * The MemoryInfo fields are in bytes and become whole MiB; a total of 3221225472 bytes gives
	 * 3072. getTotalPrivateDirty is in kB, so 524288 kB gives memory 512.
	 */
	public void GetMemoryInfo()
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		android.os.Debug.MemoryInfo info[] = am.getProcessMemoryInfo(new int[]{ android.os.Process.myPid() });
		long memory = info[0].getTotalPrivateDirty();

		JSONObject jo = new JSONObject();
		try {
			jo.put("availMem", mi.availMem / 1024 / 1024);
			jo.put("lowMemory", mi.lowMemory);
			jo.put("threshold", mi.threshold / 1024 / 1024);
			jo.put("totalMem", mi.totalMem / 1024 / 1024);
			jo.put("memory", memory / 1024);
			CallLua("OnGetMemoryInfo", jo);
		} catch (Exception e) {
			CatchError("GetMemoryInfo onReceive", e);
		}
	}



	BatteryChangedReceiver batteryChangedReceiver;
	/**
	 * Registered in onCreate. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current state
	 * arrives right after registering as well as on each change. A level of 45 on a scale of 100
	 * gives 45.0.
	 */
	public class BatteryChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//电池百分比
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			float rate = (float)level / scale * 100.0f;
			last_batter_power = rate;

			//状态
			int status = intent.getIntExtra("status", -1);
			// A full battery counts as not charging.
			is_charging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
			SendBatteryInfoToLua(rate, is_charging);
		}

	}

	/**
	 * Holds 100 and false until the first battery broadcast arrives. GetBatterPowerInfo sends
	 * these cached values.
	 */
	float last_batter_power = 100;
	boolean is_charging = false;


	public void registerMessageReceiver() {
		// The receiver instance is not kept in a field, so nothing in this class can unregister it
		// later.
		registerReceiver(new MessageReceiver(), new IntentFilter(MESSAGE_RECEIVED_ACTION));
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("minigame_sdk","1111111111111");
			try {

				Log.e("minigame_sdk","22222222222222222");
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

					Log.e("minigame_sdk","333333333333333");
					String message = intent.getStringExtra(KEY_MESSAGE);
					String extras = intent.getStringExtra(KEY_EXTRAS);

					JSONObject jo = new JSONObject();
					// The game receives the message under the key messge and the extras under
					// extras; either may be null when the intent lacks them.
					jo.put("messge", message);
					jo.put("extras", extras);
					CallLua("OnReceiveMessage", jo);
					Log.e("minigame_sdk","444444444444444444");
				}
			} catch (Exception e) {
				// Failures here are only logged and are not sent to the game through CatchError.
				Log.e("minigame_sdk","555555555555555");
			}
		}
	}




	public void GetBatterPowerInfo()
	{
		// Sends the cached values without querying the battery again.
		SendBatteryInfoToLua(last_batter_power, is_charging);
	}

	public void registBatter() {
		IntentFilter filter = getFilter();
		registerReceiver(batteryChangedReceiver, filter);
	}

	public void unRegistBatter() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not currently
		// registered.
		unregisterReceiver(batteryChangedReceiver);
	}


	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		return filter;
	}

	public void SendBatteryInfoToLua(float rate, boolean is_charging) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("power", rate);
			jo.put("is_charging", is_charging);
			CallLua("OnBatteryChange", jo);
		} catch (Exception e) {
			CatchError("BatteryChangedReceiver onReceive", e);
		}
	}

	/**
	 * duration is in milliseconds. From API 26 the amplitude key is also required, and
	 * createOneShot rejects values outside 1 to 255 other than DEFAULT_AMPLITUDE; that exception
	 * is reported through CatchError. Below API 26 amplitude is not read.
	 */
	public void FeedbackVibrator(String param)
	{
		try{
			Vibrator vib = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			JSONObject jo = new JSONObject(param);
			long duration = jo.getInt("duration");

			Log.e("FeedbackVibrator", param);
			int version = android.os.Build.VERSION.SDK_INT;
			if ( version >= android.os.Build.VERSION_CODES.O) {
				int amplitude = jo.getInt("amplitude");
				Log.e("FF hasAmplitudeControl", param);
				vib.vibrate(VibrationEffect.createOneShot(duration, amplitude));
			} else { //这种方法调用已经过期，会在适配时候给开发者一个警告，不用管
				vib.vibrate(duration);
			}

		}
		catch(Exception e){
			CatchError("FeedbackVibrator",e);
		}
	}

}
