/*
 * Hosts the app's whole UI in one WebView that shows bundled HTML views and routes their actions
 * to native code. onCreate sets up the WebView, attaches the page objects as JavaScript interfaces
 * and registers the drives in XHandleManager. It then loads the start view and passes the stored
 * sound and IS_PINCK settings to PageManager. The WebView client handles every navigation itself:
 * bundled asset views load in place, while tel:, web:, share: and other URLs go to outside apps.
 * While the activity is resumed, a shake on the control view becomes a swing() script call, and an
 * uncaught exception writes a log file, starts the activity again and kills the current process.
 */
package com.velrotro.airmate.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.airmate.drive.gizwits.GizwitsDrive;
import com.velrotro.airmate.drive.http.AsyncHttpDrive;
import com.velrotro.airmate.drive.util.gizwits.ScreenShot;
import com.velrotro.airmate.page.AddDefineChartPage;
import com.velrotro.airmate.page.AddSmartChartPage;
import com.velrotro.airmate.page.AirControlPage;
import com.velrotro.airmate.page.AirRoseBoxPage;
import com.velrotro.airmate.page.AirWorkTimeEditPage;
import com.velrotro.airmate.page.AirWorkTimeListPage;
import com.velrotro.airmate.page.AirWorkTimerPage;
import com.velrotro.airmate.page.ConfigManagerPage;
import com.velrotro.airmate.page.ControlPage;
import com.velrotro.airmate.page.DefineWindEditPage;
import com.velrotro.airmate.page.DefineWindPage;
import com.velrotro.airmate.page.DehumidifierAlarm;
import com.velrotro.airmate.page.DehumidifierControlPage;
import com.velrotro.airmate.page.DehumidifierWorkTimeEditPage;
import com.velrotro.airmate.page.DehumidifierWorkTimeListPage;
import com.velrotro.airmate.page.DehumidifierWorkTimerPage;
import com.velrotro.airmate.page.DeviceListPage;
import com.velrotro.airmate.page.DeviceManagerPage;
import com.velrotro.airmate.page.DevicePage;
import com.velrotro.airmate.page.EmailRegisterPage;
import com.velrotro.airmate.page.EmailSetPwdPage;
import com.velrotro.airmate.page.HeaterControlPage;
import com.velrotro.airmate.page.HeaterWorkTimeEditPage;
import com.velrotro.airmate.page.HeaterWorkTimeListPage;
import com.velrotro.airmate.page.HeaterWorkTimerPage;
import com.velrotro.airmate.page.HumidifierAlarm;
import com.velrotro.airmate.page.HumidifierControl;
import com.velrotro.airmate.page.HumidifierWorkTimeEditPage;
import com.velrotro.airmate.page.HumidifierWorkTimeListPage;
import com.velrotro.airmate.page.HumidifierWorkTimerPage;
import com.velrotro.airmate.page.InputPwdPage;
import com.velrotro.airmate.page.LoginPage;
import com.velrotro.airmate.page.ManualConfigurationPage;
import com.velrotro.airmate.page.PhoneRegisterPage;
import com.velrotro.airmate.page.PhoneSetPwdPage;
import com.velrotro.airmate.page.PlugManagerPage;
import com.velrotro.airmate.page.PowerConsumptionPage;
import com.velrotro.airmate.page.SearchDevicePage;
import com.velrotro.airmate.page.SmartWindEditPage;
import com.velrotro.airmate.page.SmartWindPage;
import com.velrotro.airmate.page.StartSetDevicePage;
import com.velrotro.airmate.page.UserManagerPage;
import com.velrotro.airmate.page.WorkTimeEditPage;
import com.velrotro.airmate.page.WorkTimeListPage;
import com.velrotro.airmate.page.WorkTimePage;
import com.velrotro.spocket.drive.BrowserDrive;
import com.velrotro.spocket.drive.ConfigFileDrive;
import com.velrotro.spocket.drive.DBDrive;
import com.velrotro.spocket.drive.PageDataDrive;
import com.velrotro.spocket.drive.SoundDrive;
import com.velrotro.spocket.drive.inter.IConfigFileDrive;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;
import com.velrotro.spocket.webview.GlobalPageUtil;
import com.velrotro.spocket.webview.PageManager;
import com.velrotro.spocket.webview.WebViewPlus;
import com.velrotro.spocket.webview.WebviewManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns the app's single WebView; the fields below hold the shake-detection state
 * shared by the sensor listener, the handler and the reset timer.
 */
