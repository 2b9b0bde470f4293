/*
 * Control page that forwards web events to the Gizwits layer (send command, status, listener
 * reset, device login) and sends the replies back to the page. Each sendMessage starts a 5-second
 * window in which receivedMail discards listener replies; the lock and child fields hold this
 * state between the event thread and the timer thread. Login replies are passed through raw. Other
 * replies update the per-MAC full and clear alarm flags in the config store, as in
 * DehumidifierAlarm, but only an alarm 0/1 marker is added to the entity0 sent to the web view.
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

public class DehumidifierControlPage extends AbsMessage implements IPage{

	/**
	 * The running lock timer, or null when none runs; updateLock uses the null check to decide
	 * whether to start one.
	 */
	private volatile Thread child;
	/**
	 * True during the 5-second window; volatile because the timer thread writes it and
	 * receivedMail reads it on another thread.
	 */
	private volatile boolean lock = false;
	private static final String KEY_ACTION = "entity0";
	/**
	 * Wraps page data as {"cmd":1,"entity0":{...}} for a Gizwits send.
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
		return "dehumidifierControl";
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
					ISoundDrive soundDrive = (ISoundDrive) XHandleManager.getDrive(XHandleType.Sound);
					soundDrive.playSound();
					
					JSONObject jsonparam = new JSONObject(data);
					String gizwitsJson = ToGizwitsJson(jsonparam);
					
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierControlPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
					
					/************开启线程用于开关5秒内不能打开监听*****************/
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
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierControlPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		
		// Its replies are the GIZWITS_DEVICE_LISTENER mails that receivedMail drops while lock is
		// true.
		result.add(new IEvent() {
			@Override
			public String getEventBindName() {
				return "deviceListener";
			}
			@Override
			public String event(String data) {
				 System.out.println("重置监听器------------------");
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LISTENER, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierControlPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		
		// Needs both "mac" and "did" strings in the page JSON; if either is missing, the exception
		// is caught and no login request is sent.
		result.add(new IEvent() {
			@Override
			public String getEventBindName() {
				return "loginDevice";
			}
			@Override
			public String event(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					
					GizwitsDevice gizwitsDevice = new GizwitsDevice();
					gizwitsDevice.setDid(did);
					gizwitsDevice.setMac(mac);
					// Carries a device object rather than a string; the login reply is forwarded
					// to the page unchanged.
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LOGIN, gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, DehumidifierControlPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
					
				}
				return null;
			}
		});
		
		return result;
	}
	
	public void sendMessageToWebView(String data, XMailer xMailer){
		System.out.println("return data:"+data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, DehumidifierControlPage.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}
	
	@Override
	public void receivedMail(XMailer message) {
		try {
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			String result = data.getData().toString();
			// Three cases: login results go to the page verbatim; listener replies during the lock
			// are dropped with no answer; all other replies, including listener replies after
			// unlock, get alarm handling.
			if(data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LOGIN){
				sendMessageToWebView(result, message);
			}else if(data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LISTENER && lock){
				 System.out.println("上锁了");
			}else{
				JSONObject json = new JSONObject(result);
				JSONObject entity = json.getJSONObject(KEY_ACTION);
				int alarm = 0;
				
				IPageDataDrive dataDrive = (IPageDataDrive) XHandleManager.getDrive(XHandleType.PageData);
				String mac = dataDrive.getData("controlMac");
				IConfigFileDrive configFileDrive = (IConfigFileDrive) XHandleManager.getDrive(XHandleType.ConfigFile);
				// Unlike the alarm page, this reply adds only the alarm marker and not the stored
				// flags or dates.
				if(json.has("alters")){
					alarm = 1;
					JSONObject alters = json.getJSONObject("alters");
					SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
					if(alters.has("alarm_x1")){
						String fullAlarm = configFileDrive.read(mac + "fullAlarm");
						// Stamps the date only when the full flag turns on from "" or "0", keeping
						// the first time across repeated reports.
						if(fullAlarm.equals("") || fullAlarm.equals("0")){
							String date = format.format(new Date());
							System.out.println("满水报警日期：" + date);
							configFileDrive.write(mac + "fullAlarmDate", date);
						}
						
						configFileDrive.write(mac + "fullAlarm", "1");
					}
					if(alters.has("alarm_x2")){
						String clearAlarm = configFileDrive.read(mac + "clearAlarm");
						if(clearAlarm.equals("") || clearAlarm.equals("0")){
							String date = format.format(new Date());
							System.out.println("除霜报警日期：" + date);
							configFileDrive.write(mac + "clearAlarmDate", date);
						}
						configFileDrive.write(mac + "clearAlarm", "1");
					}
				}else{
					configFileDrive.write(mac + "clearAlarm", "0");
					configFileDrive.write(mac + "fullAlarm", "0");
				}
				entity.put("alarm", alarm);
				sendMessageToWebView(entity.toString(), message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on the page, as is the timer's reset of child, so the check-and-start and the
	 * clear cannot interleave; at most one timer runs per page instance.
	 */
	private synchronized void updateLock(){
	    if (child == null) {
	      child = new Thread(new TimeThread());
	      child.start();
	    }
	}

	/**
	 * Sets lock, sleeps 5000 ms, then clears lock and child together under the page monitor, so
	 * the next updateLock sees null and starts a fresh window.
	 */
	private class TimeThread extends Thread{
	    @Override
	    public void run(){
	        try {
	        	lock = true;
	       	 	System.out.println("上锁");
				Thread.sleep(5000);
				synchronized (DehumidifierControlPage.this) {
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
