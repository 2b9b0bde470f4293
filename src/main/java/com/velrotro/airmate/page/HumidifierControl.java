/*
 * Connects the humidifier control web page to the device channel: each IEvent handler wraps its
 * input in an XGizwitsData request mailed through XSendEngine, with this page as sender and the
 * handler itself as event, and receivedMail sends every reply back as a Webview package to that
 * same event. Replies other than login are parsed, tagged with an alarm flag computed from
 * per-device flags kept in the config file, and forwarded. A command from the page opens a
 * five-second window, held in the shared lock and child fields, during which listener replies are
 * dropped.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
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

public class HumidifierControl extends AbsMessage implements IPage {
	
	private static final String KEY_ACTION="entity0";
	
	/**
	 * Nests the page parameters under KEY_ACTION with cmd fixed at 1, so {"a":1} becomes
	 * {"cmd":1,"entity0":{"a":1}}; on JSONException the partly built object is still returned.
	 */
	private String ToGizwitsJson(JSONObject jsonparam){
		//if we need set parameter, we can use the JSONObject to add.
		JSONObject jsonsend = new JSONObject();
		
		try {
			jsonsend.put("cmd",1);
			jsonsend.put(KEY_ACTION, jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonsend.toString();
	}
	
	@Override
	public String getPageBindName() {
		return "humidifierControl";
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
				// The sound plays before parsing, so input that isn't a JSON object still sounds
				// but sends nothing and opens no lock window, because the catch skips the
				// remaining steps.
				try {
					ISoundDrive soundDrive = (ISoundDrive) XHandleManager.getDrive(XHandleType.Sound);
					soundDrive.playSound();
					JSONObject jsonparam = new JSONObject(data);
					String gizwitsJson = ToGizwitsJson(jsonparam);
					XGizwitsData gizwitsData = new XGizwitsData(
							GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,
							gizwitsData, HumidifierControl.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
					// Starts the listener lock only if no timer is running; a second command
					// within the five seconds does not extend the window.
					updateLock();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "deviceStatus";

			}

			@Override
			public String event(String data) {

				XGizwitsData gizwitsData = new XGizwitsData(
						GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						gizwitsData, HumidifierControl.this, this);
				XSendEngine.getInstance().sendMessage(mailer);

				return null;
			}

		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "loginDevice";
			}

			@Override
			public String event(String data) {
				try {
					// Both mac and did are required; if either is missing getString throws, the
					// catch swallows it, and no login request is sent.
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					GizwitsDevice gizwitsDevice = new GizwitsDevice();
					gizwitsDevice.setDid(did);
					gizwitsDevice.setMac(mac);
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LOGIN,gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request,gizwitsData,HumidifierControl.this,this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
				}
				return null;
			}
			
		});
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "deviceListener";
			}
			
			@Override
			public String event(String data) {
				System.out.println("重置监听器------------------");
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LISTENER,data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, HumidifierControl.this,this);
				XSendEngine.getInstance().sendMessage(mailer);
				
				return null;
			}
		});
		return result;
	}
	
	/**
	 * Reuses the IEvent carried by the incoming mailer, which is the handler that issued the
	 * request, so the result returns to that handler.
	 */
	public void sendMessageToWebView(String data, XMailer xMailer) {
		System.out.println("return data:" + data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
	
	private volatile boolean lock = false;
	@Override
	public void receivedMail(XMailer message) {
		try {
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			String result = data.getData().toString();
			
			// Login replies go out as raw text, and listener replies inside the lock window are
			// dropped. Anything else must be a JSON object holding an entity0 object, or the outer
			// catch discards it.
			if(data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LOGIN){
				sendMessageToWebView(result, message);
			}else if(data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LISTENER && lock){
				System.out.println("上锁了");
			}else{
				JSONObject json = new JSONObject(result);
				JSONObject entity = json.getJSONObject("entity0");
				int alarm = 0;
				String mac = ((IPageDataDrive)XHandleManager.getDrive(XHandleType.PageData)).getData("controlMac");
				IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager.getDrive(XHandleType.ConfigFile);
				// The date is written only when the stored flag moves from unset or "0" to "1". A
				// first reading of 65 records the time, a later 70 keeps that time, and a reading
				// below 60 resets the flag so the next crossing records a new time.
				if(entity.getInt("rw_word_x1") >= 60){
					String clearAlarm = configFileDrive.read(mac+"clearAlarm");
					if(clearAlarm.equals("") || clearAlarm.equals("0")){
						SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
						configFileDrive.write(mac+"clearAlarmDate", df.format(new Date()));
					}
					configFileDrive.write(mac+"clearAlarm", "1");
					alarm = 1;
				}else{
					configFileDrive.write(mac+"clearAlarm", "0");
				}
				// The lack alarm follows the same rule, triggered by the mere presence of an
				// alters member, whatever its value.
				if(json.has("alters")){
					String lackAlarm = configFileDrive.read(mac+"lackAlarm");
					
					if(lackAlarm.equals("") || lackAlarm.equals("0")){
						SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
						String date = df.format(new Date());
						System.out.println("加上日期："+date);
						configFileDrive.write(mac+"lackAlarmDate", date);
					}
					configFileDrive.write(mac+"lackAlarm", "1");
					alarm = 1;
				}else{
					configFileDrive.write(mac+"lackAlarm", "0");
				}
				// alarm is 1 when either condition holds in this reply, whatever the stored flags
				// were before.
				entity.put("alarm", alarm);
				sendMessageToWebView(entity.toString(), message);
			}
			
		} catch (Exception e) {
		}
	}
	
	private volatile Thread child;
	/**
	 * Shares the page's monitor with TimeThread's reset block, so the null check and the reset
	 * can't interleave and at most one timer runs at a time.
	 */
	private synchronized void updateLock(){
		if(child == null){
			child = new Thread(new TimeThread());
			child.start();
		}
	}
	
	private class TimeThread extends Thread{

		@Override
		public void run() {
			try {
				lock = true;
				System.out.println("上锁");
				sleep(5000);
				synchronized (HumidifierControl.this) {
					lock = false;
					child = null;
				}
				System.out.println("解锁");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

}
