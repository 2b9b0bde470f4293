/*
 * Copies bundled assets to the cache at process start, then starts the Gizwits Wi-Fi SDK with an
 * app ID and full logging.
 */
package com.velrotro.airmate.ui;

import android.app.Application;

import com.velrotro.airmate.drive.util.gizwits.AssetsUtils;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.io.IOException;

public class WApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A failed asset copy is only printed, and the SDK still starts.
		try {
			AssetsUtils.copyAllAssetsToCacheFolder(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		XPGWifiSDK.sharedInstance().startWithAppID(getApplicationContext(), "YOUR_APP_ID");
		XPGWifiSDK.sharedInstance().setLogLevel(XPGWifiSDK.XPGWifiLogLevel.XPGWifiLogLevelAll, "GoKitDemo.log",true);
	}

}
