/*
 * Application subclass whose onCreate only runs the platform default.
 */
package com.talvetra.gamesdk;

import android.app.Application;

/**
 * 
 * 1、继承自Application类， 该类比较简单，生命周期会在Android启动的时候，会先初始化这个类。
 */
public class GameSdkApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
