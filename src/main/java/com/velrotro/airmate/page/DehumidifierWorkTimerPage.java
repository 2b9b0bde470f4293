/*
 * Handles one webview event that sends a control command to the dehumidifier. The page's JSON is
 * optionally rewritten, wrapped in a command envelope and sent as an XGizwitsData SEND_MESSAGE
 * request. When the data carries date_minutes as a clock time, that value is replaced by the
 * number of minutes from now until that time before wrapping. A sound is played after the JSON
 * parses, just before the command goes out.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.inter.ISoundDrive;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DehumidifierWorkTimerPage extends AbsMessage implements IPage{

	@Override
	public String getPageBindName() {
		return "dehumidifierWorkTimer";
	}
	private static final String KEY_ACTION = "entity0";
	/**
	 * Builds {"cmd":1,"entity0":jsonparam}, so the page's JSON is nested whole under entity0
	 * rather than merged into the envelope.
	 */
	private String ToGizwitsJson(JSONObject jsonparam) {
		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put(KEY_ACTION, jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend.toString();
	
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "sendMessage";
			}

			@Override
			public String event(String data) {
				try {
					System.out.println(data);
					JSONObject jsonObject = new JSONObject(data);
					// Only date_minutes is converted; all other keys pass through unchanged, and
					// data without that key is sent as given.
					if (jsonObject.has("date_minutes")) {
						String date_minutes = jsonObject.getString("date_minutes");
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						String nowTime = format.format(new Date());
						//修改date_minutes
						date_minutes = getDateMinutes(date_minutes,nowTime);
						jsonObject.put("date_minutes", date_minutes);
							
					}
					ISoundDrive soundDrive = (ISoundDrive)XHandleManager.getDrive(XHandleType.Sound);
					soundDrive.playSound();
					String json = ToGizwitsJson(jsonObject);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, json);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData,
							DehumidifierWorkTimerPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			/**
			 * 计算从当前时间到 HH:mm 目标时间的分钟数（跨零点则顺延一天）
			 */
			private String getDateMinutes(String date_minutes, String nowTime) {
				// Expects text of the form "HH:mm" with integer parts on each side of the colon;
				// anything else throws from the split index or parseInt.
				int hour = Integer.parseInt(date_minutes.split(":")[0]);
				int minutes = Integer.parseInt(date_minutes.split(":")[1]);
				
				int hour_now = Integer.parseInt(nowTime.split(":")[0]);
				int minutes_now = Integer.parseInt(nowTime.split(":")[1]);
				
				int total_minutes = 0;
				// Hours and minutes are subtracted separately and each negative step adds a day,
				// keeping the result in 0..1439. For example, target 08:15 at 22:40 gives
				// (-14+24)*60=600, then 600+15-40=575. Target 10:05 at 10:30 gives 0-25=-25, then
				// -25+1440=1415.
				int sub_hour = hour - hour_now;
				if (sub_hour >= 0) {
					total_minutes = sub_hour * 60;
				}else {
					total_minutes =  (sub_hour + 24) * 60;
				}
				total_minutes += minutes - minutes_now;
				if (total_minutes < 0) {
					total_minutes += 24*60;
				}
				return total_minutes + "";
			}
		});
		return result;
	}

}