public class MainActivity extends Activity {
	private WebView webview;
	private SensorManager sensorManager;
	/**
	 * Message code the sensor listener posts to handler when a shake passes the threshold.
	 */
	private static final int SENSOR_SHAKE = 10;
	private Vibrator vibrator;
	/**
	 * 0 while shakes are accepted and 1 from a detected shake until the timer sets it back to 0;
	 * it is written both from the sensor callback and from the timer thread.
	 */
	int shakeLock = 0;
	/**
	 * Created while the activity is constructed, so messages run on that thread's looper, the main
	 * thread, where WebView calls must be made.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case SENSOR_SHAKE:
				try {
					webview.loadUrl("javascript:swing()");
					// A daemon timer does not keep the process alive. It clears shakeLock 2000
					// ms after swing() is called, which ends the ignore window.
					Timer timer = new Timer(true);
					timer.schedule(new TimerTask() {
						public void run() {
							shakeLock = 0;
						}
					}, 2000);
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so shakes are seen only while the
	 * activity is in the foreground.
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent sensorEvent) {
			// Shake is handled only while the current page URL contains "control.html".
			// shakeLock is 1 from a detected shake until the timer resets it, so one shake
			// fires swing() once instead of on every sensor event.
			if (shakeLock != 1 && webview != null
					&& webview.getUrl() != null
					&& webview.getUrl().contains("control.html")) {

				// 手机摇一摇
				IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager
						.getDrive(XHandleType.ConfigFile);
				// Shake is enabled by any stored IS_SHAKE value other than empty or "0".
				String isShake = configFileDrive.read("IS_SHAKE");
				if (!isShake.equals("") && !isShake.equals("0")) {
					float[] values = sensorEvent.values;
					float x = values[0];
					float y = values[1];
					float z = values[2];
					// Accelerometer values are in m/s² and include gravity, so a phone lying still
					// reads about 9.8 on one axis, below 15; a jerk giving x = 17 crosses the
					// threshold and counts as a shake.
					int shakeThreshold = 15;
					if (Math.abs(x) > shakeThreshold || Math.abs(y) > shakeThreshold
							|| Math.abs(z) > shakeThreshold) {
						// Set before posting, so further sensor events in the same burst are
						// dropped until the timer clears it.
						shakeLock = 1;
						// A 200 ms vibration gives feedback here; the script call itself is posted
						// to the handler rather than made in the sensor callback.
						vibrator.vibrate(200);
						Message msg = new Message();
						msg.what = SENSOR_SHAKE;
						handler.sendMessage(msg);
					}
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int i) {

		}
	};

	/**
	 * 异常处理
	 */
	Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		// Logs the trace, launches a fresh MainActivity and then kills this process, so the app
		// comes back on the start view that onCreate loads.
		public void uncaughtException(Thread thread, Throwable excep) {
			writeErrorLog(excep);

			// 重启程序
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			// The new activity is started in a new task before exit() ends the current process.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			exit();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The WebView comes from WebviewManager, which the page registrations and the Webview
		// drive below also use.
		webview =  WebviewManager.getWebView(getApplicationContext());
		WebSettings settings = webview.getSettings();
		// DOM storage lets the HTML views keep data in the browser's local and session storage.
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);  //支持缩放
		// 自定义alert对话框
		final Activity activity = this;
		webview.setWebChromeClient(new WebChromeClient() {
			// Replaces the default script alert with a native dialog; returning true tells the
			// WebView the alert is handled, and the script stays blocked until result.confirm()
			// runs from the OK button.
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				LinearLayout layout = new LinearLayout(MainActivity.this);
				TextView tv = new TextView(MainActivity.this);
				tv.setText(message);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setGravity(Gravity.CENTER);
				// setHeight and the setPadding below take pixels, not dp.
				tv.setHeight(120);
				layout.addView(tv, new LinearLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
				layout.setGravity(Gravity.CENTER);
				layout.setPadding(0, 20, 0, 0);
				 
				TextView title = new TextView(MainActivity.this);
				title.setText("艾home");
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				title.setGravity(Gravity.CENTER);
				
				// The dialog is not cancelable, so OK is the only way out, and it always confirms
				// the result.
				new AlertDialog.Builder(activity).setCustomTitle(title).setView(layout)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}
		});
		
