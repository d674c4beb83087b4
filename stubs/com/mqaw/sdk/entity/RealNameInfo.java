// Stand-in for the mqaw channel SDK (not served here): the user's real-name state.
package com.mqaw.sdk.entity;

public class RealNameInfo {
	public String userId;
	public boolean resumeGame;
	public boolean realName;
	public int age;
}
