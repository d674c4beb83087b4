/*
 * Each query rescans the whole Robolectric log for the tag, parses the JSON after a fixed prefix
 * and keeps the matching records in log order. last and errors build on the same scan.
 */
package com.dorlato.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** What reached the game script: the UnityPlayer stand-in logs each message under tag "Unity". */
final class Lua {

	/** The params of every CallLua to func_name, oldest first. */
	static List<JSONObject> calls(String func_name) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("SDK.CallLua ")) {
				// 12 is the length of "SDK.CallLua "; a record whose JSON or func_name is missing
				// throws JSONException out of the test.
				JSONObject jo = new JSONObject(item.msg.substring(12));
				if (func_name.equals(jo.getString("func_name"))) {
					found.add(jo.getJSONObject("param"));
				}
			}
		}
		return found;
	}

	/** The last CallLua to func_name; fails when there is none. */
	static JSONObject last(String func_name) throws JSONException {
		List<JSONObject> found = calls(func_name);
		if (found.isEmpty()) {
			throw new AssertionError("no CallLua " + func_name);
		}
		return found.get(found.size() - 1);
	}

	/** The types of every CatchError, oldest first. */
	static List<String> errors() throws JSONException {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("SDK.CatchError ")) {
				// 15 skips "SDK.CatchError "; only the type is kept, so a failing MqawPay shows up
				// as "[MqawPay]".
				found.add(new JSONObject(item.msg.substring(15)).getString("type"));
			}
		}
		return found;
	}
}