		// 处理拨号、外部链接和分享
		webview.setWebViewClient(new WebViewClient() {
			// 页面开始加载时绑定该页面的Page，回退时也是如此
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				((WebViewPlus) view).loadJsInterface(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("web:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url.replace("web:", "")));
					startActivity(intent);
				} else if (url.startsWith("share:")) {
					Intent intent = new Intent();
					// Relative path for the screenshot, made unique by the current time in
					// milliseconds; the same path is used to save the picture and to build the
					// attached Uri.
					String path = "sdcard/"+System.currentTimeMillis()+".png";
					ComponentName comp = null;
					switch (Integer.valueOf(url.replace("share:", ""))) {
					case 1:
						comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
						break;
					case 2:
						comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
						break;
					case 3:
						comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
						break;
					case 4:
						comp = new ComponentName("com.sina.weibo","com.sina.weibo.EditActivity");
						break;
					}
					intent.setComponent(comp);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("image/*");
					
					//不存在应用,就不截图提醒用户
					if(!hasApplication(intent)){
						Toast.makeText(activity, "你没有安装此软件...", Toast.LENGTH_SHORT).show();
						return true;
					}
					
					// The screenshot is taken only after a handling app is known to exist, and it
					// is saved to path before the intent refers to it.
					Bitmap bitmap = ScreenShot.takeScreenShot(MainActivity.this);
					ScreenShot.savePic(bitmap, path);
					
					intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(path)));
					startActivity(intent);
				} else if (isAppPage(url)) {
					webview.loadUrl(url);
				} else {
					// Any other URL is handed to an outside app, and nothing happens when no
					// activity resolves it.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					if (hasApplication(intent)) {
						startActivity(intent);
					}
				}
				return true;
			}
		});
		// 获取虚拟按键 高度
		PageManager.set("virtualHeight", isVirtualKeyShow(this) == true? String.valueOf(getNavigationBarHeight(this)) : "0");



		// ----------------------注册Page开始------------------------------------//
		WebviewManager.addJavascriptInterface(new LoginPage());
		// Each page object is added through WebviewManager before setContentView and before the
		// start view loads, so the views can call into them from their first script.
		WebviewManager.addJavascriptInterface(new PhoneRegisterPage());
		WebviewManager.addJavascriptInterface(new EmailRegisterPage());
		WebviewManager.addJavascriptInterface(new PhoneSetPwdPage());
		WebviewManager.addJavascriptInterface(new EmailSetPwdPage());
		WebviewManager.addJavascriptInterface(new ControlPage());
		WebviewManager.addJavascriptInterface(new SearchDevicePage());
		WebviewManager.addJavascriptInterface(new DeviceListPage());
		WebviewManager.addJavascriptInterface(new ManualConfigurationPage());
		WebviewManager.addJavascriptInterface(new InputPwdPage());
		WebviewManager.addJavascriptInterface(new StartSetDevicePage());
		WebviewManager.addJavascriptInterface(new DefineWindPage());
		WebviewManager.addJavascriptInterface(new AddDefineChartPage());
		WebviewManager.addJavascriptInterface(new WorkTimePage());
		WebviewManager.addJavascriptInterface(new SmartWindPage());
		WebviewManager.addJavascriptInterface(new AddSmartChartPage());
		WebviewManager.addJavascriptInterface(new WorkTimeListPage());
		WebviewManager.addJavascriptInterface(new WorkTimeEditPage());
		WebviewManager.addJavascriptInterface(new DefineWindEditPage());
		WebviewManager.addJavascriptInterface(new SmartWindEditPage());
		WebviewManager.addJavascriptInterface(new DeviceManagerPage());
		WebviewManager.addJavascriptInterface(new DevicePage());
		WebviewManager.addJavascriptInterface(new UserManagerPage());
		WebviewManager.addJavascriptInterface(new PlugManagerPage());
		WebviewManager.addJavascriptInterface(new PowerConsumptionPage());
		WebviewManager.addJavascriptInterface(new ConfigManagerPage());
		WebviewManager.addJavascriptInterface(new AirControlPage());
		WebviewManager.addJavascriptInterface(new HumidifierControl());
		WebviewManager.addJavascriptInterface(new AirWorkTimerPage());
		WebviewManager.addJavascriptInterface(new AirWorkTimeListPage());
		WebviewManager.addJavascriptInterface(new AirWorkTimeEditPage());
		WebviewManager.addJavascriptInterface(new AirRoseBoxPage());
		WebviewManager.addJavascriptInterface(new HeaterControlPage());
		WebviewManager.addJavascriptInterface(new HeaterWorkTimerPage());
		WebviewManager.addJavascriptInterface(new HeaterWorkTimeListPage());
		WebviewManager.addJavascriptInterface(new HeaterWorkTimeEditPage());
		WebviewManager.addJavascriptInterface(new HumidifierWorkTimeListPage());
		WebviewManager.addJavascriptInterface(new HumidifierWorkTimeEditPage());
		WebviewManager.addJavascriptInterface(new HumidifierWorkTimerPage());
		WebviewManager.addJavascriptInterface(new HumidifierAlarm());
		WebviewManager.addJavascriptInterface(new DehumidifierControlPage());
		WebviewManager.addJavascriptInterface(new DehumidifierWorkTimeListPage());
		WebviewManager.addJavascriptInterface(new DehumidifierWorkTimeEditPage());
		WebviewManager.addJavascriptInterface(new DehumidifierWorkTimerPage());
		WebviewManager.addJavascriptInterface(new DehumidifierAlarm());


		setContentView(webview);

		// ----------------------注册Page结束------------------------------------------//

		// ----------------------注册XHandle开始------------------------------------------//
		try {
			/**
			 * 注册数据库及数据表：createTable(表名, 字段数组, 主键)，getDBVersion()返回数据库版本
			 */
			XHandleManager.register(XHandleType.DB, new DBDrive(this,
					new DBDrive.DBListener() {
						@Override
						public void initTable(DBDrive db) {
							// Four tables, each with id as primary key; definewind and smartwind
							// use the same columns.
							db.createTable("definewind", new String[] { "id",
									"name", "ext_data", "mac", "did" }, "id");
							db.createTable("smartwind", new String[] { "id",
									"name", "ext_data", "mac", "did" }, "id");
							db.createTable("plug",
									new String[] { "id", "productKey" }, "id");
							db.createTable("wifi", new String[] { "id",
									"wifiName", "password" }, "id");
						}

						@Override
						public int getDBVersion() {
							return 4;
						}

					}));

			// Sound names given to the sound drive; "click" is also the sound chosen below when
			// voice is off.
			XHandleManager.register(XHandleType.Sound, new SoundDrive(this,
					new String[] { "clicksound", "click", "snd129",
							"study_voice" }));
			XHandleManager.register(XHandleType.ConfigFile,
					new ConfigFileDrive(this));
			XHandleManager.register(XHandleType.HTTP, new AsyncHttpDrive());
			XHandleManager.register(XHandleType.Gizwits,
					new GizwitsDrive(this));
			XHandleManager.register(XHandleType.Browser, new BrowserDrive(this));
			XHandleManager.register(XHandleType.PageData, new PageDataDrive());
			// All drives are registered before the start view loads, and the ConfigFile and Sound
			// drives must be registered before they are fetched just below.
			XHandleManager.register(XHandleType.Webview,
					WebviewManager.getInstance());

			// 加载html
			webview.loadUrl("file:///android_asset/views/startPage.html");

			// An exception anywhere in this try block is only printed and the rest of the block is
			// skipped, while the sensor, crash-handler and picker setup after it still runs.
			ConfigFileDrive configFileDrive = (ConfigFileDrive) XHandleManager
					.getDrive(XHandleType.ConfigFile);
			String isVoice = configFileDrive.read("IS_VOICE");
			SoundDrive soundDrive = (SoundDrive) XHandleManager
					.getDrive(XHandleType.Sound);
			// 读取设置的声音开启了吗
			if (isVoice.equals("1")) {
				// With IS_VOICE "1" the drive is switched on and a non-empty KEY_VOICE_NAME picks
				// the sound; an empty name keeps the drive's current sound and sets no sound in
				// PageManager.
				soundDrive.setIsOpen(true);
				String soundName = configFileDrive.read("KEY_VOICE_NAME");
				if (soundName != null && !soundName.equals("")) {
					PageManager.set("sound", soundName);
					soundDrive.setSound(soundName);
				}
			} else {
				// Any other IS_VOICE value sets the click sound without calling setIsOpen.
				PageManager.set("sound", "click");
				soundDrive.setSound("click");
			}
			// IS_PINCK reaches PageManager as exactly "1" or "0"; any stored value other than "1"
			// becomes "0".
			if (configFileDrive.read("IS_PINCK").equals("1")) {
				PageManager.set("IS_PINCK", "1");
			} else {
				PageManager.set("IS_PINCK", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 手机摇一摇
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);// 获得传感器服务
		// Only the services are fetched here; the listener is registered in onResume.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);// 获取震动服务

		// 异常捕获
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		// 注册弹性时间对话框
		GlobalPageUtil.registerActivity("TimingPicker", new Intent(this,
				TimingPickerActivity.class));
		// Maps the names TimingPicker and TimePicker to their picker activities in GlobalPageUtil.
		GlobalPageUtil.registerActivity("TimePicker", new Intent(this,
				TimePickerActivity.class));
	}

	/**
	 * 写异常日志
	 * 
	 * @param ex
	 */
	protected void writeErrorLog(Throwable ex) {
		// stackTrace stays null if capturing the stack trace fails. In that case the log line shows
		// "null".
		String stackTrace = null;
		// The trace is printed into memory so it can go both to logcat and to a file.
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		try {
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
			ex.printStackTrace(ps);
			stackTrace = new String(baos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even when printing failed; errors while closing are only
			// printed.
			try {
				if (ps != null) {
					ps.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("example", "崩溃信息\n" + stackTrace);

		// Relative path, resolved against the process working directory; mkdirs also creates
		// missing parent folders.
		File file = new File("sdcard/logs/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// One file per crash, named log plus the millisecond timestamp plus .txt, opened in append
		// mode.
		File errorFile = new File(file, "log" + System.currentTimeMillis()
				+ ".txt");
		try {
			FileOutputStream fos = new FileOutputStream(errorFile, true);
			fos.write(stackTrace.getBytes());
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * finish() runs first so the activity is closed before killProcess ends the process.
	 */
	public void exit() {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onPause() {
		super.onPause();
		// sensorManager is null until onCreate has fetched the service.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	public void onResume() {
		super.onResume();

		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		// Calls the page's onResume() script on every resume, including the first one after
		// onCreate.
		webview.loadUrl("javascript:onResume()");
	}

	protected void onRestart() {
		super.onRestart();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onBackPressed() {
		String curUrl = webview.getUrl();
		// Before the first view has loaded there is no URL; back then goes to the view.
		if (curUrl == null) {
			curUrl = "";
		}
		// On the login and device list views, back asks before exiting; OK kills the process at
		// once and Cancel only closes the dialog.
		if (curUrl.contains("login.html")
				|| curUrl.contains("deviceList.html")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确定退出吗?");
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 结束应用
							android.os.Process.killProcess(android.os.Process
									.myPid()); // 结束应用进程
						}
					});

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
		} else {
			if (curUrl.contains("userManager.html")) {
				String value = PageManager.get("isModifyPwd");
				// When isModifyPwd holds "isModifyPwd", back reloads the user manager page instead
				// of going back in history; unset, back goes to the view.
				if ("isModifyPwd".equals(value)) {
					// 重新加载用户管理页面
					webview.loadUrl("file:///android_asset/views/userManager.html");
				} else {
					WebviewManager.onBackPressed();
				}
			} else {
				WebviewManager.onBackPressed();
			}
		}
	}
	
	private static boolean isAppPage(String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}

	public  boolean hasApplication(Intent intent) {  
		PackageManager packageManager = getPackageManager();  
	    // Flags 0; the result is true when at least one activity can handle the intent, which
	    // decides whether share and external links are started.
	    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,0);  
	    return !activities.isEmpty();  
	}
	
	/**
	 * 判断当前手机是否有虚拟按键<br/>
	 */
	public static boolean isVirtualKeyShow(Activity context) {
		// Needs API 14 or higher and the system bool config_showNavigationBar; when the API check
		// fails or the resource is not found (id 0), the result is false.
		boolean hasNavigationBar = false;
		
		// 具有导航条必须满足的条件，Android 4.0以上的版本，并且资源文件中有该资源
		if (isHighThanOrEqual4point0()) {
			Resources rs = context.getResources();
			int id = rs.getIdentifier("config_showNavigationBar", "bool",
					"android");
			if (id > 0) {
				hasNavigationBar = rs.getBoolean(id);
			}
		}

		return hasNavigationBar; 
	}
	
	/**
	 * 判断当前系统是否等于或者高于Android4.0<br/>
	 * 
	 * @return 当前系统是否等于或者高于Android4.0
	 */
	public static boolean isHighThanOrEqual4point0() {
		return getAPIVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * 取得当前系统API的版本号<br/>
	 * 例如： OS版本是Android 2.3.3,此处会返回10;OS版本是 2.2.x,此处会返回8<br/>
	 * 
	 * @return 当前系统API的版本号
	 */
	public static int getAPIVersion() {
		int currentapiVersion = 0;
		try {
			// Build.VERSION.SDK holds the API level as a string; a value that is not a number
			// gives 0, which makes isHighThanOrEqual4point0 false.
			currentapiVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			currentapiVersion = 0;
		}
		return currentapiVersion;
	}
	
	/**
	 * 获取屏幕虚拟按键的高度<br/>
	 */
	public static int getNavigationBarHeight(Activity context){
		int navigationBarHeight = 0;
		Resources rs = context.getResources();
		 // Looks up the system dimension navigation_bar_height and returns its size in pixels, or
		 // 0 when the resource is missing; onCreate stores it as virtualHeight when a bar is
		 // shown.
		 int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		 if(id > 0){
			 navigationBarHeight = rs.getDimensionPixelSize(id);
		 }
		 return navigationBarHeight;
	}
	
	/**
	 * 获取屏幕虚拟按键的高度<br/>
	 * 横屏时<br/>
	 */
	public static int getNavigationBarHeightLandscape(Activity context){
		  int navigationBarHeightLandscape = 0;
		  Resources rs = context.getResources();
		  // Same lookup using navigation_bar_height_landscape for landscape orientation; returns 0
		  // when the resource is missing.
		  int id = rs.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
		  if(id > 0){
			  navigationBarHeightLandscape = rs.getDimensionPixelSize(id); 
		  }
		  return navigationBarHeightLandscape;
	}
	
}
