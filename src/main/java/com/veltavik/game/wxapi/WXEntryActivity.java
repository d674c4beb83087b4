/*
 * Receives WeChat SDK callbacks. On creation, and on each new intent, it passes the intent to the
 * shared MainActivity.wxApi, which calls back onReq or onResp. Each callback packs the fields into
 * JSON and sends it to MainActivity.CallLua under an event name chosen by type: WechatLoginResult
 * for auth, WechatShareResult for message sends, and WechatResp otherwise. onResp then finishes
 * the activity. MainActivity.wxApi must be set before WeChat opens this activity.
 */
package com.veltavik.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorlato.sdk.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Taken from the static MainActivity.wxApi in onCreate and reused for later intents.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		api = MainActivity.wxApi;
		try{
			// Exceptions here, including those from a null api, are printed and swallowed.
			api.handleIntent(getIntent(), this);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the original
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {		
		Log.i("minigame_sdk_WX", "onResume---");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("minigame_sdk_WX", "onPause---");
		super.onPause();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i("minigame_sdk_WX", "onReq---");
		
		try {
	    	JSONObject json = new JSONObject();
	    	json.put("type",req.getType());
	    	json.put("transaction",req.transaction);
	    	json.put("openId",req.openId);
	       	MainActivity.CallLua("WechatReq", json);
		} catch (JSONException e) {
			MainActivity.CatchError("wechat onReq", e);			
		}
	}

	@Override
	public void onResp(BaseResp resp){
		Log.i("minigame_sdk_WX", "errCode" + resp.errCode);
		try{
			JSONObject json = new JSONObject();
			json.put("type",resp.getType());
			json.put("errCode",resp.errCode);
			json.put("errStr",resp.errStr);
			// A login response is recognised by its type COMMAND_SENDAUTH; its extra fields are
			// added only on success.
			if( resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
			{
				//微信登录
				if(resp.errCode == BaseResp.ErrCode.ERR_OK)
				{
				    // The cast happens only when errCode is ERR_OK. Failed or cancelled logins still
				    // send WechatLoginResult, but it carries only type, errCode and errStr.
				    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
				    json.put("code",sendAuthResp.code);
				    json.put("state",sendAuthResp.state);
				    json.put("url",sendAuthResp.url);
				    json.put("lang",sendAuthResp.lang);
				    json.put("country",sendAuthResp.country);
				}
				MainActivity.CallLua("WechatLoginResult", json);		
			}
			else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX )
			{
				MainActivity.CallLua("WechatShareResult", json);
			}
			else
			{
				MainActivity.CallLua("WechatResp", json);
			}
		} catch (JSONException e) {
			MainActivity.CatchError("wechat onResp", e);			
		}
		
		// finish() runs after every response, even when building the JSON failed.
		finish();
	}
}
