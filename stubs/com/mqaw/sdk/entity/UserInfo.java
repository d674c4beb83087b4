// Stand-in for the mqaw channel SDK (not served here): the signed-in user.
package com.mqaw.sdk.entity;

public class UserInfo {
	public String userId;
	public String userName;
	public long timestamp;
	public String token;
}
