/*
 * Lets the user pick an hour and minute for a device's timed switch-on or switch-off, exchanging
 * values with other pages through PageManager's string key store. onCreate first fills the hour
 * and minute pickers, then finds the views, themes them by the stored product key, and preselects
 * the stored time for the open or close slot chosen by preType. Picker selections update the hour
 * and minute fields and set ischange. Saving writes them back under the matching keys, adds
 * change=1 if anything was picked, and finishes.
 */
package com.velrotro.airmate.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.airmate.config.Configs;
import com.velrotro.airmate.view.PickerView;
import com.velrotro.spocket.webview.PageManager;

import java.util.ArrayList;
import java.util.List;

public class TimePickerActivity extends Activity implements View.OnClickListener {
	TextView tvBaseBack, tvBaseTitle, tvBaseRight, tv_divider, tv_hour,
			tv_minute;
	Button bt_confirm;
	LinearLayout ll_bottom;
	RelativeLayout rl_top;
	PickerView pv_hour, pv_minute;

	/**
	 * Zero-padded two-digit strings such as "07". They are seeded from PageManager in
	 * initNotFanDeviceView, replaced by picker selections, and written back on save.
	 */
	String hour;
	String minute;
	/**
	 * Set only by either picker's select callback; only then does save write change=1, otherwise
	 * that key is left as it was.
	 */
	boolean ischange;

	// 0 代表关闭，1代表打开
	String preType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timepicker);
		// Must run before initView, because initNotFanDeviceView calls setSelected on pv_hour and
		// pv_minute, which are only assigned and given data here.
		initTimerPicker();

		initView();
		// Runs after initView so the three clickable views have already been found.
		initListener();
	}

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

		// The else branch below covers every product key that matches none of the four device
		// constants, giving it the fan theme.
		String pk = PageManager.get("productKey");
		log("当前设备pk:" + pk);
		// 不同设备不同界面，但是定时只用一套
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
		} else {
			initFanView();
			// 风扇定时不用额外写代码
			initNotFanDeviceView();
		}
		// Sets the same save label for every device theme.
		bt_confirm.setText(getString(R.string.save));
	}

	// 设置标题并读取当前定时时间
	private void initNotFanDeviceView() {
		// "1" selects the open slot and its keys; any other value selects the close slot.
		preType = PageManager.get("preType");
		if (preType.equals("1")) {
			tvBaseTitle.setText(R.string.openTime);
			hour = PageManager.get("pickerHoursOpen");
			minute = PageManager.get("pickerMinutesOpen");
		} else {
			tvBaseTitle.setText(R.string.closeTime);
			hour = PageManager.get("pickerHoursClose");
			minute = PageManager.get("pickerMinutesClose");
		}

		// Pads a one-digit stored value, for example "7" becomes "07", so it matches an entry in
		// the picker lists built in initTimerPicker.
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		if (minute.length() == 1) {
			minute = "0" + minute;
		}

		pv_hour.setSelected(hour);
		pv_minute.setSelected(minute);
	}

	private void initAirView() {
		// One green tint is shared by the title, pickers, labels, button text and bottom bar.
		int color = getResources().getColor(R.color.airGreen);
		tvBaseTitle.setTextColor(color);

		Drawable drawableRight = getResources().getDrawable(
				R.drawable.air_confirm_selector);
		// setCompoundDrawables draws nothing without bounds, so each drawable is first sized to
		// its intrinsic dimensions.
		drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(),
				drawableRight.getIntrinsicHeight());
		tvBaseRight.setCompoundDrawables(null, null, drawableRight, null);

		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.air_return_selector);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
				drawableLeft.getIntrinsicHeight());
		tvBaseBack.setCompoundDrawables(drawableLeft, null, null, null);

		pv_hour.setTextColor(color);
		pv_minute.setTextColor(color);
		rl_top.setBackgroundResource(R.drawable.airbg);
		ll_bottom.setBackgroundColor(color);
		bt_confirm.setTextColor(color);
		bt_confirm.setBackgroundResource(R.drawable.btn_white_selector);

		tv_divider.setTextColor(color);
		tv_hour.setTextColor(color);
		tv_minute.setTextColor(color);
	}

	private void initHeaterView() {
		int color = getResources().getColor(R.color.heaterOrange);
		// The bottom bar gets its own color, and the pickers and labels keep their layout colors
		// because nothing here sets them.
		int bottomColor = getResources().getColor(R.color.heaterOrangeBottom);
		tvBaseTitle.setTextColor(color);

		Drawable drawableRight = getResources().getDrawable(
				R.drawable.heater_confirm_selector);
		drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(),
				drawableRight.getIntrinsicHeight());
		tvBaseRight.setCompoundDrawables(null, null, drawableRight, null);

		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.heater_return_selector);

		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(),
				drawableLeft.getIntrinsicHeight());
		tvBaseBack.setCompoundDrawables(drawableLeft, null, null, null);

		rl_top.setBackgroundResource(R.drawable.heaterbg);
		ll_bottom.setBackgroundColor(bottomColor);
		bt_confirm.setBackgroundResource(R.drawable.btn_orange_selector);

	}

	private void initHumidifierView() {

	}

	private void initDehumidifierView() {
		int color = getResources().getColor(R.color.dehumidifierBlue);
		rl_top.setBackgroundResource(R.drawable.dehumidifierbg);
		ll_bottom.setBackgroundColor(color);
		bt_confirm.setBackgroundResource(R.drawable.btn_deepblue_selector);
	}

	private void initFanView() {
		int color = getResources().getColor(R.color.fanBlue);
		rl_top.setBackgroundResource(R.drawable.fanbg);
		ll_bottom.setBackgroundColor(color);
		bt_confirm.setBackgroundResource(R.drawable.btn_fanblue_selector);
	}

	@SuppressLint("NewApi")
	private void initTimerPicker() {
		pv_hour = (PickerView) findViewById(R.id.pv_hour);
		pv_minute = (PickerView) findViewById(R.id.pv_minute);

		// 使用软件绘制层
		pv_hour.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		pv_minute.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Hours run from 00 to 23 and minutes from 00 to 59, each padded to two digits like the
		// stored values.
		List<String> data = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(i < 10 ? "0" + i : "" + i);
		}

		for (int i = 0; i < 60; i++) {
			minutes.add(i < 10 ? "0" + i : "" + i);
		}

		pv_hour.setData(data);
		pv_hour.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text) {
				log("选择小时：" + text);
				hour = text;
				ischange = true;
			}
		});

		pv_minute.setData(minutes);
		pv_minute.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text) {
				log("选择分钟：" + text);
				minute = text;
				ischange = true;
			}
		});
		// Starts the minute picker at its first entry, "00"; initNotFanDeviceView later moves it
		// to the stored minute.
		pv_minute.setSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
		case R.id.tvBaseRight:
			// Hour and minute are stored even when unchanged; they are then the padded values
			// loaded at start.
			if (ischange) {
				PageManager.set("change", "1");
			}
			if (preType.equals("1")) {
				PageManager.set("pickerHoursOpen", hour);
				PageManager.set("pickerMinutesOpen", minute);
			} else {
				PageManager.set("pickerHoursClose", hour);
				PageManager.set("pickerMinutesClose", minute);
			}
			finish();
			break;
		// Back closes the screen without writing anything to PageManager.
		case R.id.tvBaseBack:
			finish();
			break;
		}
	}

	/**
	 * All debug output uses the TimerPicker tag.
	 */
	private void log(String s) {
		Log.d("TimerPicker", s);
	}
}
