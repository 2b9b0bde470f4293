/*
 * Keeps two per-device alarm flags, fullAlarm and clearAlarm, in the config-file store and reports
 * them to the web page. Config keys are the controlled device's MAC with a suffix appended, so
 * each device has its own flags and dates. Page events either wrap page JSON for a Gizwits send,
 * ask for device status, or read the stored flags back at once. Gizwits replies arrive in
 * receivedMail, which updates the flags from the "alters" object and stamps a date only when a
 * flag first turns on. It then adds the flags, dates and an alarm marker to the reply's entity0
 * object and mails the result to the web view.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.inter.IConfigFileDrive;
import com.velrotro.spocket.drive.inter.IPageDataDrive;
import com.velrotro.spocket.drive.inter.ISoundDrive;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DehumidifierAlarm extends AbsMessage implements IPage{

	/**
	 * Key under which outgoing page data is nested, and under which receivedMail expects the
	 * device's entity object in replies.
	 */
	private static final String KEY_ACTION = "entity0";
	/**
	 * Builds the send envelope; for example {"power":1} becomes {"cmd":1,"entity0":{"power":1}}.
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
	public String getPageBindName() {
		return "dehumidifierWarningMsg";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		
		// The sound plays before the data is parsed, so it plays even when data is not valid JSON;
		// a parse failure is printed and nothing is sent, and null is returned either way.
		result.add(new IEvent() {
			@Override
			public String getEventBindName() {
				return "sendMessage";
			}

			@Override
			public String event(String data) {
				try {
					ISoundDrive soundDrive = (ISoundDrive) XHandleManager.getDrive(XHandleType.Sound);
					soundDrive.playSound();
					
					JSONObject jsonparam = new JSONObject(data);
					String gizwitsJson = ToGizwitsJson(jsonparam);
					
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
					// Passing this event with the page lets the reply mail carry the event back,
					// which sendMessageToWebView uses to address its answer.
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierAlarm.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
		});
		// Forwards the page string unparsed as a status request; the answer is handled in
		// receivedMail like any other Gizwits reply.
		result.add(new IEvent() {
			@Override
			public String getEventBindName() {
				return "deviceStatus";
			}
			
			@Override
			public String event(String data) {
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierAlarm.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		
		// Unlike the other events, this one answers directly through its return value, built only
		// from what the config store holds for the current device.
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "getAlarmMsg";
			}
			
			@Override
			public String event(String data) {
				IPageDataDrive dataDrive = (IPageDataDrive) XHandleManager.getDrive(XHandleType.PageData);
				// The MAC of the device being controlled, taken from shared page data; it prefixes
				// every config key read or written here.
				String mac = dataDrive.getData("controlMac");
				
				IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager.getDrive(XHandleType.ConfigFile);
				String clearAlarm = configFileDrive.read(mac + "clearAlarm");
				String fullAlarm = configFileDrive.read(mac + "fullAlarm");
				
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("clearAlarm", clearAlarm);
					// A date is added only when its flag is exactly "1", so the result is
					// {"clearAlarm":"1","clearDate":"yyyy.MM.dd HH:mm",...} for a raised flag and
					// just {"clearAlarm":"0",...} otherwise.
					if(clearAlarm.equals("1")){
						String clearDate = configFileDrive.read(mac + "clearAlarmDate");
						jsonObject.put("clearDate", clearDate);
					}
					jsonObject.put("fullAlarm", fullAlarm);
					if(fullAlarm.equals("1")){
						String fullDate = configFileDrive.read(mac + "fullAlarmDate");
						jsonObject.put("fullDate", fullDate);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return jsonObject.toString();
			}
		});
		
		return result;
	}
	
	
	
	/**
	 * Wraps the reply as Webview data and addresses it with the event from the received mail, so
	 * the answer goes back to the page event that started the exchange.
	 */
	public void sendMessageToWebView(String data, XMailer xMailer){
		System.out.println("return data:"+data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DehumidifierAlarm.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
	
	@Override
	public void receivedMail(XMailer message) {
		try {
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			String result = data.getData().toString();
			JSONObject json = new JSONObject(result);
			JSONObject entity = json.getJSONObject(KEY_ACTION);
			// Becomes 1 whenever "alters" is present, even if it holds neither alarm_x1 nor
			// alarm_x2.
			int alarm = 0;
			
			IPageDataDrive dataDrive = (IPageDataDrive) XHandleManager.getDrive(XHandleType.PageData);
			String mac = dataDrive.getData("controlMac");
			IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager.getDrive(XHandleType.ConfigFile);
			
			if(json.has("alters")){
				JSONObject alters = json.getJSONObject("alters");
				// Minute precision, the same form that getAlarmMsg and the reply below return as
				// the date.
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
				
				if(alters.has("alarm_x1")){//alarm_x1 表示水满
					String fullAlarm = configFileDrive.read(mac + "fullAlarm");
					
					// The date is written only when the flag goes from "" or "0" to on. On the
					// first report with alarm_x1, the date is stored and the flag set to "1". On a
					// second report the flag is already "1", so the first date is kept.
					if(fullAlarm.equals("") || fullAlarm.equals("0")){
						String date = format.format(new Date());
						System.out.println("满水报警日期：" + date);
						configFileDrive.write(mac + "fullAlarmDate", date);
					}
					
					configFileDrive.write(mac + "fullAlarm", "1");
				}
				
				if(alters.has("alarm_x2")){//alarm_x2 表示需要除霜
					String clearAlarm = configFileDrive.read(mac + "clearAlarm");
					
					if(clearAlarm.equals("") || clearAlarm.equals("0")){
						String date = format.format(new Date());
						System.out.println("除霜报警日期：" + date);
						configFileDrive.write(mac + "clearAlarmDate", date);
					}
					
					configFileDrive.write(mac + "clearAlarm", "1");
				}
				
				alarm = 1;
			}else{//如果没有“alters”字段
				configFileDrive.write(mac + "clearAlarm", "0");
				configFileDrive.write(mac + "fullAlarm", "0");
			}
			
			// The device's own entity object is reused as the response, so its fields reach the
			// page with the alarm data added.
			entity.put("alarm", alarm);
			
			// Read back from the store rather than from local variables, so flags this reply did
			// not touch are reported too.
			String clearA = configFileDrive.read(mac + "clearAlarm");
			String fullA = configFileDrive.read(mac + "fullAlarm");
			try {
				entity.put("clearAlarm", clearA);
				if(clearA.equals("1")){
					String clearDate = configFileDrive.read(mac + "clearAlarmDate");
					entity.put("clearDate", clearDate);
				}
				entity.put("fullAlarm", fullA);
				if(fullA.equals("1")){
					String fullDate = configFileDrive.read(mac + "fullAlarmDate");
					entity.put("fullDate", fullDate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			sendMessageToWebView(entity.toString(), message);
		} catch (Exception e) {
			
		}
	}
}
