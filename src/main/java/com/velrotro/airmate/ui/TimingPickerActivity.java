/*
 * Lets the user pick an hour and minute for a scheduled switch-on or switch-off of the current
 * connected device, then either sends that schedule as minutes from now or clears it. onCreate
 * registers a device listener whose disconnect callbacks post to the handler, which shows a toast
 * and closes the screen. It builds the pickers before initView, and the productKey from
 * PageManager picks the theme and the PageManager keys that hold the existing schedule. The hour,
 * minute, isPre and preType fields are set there and by the picker callbacks, then read by save
 * and delete, which write a cmd-1 JSON to the device and mirror it into the cached
 * "deviceAndStatus" JSON.
 */
package com.velrotro.airmate.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotro.airmate.config.Configs;
import com.velrotro.airmate.drive.gizwits.GizwitsDrive;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.view.PickerView;
import com.velrotro.spocket.webview.PageManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingPickerActivity extends Activity implements View.OnClickListener {
	TextView tvBaseBack, tvBaseTitle, tvBaseRight;
	RelativeLayout rl_top;
	LinearLayout ll_bottom;
	PickerView pv_hour;
	PickerView pv_minute;
	TextView tv_hour, tv_minute;
	Button bt_confirm;
	TextView tv_divider;
	String pk;
	String isPre;
	String preType;
	String hour;
	String minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timepicker);
		// Both disconnect callbacks go through the handler, so the toast and finish run on the
		// thread that created the handler rather than the SDK's callback thread.
		GizwitsDrive.currDevice.setListener(new XPGWifiDeviceListener() {

			@Override
			public void didDisconnected(XPGWifiDevice device, int result) {
				handler.sendEmptyMessage(1000);
			}
			@Override
			public void didDisconnected(XPGWifiDevice device) {
				handler.sendEmptyMessage(1000);
				
			}
			@Override
			public void didReceiveData(XPGWifiDevice device,ConcurrentHashMap<String, Object> dataMap, int result) {
				super.didReceiveData(device, dataMap, result);
				// Received data is only logged; it does not change the selected time.
				if (dataMap.get("data") != null) {
					String data = (String) dataMap.get("data");
					log(data);
				}
			}
		});
		// Order matters: initView's per-device branches call methods on pv_hour and pv_minute, so
		// the pickers must exist first, and initListener needs the views that initView finds.
		initTimerPicker();
		initView();
		initListener();
	}

	
	/**
	 * Every message is treated as a disconnect, whatever its what value; only 1000 is sent here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(TimingPickerActivity.this, "设备已经断开,请先连接", Toast.LENGTH_SHORT).show();
			finish();
		};
	};
	
	private void initListener() {
		tvBaseBack.setOnClickListener(this);
		tvBaseRight.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);

	}

	private void initView() {
		tvBaseBack = (TextView) findViewById(R.id.tvBaseBack);
		tvBaseTitle = (TextView) findViewById(R.id.tvBaseTitle);
		tvBaseRight = (TextView) findViewById(R.id.tvBaseRight);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_divider = (TextView) findViewById(R.id.tv_divider);
		pk = PageManager.get("productKey");
		log("当前设备pk:" + pk);
		// Any productKey that matches none of the four constants is handled as a fan. The
		// humidifier branch applies no styling because initHumidifierView is empty.
		if (pk.equals(Configs.AIR_DEVICE_PK)) {
			initAirView();
			initNotFanDeviceView();
		} else if (pk.equals(Configs.HUMIDIFIER_DEVICE_PK)) {
			initHumidifierView();
			initNotFanDeviceView();
		} else if (pk.equals(Configs.DEHUMIDIFIER_DEVICE_PK)) {
			initDehumidifierView();
			initNotFanDeviceView();
		} else if (pk.equals(Configs.HEATER_DEVICE_PK)) {
			initHeaterView();
			initNotFanDeviceView();
		} else {// 风扇
			initFanView();
			initFanDeviceView();
		}

	}

	/**
	 * preType "2" gives the close title and any other value the open title. With no schedule, the
	 * default is 30 minutes from now; Calendar rolls the day over, so 23:50 becomes 00:20.
	 */
	private void initNotFanDeviceView() {
		isPre = PageManager.get("isPre"); // 是否存在预约
		preType = PageManager.get("preType"); // 预约类型
		if (preType.equals("2")) {
			tvBaseTitle.setText(R.string.timingClose);
		} else {
			tvBaseTitle.setText(R.string.timingOpne);
		}

		if (isPre.equals("1")) { // 存在预约
			hour = PageManager.get("airHours");
			minute = PageManager.get("airMinutes");
			bt_confirm.setText(R.string.deleteTiming);
			log("存在预约了------------------" + hour + ":" + minute);
		} else {// 不存在预约
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, 30);
			hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
			minute = calendar.get(Calendar.MINUTE) + "";
			log("不存在预约了------------------" + hour + ":" + minute);
		}
		// Padding makes the values match the picker labels "00".."59"; for example, "7" becomes
		// "07".
		if (hour.length() == 1)
			hour = "0" + hour;
		if (minute.length() == 1)
			minute = "0" + minute;
		log("时间格式：" + hour + ":" + minute);
		pv_hour.setSelected(hour);
		pv_minute.setSelected(minute);
	}

	/**
	 * Fan devices store their schedule under different keys. dateMinutes is split on ":" into hour
	 * and minute, and the padding below then turns "8:5" into "08" and "05".
	 */
	private void initFanDeviceView() {
		isPre = PageManager.get("dateStatus"); // 是否存在预约
		preType = PageManager.get("dateType"); // 预约类型
		String dateMinutes = PageManager.get("dateMinutes");
		
		log("isPre:" + isPre + " preType:" + preType + " time:" + dateMinutes);

		// An empty status or "0" means no schedule, and any other status, such as "1" or "2",
		// becomes "1", so bt_confirm acts as delete.
		if (isPre.equals("") || isPre.equals("0"))
			isPre = "0";
		else
			isPre = "1"; // 代表状态为1和2的时候宣布都显示删除
		if (preType.equals("2")) {
			tvBaseTitle.setText(R.string.timingClose);
		} else {
			tvBaseTitle.setText(R.string.timingOpne);
		}

		if (isPre.equals("1")) { // 存在预约
			String [] times=dateMinutes.split(":");
			hour = times[0];
			minute = times[1];
			if (hour.length() == 1)
				hour = "0" + hour;
			bt_confirm.setText(R.string.deleteTiming);
			log("存在预约了------------------" + hour + ":" + minute);
		} else {// 不存在预约
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, 30);
			hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
			minute = calendar.get(Calendar.MINUTE) + "";
			log("不存在预约了------------------" + hour + ":" + minute);
		}
		if (hour.length() == 1)
			hour = "0" + hour;
		if (minute.length() == 1)
			minute = "0" + minute;
		log("时间格式：" + hour + ":" + minute);
		pv_hour.setSelected(hour);
		pv_minute.setSelected(minute);
	}

	private void initAirView() {
		// Air devices get the full green theme: title, pickers, labels, divider, button text, and
		// tinted back and confirm icons.
		int greenColor = getResources().getColor(R.color.airGreen);
		tvBaseTitle.setTextColor(greenColor);

		Drawable confirmDraw = getResources().getDrawable(
				R.drawable.air_confirm_selector);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set here to its intrinsic size.
		confirmDraw.setBounds(0, 0, confirmDraw.getIntrinsicWidth(),
				confirmDraw.getIntrinsicHeight());
		tvBaseRight.setCompoundDrawables(null, null, confirmDraw, null);

		Drawable returnDraw = getResources().getDrawable(
				R.drawable.air_return_selector);
		returnDraw.setBounds(0, 0, returnDraw.getIntrinsicWidth(),
				returnDraw.getIntrinsicHeight());
		tvBaseBack.setCompoundDrawables(returnDraw, null, null, null);

		pv_hour.setTextColor(greenColor);
		pv_minute.setTextColor(greenColor);
		rl_top.setBackgroundResource(R.drawable.airbg);
		ll_bottom.setBackgroundColor(greenColor);
		bt_confirm.setTextColor(greenColor);
		bt_confirm.setBackgroundResource(R.drawable.btn_white_selector);
		tv_divider.setTextColor(greenColor);
		tv_hour.setTextColor(greenColor);
		tv_minute.setTextColor(greenColor);
	}

	/**
	 * Heater styling leaves the picker, label and divider text colors at their layout defaults.
	 */
	private void initHeaterView() {
		int orangeColor = getResources().getColor(R.color.heaterOrange);
		int orangeBottomColor = getResources().getColor(
				R.color.heaterOrangeBottom);
		tvBaseTitle.setTextColor(orangeColor);

		Drawable confirmDraw = getResources().getDrawable(
				R.drawable.heater_confirm_selector);
		confirmDraw.setBounds(0, 0, confirmDraw.getIntrinsicWidth(),
				confirmDraw.getIntrinsicHeight());
		tvBaseRight.setCompoundDrawables(null, null, confirmDraw, null);

		Drawable returnDraw = getResources().getDrawable(
				R.drawable.heater_return_selector);
		returnDraw.setBounds(0, 0, returnDraw.getIntrinsicWidth(),
				returnDraw.getIntrinsicHeight());
		tvBaseBack.setCompoundDrawables(returnDraw, null, null, null);

		rl_top.setBackgroundResource(R.drawable.heaterbg);
		ll_bottom.setBackgroundColor(orangeBottomColor);
		bt_confirm.setBackgroundResource(R.drawable.btn_orange_selector);
	}

	private void initHumidifierView() {

	}

	private void initDehumidifierView() {
		int dehumidifierBlueColor = getResources().getColor(
				R.color.dehumidifierBlue);
		rl_top.setBackgroundResource(R.drawable.dehumidifierbg);
		ll_bottom.setBackgroundColor(dehumidifierBlueColor);
		bt_confirm.setBackgroundResource(R.drawable.btn_deepblue_selector);
	}

	private void initFanView() {
		int fanBlueColor = getResources().getColor(R.color.fanBlue);
		rl_top.setBackgroundResource(R.drawable.fanbg);
		ll_bottom.setBackgroundColor(fanBlueColor);
		bt_confirm.setBackgroundResource(R.drawable.btn_fanblue_selector);
	}

	/**
	 * 定时器选择框初始化
	 * 
	 */
	@SuppressLint("NewApi")
	private void initTimerPicker() {
		pv_hour = (PickerView) findViewById(R.id.pv_hour);
		pv_minute = (PickerView) findViewById(R.id.pv_minute);
		pv_hour.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		pv_minute.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		List<String> data = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		// Builds the two-digit labels "00".."23" and "00".."59"; setSelected(String) later matches
		// the padded hour and minute against them.
		for (int i = 0; i < 24; i++) {
			data.add(i < 10 ? "0" + i : "" + i);
		}
		for (int j = 0; j < 60; j++) {
			minutes.add(j < 10 ? "0" + j : "" + j);
		}

		pv_hour.setData(data);
		// The callbacks write straight into the hour and minute fields, so save uses whatever the
		// pickers last reported.
		pv_hour.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text) {
				log("选择小时：" + text);
				hour = text;
			}
		});

		pv_minute.setData(minutes);
		pv_minute.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text) {
				log("选择分钟：" + text);
				minute = text;
			}
		});
		// Only a starting position; initView then selects the computed or stored minute by its
		// text.
		pv_minute.setSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBaseBack:
			finish();
			break;
		// The top-right action always saves, even when a schedule exists, while bt_confirm deletes
		// when isPre is "1".
		case R.id.tvBaseRight:
			save();
			break;
		case R.id.bt_confirm:
			if (isPre.equals("1"))
				delete();
			else
				save();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存预约时间
	 */
	private void save() {
		// On disconnect nothing is written; the screen just closes.
		if (!GizwitsDrive.currDevice.isConnected()) {
			Toast.makeText(this, "设备已经断开,请先连接", Toast.LENGTH_SHORT).show();
			finish();
		} else
			try {
				// date_minutes is the delay from now until the picked time, and date_status reuses
				// preType.
				String dateMinutes = getDateMinutes();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("date_minutes", dateMinutes);
				jsonObject.put("date_status", preType);
				MessageCenter.getInstance(this).cWrite(GizwitsDrive.currDevice,ToGizwitsJson(jsonObject));
				
				// The cached page state is parsed, overwritten and stored back. If this throws,
				// the exception is only printed, the device write above has already gone out, and
				// the screen stays open.
				JSONObject deviceAndStatus=new JSONObject(PageManager.get("deviceAndStatus"));
				deviceAndStatus.put("date_minutes", dateMinutes);
				deviceAndStatus.put("date_status", preType);
				
				// For a heater switch-on schedule, mode and gear are set to 1 in the cache only,
				// not in the command sent.
				if(preType.equals("1")&&pk.equals(Configs.HEATER_DEVICE_PK)){
					deviceAndStatus.put("mode", 1);
					deviceAndStatus.put("gear", 1);
				}
				PageManager.set("deviceAndStatus",deviceAndStatus.toString());
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * 删除预约时间
	 */
	private void delete() {
		if (!GizwitsDrive.currDevice.isConnected()) {
			Toast.makeText(this, "设备已经断开,请先连接", Toast.LENGTH_SHORT).show();
			finish();
		} else
			try {
				JSONObject jsonObject = new JSONObject();
				// Clearing sends zero for both the delay and the status.
				jsonObject.put("date_minutes", 0);
				jsonObject.put("date_status", 0);
				MessageCenter.getInstance(this).cWrite(GizwitsDrive.currDevice,ToGizwitsJson(jsonObject));
				
				JSONObject deviceAndStatus=new JSONObject(PageManager.get("deviceAndStatus"));
				deviceAndStatus.put("date_minutes", 0);
				deviceAndStatus.put("date_status", 0);
				PageManager.set("deviceAndStatus",deviceAndStatus.toString());
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * json封装
	 */
	private JSONObject ToGizwitsJson(JSONObject jsonparam) {
		// The device command takes the form {"cmd":1,"entity0":{...fields}}.
		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put("entity0", jsonparam);// json
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend;
	}

	/**
	 * 获取和当前时间相差分钟
	 */
	private String getDateMinutes() {
		// parseInt accepts the zero-padded picker text, so "08" gives 8.
		int hours = Integer.parseInt(hour);
		int minutes = Integer.parseInt(minute);
		int now_hour;
		int now_minute;
		int minutes_total;

		Calendar calendar = Calendar.getInstance();
		now_hour = calendar.get(Calendar.HOUR_OF_DAY);
		now_minute = calendar.get(Calendar.MINUTE);

		// Example: now 22:40, picked 06:15, so the hour difference is -16. That gives (−16+24)·60
		// = 480 minutes, then +15−40 = 455 minutes, which is 7h35.
		now_hour = hours - now_hour;

		if (now_hour >= 0)// 代表不是跨天了
			minutes_total = now_hour * 60;
		else
			minutes_total = (now_hour + 24) * 60;
		
		minutes_total = minutes_total + minutes - now_minute;

		// This covers a picked time in the same hour but earlier than now. At 10:40 with 10:15
		// picked, the total is −25, which becomes 1440−25 = 1415, tomorrow's 10:15.
		if (minutes_total < 0)
			minutes_total = 60 * 24 + minutes_total;
		
		return minutes_total + "";
	}

	/**
	 * All debug output uses the "TimerPicker" tag.
	 */
	private void log(String msg) {
		Log.d("TimerPicker", msg);
	}
}
