/*
 * Drives the humidifier warning page: it forwards control commands and status requests to Gizwits
 * and turns each Gizwits reply into two alarm flags kept per device in the config file. Flags and
 * their start dates are stored under keys made of the controlMac page value plus a suffix such as
 * clearAlarm, so each device has its own set. receivedMail updates the flags from the reply, adds
 * them to the reply's entity0 object and sends that object to the web view. getAlarmMsg reads the
 * same keys and answers at once without contacting the device.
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

public class HumidifierAlarm extends AbsMessage implements IPage {
	private static final String KEY_ACTION = "entity0";
	
	/**
	 * Same wrapping as the heater timer: the page object goes under entity0 next to a cmd of 1.
	 */
	private String ToGizwitsJson(JSONObject jsonparam){		  //将webview的Json转换为gizwits的josn。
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
		return "humidifierWarningMsg";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		IEvent iEvent = new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "sendMessage";
			}
			
			@Override
			public String event(String data) {
				try
				{
					// The sound plays before the data is parsed, so it plays even when the JSON is
					// invalid and nothing is sent.
					ISoundDrive soundDrive = (ISoundDrive) XHandleManager.getDrive(XHandleType.Sound);
					soundDrive.playSound();
					JSONObject jsonparam = new JSONObject(data);
					String gizwitsJson = ToGizwitsJson(jsonparam);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, HumidifierAlarm.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				return null;
			}
		};
		result.add(iEvent);
		
		IEvent iEventDeviceStatus =new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "deviceStatus";
			}
			
			@Override
			public String event(String data) {
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, HumidifierAlarm.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		};
		result.add(iEventDeviceStatus);
		
		IEvent iEventAlarmMsg =new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "getAlarmMsg";
			}
			
			@Override
			public String event(String data) {
				// Answers synchronously from the stored flags; a date is added only for a flag
				// stored as "1".
				IPageDataDrive dataDrive=(IPageDataDrive)XHandleManager.getDrive(XHandleType.PageData);
				String mac=dataDrive.getData("controlMac");
				IConfigFileDrive configFileDrive=(IConfigFileDrive)XHandleManager.getDrive(XHandleType.ConfigFile);
				String clearAlarm=configFileDrive.read(mac+"clearAlarm");
				String lackAlarm=configFileDrive.read(mac+"lackAlarm");
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("clearAlarm", clearAlarm);
					if(clearAlarm.equals("1"))
						jsonObject.put("clearDate", configFileDrive.read(mac+"clearAlarmDate"));
					
					jsonObject.put("lackAlarm", lackAlarm);
					if(lackAlarm.equals("1"))
						jsonObject.put("lackDate", configFileDrive.read(mac+"lackAlarmDate"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject.toString();
			}
		};
		result.add(iEventAlarmMsg);
		
		return result;
	}

	/**
	 * Sends data to the web view tagged with the event of the mail being answered.
	 */
	public void sendMessageToWebView(String data,XMailer xMailer){
		System.out.println("return data:"+ data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview,data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, HumidifierAlarm.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
	private static final String KEY_WATER_TANK_TIME = "rw_word_x1";
	private static final String KEY_ALTERS ="alters";
	@Override
	public void receivedMail(XMailer message) {
		int timeLong;
		try {
			// A reply without entity0 or rw_word_x1, or one that is not Gizwits data, throws and
			// is dropped without reaching the web view.
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			String result = data.getData().toString();
			JSONObject json = new JSONObject(result);
			JSONObject entity = json.getJSONObject(KEY_ACTION);//取得返回的entity0
			int alarm=0;
			IPageDataDrive dataDrive=(IPageDataDrive)XHandleManager.getDrive(XHandleType.PageData);
			String mac=dataDrive.getData("controlMac");
			IConfigFileDrive configFileDrive=(IConfigFileDrive)XHandleManager.getDrive(XHandleType.ConfigFile);
			// A tank value of 60 or more raises the clear alarm, and 60 itself counts.
			timeLong=entity.getInt(KEY_WATER_TANK_TIME);
			if(timeLong>=60){
				String clearAlarm=configFileDrive.read(mac+"clearAlarm");
				// The date is written only when the flag turns on from empty or "0", so it keeps
				// the start of the alarm. Example: replies of 75 and then 80 record the date once;
				// a reply of 30 resets the flag, and a later 70 records a new date.
				if(clearAlarm.equals("")||clearAlarm.equals("0")){
					SimpleDateFormat format=new SimpleDateFormat( "yyyy.MM.dd HH:mm" );
					configFileDrive.write(mac+"clearAlarmDate", format.format(new Date()));
				}
				configFileDrive.write(mac+"clearAlarm", "1");
				alarm=1;
			}
			else{
				configFileDrive.write(mac+"clearAlarm", "0");
			}
			
			
			// The lack alarm depends only on whether the top-level reply has an alters key, not on
			// that key's value.
			if(json.has(KEY_ALTERS)){
				String lackAlarm=configFileDrive.read(mac+"lackAlarm");
				if(lackAlarm.equals("")||lackAlarm.equals("0")){
					SimpleDateFormat format=new SimpleDateFormat( "yyyy.MM.dd HH:mm" );  
					String date=format.format(new Date());
					System.out.println("加上日期："+date);
					configFileDrive.write(mac+"lackAlarmDate", date);
				}
				configFileDrive.write(mac+"lackAlarm", "1");
				alarm=1;
			}
			else{
				configFileDrive.write(mac+"lackAlarm", "0");
			}
			// alarm is 1 when either condition held in this reply.
			entity.put("alarm",alarm);
			//page读取
			String clearA=configFileDrive.read(mac+"clearAlarm");
			String lackA=configFileDrive.read(mac+"lackAlarm");
			try {
				entity.put("clearAlarm", clearA);
				if(clearA.equals("1"))
					entity.put("clearDate", configFileDrive.read(mac+"clearAlarmDate"));
				
				entity.put("lackAlarm", lackA);
				if(lackA.equals("1"))
					entity.put("lackDate", configFileDrive.read(mac+"lackAlarmDate"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendMessageToWebView(entity.toString(),message);
		} catch (Exception e) {
		}
		
	}

}
