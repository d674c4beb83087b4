/*
 * Both bridge entry points hand their param to Answer, so the script gets back an equal JSON
 * object under its own result name.
 */
package com.dorlato.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game script's bridge checks: each call parses its JSON param and sends it back to the
 * script as "...Result". Bad JSON goes to MainActivity.CatchError.
 */
public class TestUtil {

	public MainActivity activity;

	public TestUtil(MainActivity act) {
		activity = act;
	}

	public static void Test1(MainActivity act, String param) {
		Answer("Test1Result", param);
	}

	public void Test2(String param) {
		Answer("Test2Result", param);
	}

	private static void Answer(String func_name, String param) {
		try {
			MainActivity.CallLua(func_name, new JSONObject(param));
		} catch (JSONException e) {
			// The result name also serves as the error's type, which is how the tests find a
			// Test2Result failure.
			MainActivity.CatchError(func_name, e);
		}
	}
}
