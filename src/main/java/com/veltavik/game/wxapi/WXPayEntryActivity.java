/*
 * Receives WeChat payment callbacks in the same way as the login entry activity, using the shared
 * MainActivity.wxApi. Requests go to WechatReq. A response carries only type, errCode and errStr,
 * where errCode 0 is ERR_OK; a COMMAND_PAY_BY_WX response is sent as WechatPayResult. The activity
 * finishes after each response.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Copied from the static MainActivity.wxApi, which must be set before WeChat opens this
	 * activity.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		api = MainActivity.wxApi;
		try{
			// Errors from handleIntent are printed only, so a null api does not crash onCreate.
			api.handleIntent(getIntent(), this);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent now being handled.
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
			
			// Every other type goes to the generic WechatResp.
			if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
			{
				MainActivity.CallLua("WechatPayResult", json);
			}
			else
			{
				MainActivity.CallLua("WechatResp", json);
			}
		} catch (JSONException e) {
			MainActivity.CatchError("wechat onResp", e);			
		}
		
		// finish() closes the activity after any response, whether it succeeded or failed.
		finish();
	}
}
