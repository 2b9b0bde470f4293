/*
 * Backs the web page bound as "airWorkTimer" with one event that sends a timed command to the
 * device through the Gizwits driver. If the page JSON has a date_minutes value in HH:mm form, it
 * is replaced by the number of minutes from now until that clock time. Then a sound plays, and the
 * JSON is wrapped as {cmd:1, entity0:...} and sent as a send-message request.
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

public class AirWorkTimerPage extends AbsMessage implements IPage {
	/**
	 * Key under which the page's command JSON is nested in the outgoing device payload.
	 */
	private static final String KEY_ACTION = "entity0";

	/**
	 * Wraps the command; for example {"date_minutes":"90"} becomes
	 * {"cmd":1,"entity0":{"date_minutes":"90"}}. A JSONException is printed, and whatever has been
	 * put so far is still returned.
	 */
	private String ToGizwitsJson(JSONObject jsonparam){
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
	public String getPageBindName() {
		return "airWorkTimer";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		//定时发送指令
		IEvent event = new IEvent() {
			@Override
			public String getEventBindName() {
				return "sendMessage";
			}

			@Override
			public String event(String data) {
				try {
					System.out.println(data);
					JSONObject jsonObject = new JSONObject(data);
					if(jsonObject.has("date_minutes")){
						String date_minutes = jsonObject.getString("date_minutes");
						// Current local time in 24-hour HH:mm, the same shape the page sends, so
						// both strings can be split on ':'.
						SimpleDateFormat df  =  new SimpleDateFormat( "HH:mm"); 
						String nowTime = df.format(new Date());
						date_minutes = getDateMinutes(date_minutes,nowTime);
						jsonObject.put("date_minutes", date_minutes);
					}
					//播放声音
					ISoundDrive soundDrive = (ISoundDrive)XHandleManager.getDrive(XHandleType.Sound);
					// The sound plays for every command, whether or not it carries a time.
					soundDrive.playSound();
					String json = ToGizwitsJson(jsonObject);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, json);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, AirWorkTimerPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			//从当前时间到目标时间的分钟数
			private String getDateMinutes(String date_minutes , String nowTime){
				//hh:mm
				int hour = Integer.parseInt(date_minutes.split(":")[0]);
				// Takes the whole-hour difference first, then adds the minute difference. Example:
				// target 08:10 at 22:30 gives sub_hour -14, which becomes 10, so 600 minutes,
				// minus 20 gives 580. Target 10:05 at 10:20 gives 0 plus -15, which is negative
				// and becomes 1425. Equal times give 0.
				int minutes = Integer.parseInt(date_minutes.split(":")[1]);
				int hour_now = Integer.parseInt(nowTime.split(":")[0]);
				int minutes_now = Integer.parseInt(nowTime.split(":")[1]);
				
				int sub_hour = hour - hour_now;
				int minutes_total = 0;
				if(sub_hour >= 0){
					minutes_total = sub_hour * 60;
				}else{//目标时间在次日
					minutes_total = (sub_hour + 24) * 60;
				}
				
				minutes_total += (minutes - minutes_now);
				if(minutes_total < 0){
					// Wraps cases where the target minute is earlier within the same hour, keeping
					// valid inputs in the range 0 to 1439.
					minutes_total += (24 * 60);
				}
				return minutes_total + "";
			}
		};
		result.add(event);
		return result;
	}
	
	
}
