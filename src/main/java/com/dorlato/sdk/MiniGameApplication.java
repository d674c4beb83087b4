/*
 * Application subclass of MqawSdkApplication that logs around the superclass onCreate, and in
 * attachBaseContext installs MultiDex once the base context is attached, so classes in secondary
 * dex files can load.
 */
package com.dorlato.sdk;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.mqaw.sdk.application.MqawSdkApplication;

public class MiniGameApplication extends MqawSdkApplication{
    @Override
    public void onCreate() {
        Log.e("MiniGameApplication", "onCreate");
        super.onCreate();
        Log.i("jiguang", " Application sssssssssssss  JCoreInterface   us");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
