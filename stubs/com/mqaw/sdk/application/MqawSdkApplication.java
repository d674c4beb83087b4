// Stand-in for the mqaw channel SDK's Application (not served here): a plain Application.
package com.mqaw.sdk.application;

import android.app.Application;

public class MqawSdkApplication extends Application {
}
