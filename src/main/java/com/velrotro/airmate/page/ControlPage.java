/*
 * Connects the "control" web page to the device drive. Each event handler turns a page call into
 * an XGizwitsData request and sends it through XSendEngine with this page as sender; receivedMail
 * then routes the replies back to the web view. The two command events play a sound, wrap their
 * parameters in a cmd/entity0 envelope and call updateLock, which starts a five-second timer
 * thread. While that timer runs, lock stays true and receivedMail drops device-listener replies.
 * The settings query is answered from the local definewind and smartwind tables, keyed by the mac
 * and did in the reply.
 */
package com.velrotro.airmate.page;

import android.util.Base64;

import com.velrotro.airmate.bean.DefineWind;
import com.velrotro.airmate.bean.SmartWind;
import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.drive.inter.IDBDrive;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlPage extends AbsMessage implements IPage{

	/**
	 * Set true by the timer thread for five seconds after a command is sent, and read by
	 * receivedMail on whatever thread delivers replies; volatile so that read sees the timer's
	 * writes.
	 */
	private volatile boolean lock = false;
	/**
	 * The running timer thread, or null when none runs. updateLock and the timer's reset both
	 * change it under this page's monitor, so at most one timer exists at a time.
	 */
	private volatile Thread child;
	
	@Override
	public String getPageBindName() {
		return "control";
	}
	/**
	 * Wraps command parameters as {"cmd":1,"entity0":params}; for example {"power":true} becomes
	 * {"cmd":1,"entity0":{"power":true}}. receivedMail later takes entity0 back out of replies.
	 */
	private String ToGizwitsJson(JSONObject jsonparam){
		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put("entity0", jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend.toString();
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value){
		// For example a mac of ab'c becomes ab''c, which SQL reads back as ab'c inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "queryDefineAndSmartWind";
			}
			
			@Override
			public String event(String data) {
				// The raw page data goes out unchanged; receivedMail answers this action from the
				// database, using the mac and did it reads from the reply.
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		result.add(new IEvent() {

			@Override
			public String getEventBindName() {
				return "sendWindmessage";
			}

			@Override
			public String event(String data) {
				try {
						ISoundDrive soundDrive = 
								(ISoundDrive)XHandleManager.getDrive(XHandleType.Sound);
						// The sound plays before the later steps run, so it still plays when a
						// later step throws and nothing is sent.
						JSONObject json = new JSONObject(data);
						soundDrive.playSound(json.getString("sound"));
						// sound is removed so it is not sent to the device inside entity0.
						json.remove("sound");
						//begin process the ext_data field
						String ext_data = json.getString("ext_data");
						// ext_data becomes 12 bytes and then Base64 text; with Base64.DEFAULT that
						// text ends in a line break.
						ext_data = Base64.encodeToString(stringToBytes(ext_data), Base64.DEFAULT);
						json.put("ext_data", ext_data);
						String gizwitsJson = ToGizwitsJson(json);
						XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
						XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
						XSendEngine.getInstance().sendMessage(mailer);
						// The lock starts only after the command has been handed to the send
						// engine; an exception in any earlier step skips it.
						updateLock();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			// Reads pairs of decimal digits, not hex. A 12-character string gives six bytes:
			// "010203040506" gives 1,2,3,4,5,6 and then six zeros. Any other length gives two
			// bytes from the first four characters: "0550" gives 5 and 50 and then ten zeros. A
			// string shorter than four characters, or one with non-digits, throws, and the catch
			// in event then sends nothing.
			private byte[] stringToBytes(String ext_data){
				byte[] result = new byte[12];
				int length = ext_data.length();
				for(int i = 0; i < 12; i++){
					if(length == 12){
						if(i<6){
							result[i] = (byte) ((Integer.parseInt(ext_data.substring(i*2, i*2 + 2)))&0xff);
						}else{
							result[i] = 0;
						}
					}else{
						if(i<2){
							result[i] = (byte) ((Integer.parseInt(ext_data.substring(i*2, i*2 + 2)))&0xff);
						}else{
							result[i] = 0;
						}
					}
				}
				return result;
			}
		});
		result.add(new IEvent() {
		
			@Override
			public String getEventBindName() {
				return "sendmessage";
			}
			
			@Override
			public String event(String data) {
				//send command to device
				try {
						ISoundDrive soundDrive = 
								(ISoundDrive)XHandleManager.getDrive(XHandleType.Sound);
						// Same flow as sendWindmessage without the ext_data conversion: every
						// field except sound goes to the device as it is.
						JSONObject jsonparam = new JSONObject(data);
						soundDrive.playSound(jsonparam.getString("sound"));
						jsonparam.remove("sound");
						String gizwitsJson = ToGizwitsJson(jsonparam);
						XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);
						XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
						XSendEngine.getInstance().sendMessage(mailer);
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
				return "devicestatus";
			}
			
			@Override
			public String event(String data) {
				System.out.println("获取状态-----------------------------------");
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "deviceDiscovered";
			}
			
			@Override
			public String event(String data) {
				try {
					System.out.println("jdoe controlPage deviceDiscovered");
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_DISCOVERED_BIND, data);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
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
				// Replies with this action type are dropped by receivedMail while lock is true.
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LISTENER, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});
		//风扇重连进入
		result.add(new IEvent() {
			
			@Override
			public String getEventBindName() {
				return "loginDevice";
			}
			
			@Override
			public String event(String data) {
				try {
					System.out.println("风扇重连进入");
					// A missing mac or did throws JSONException, which is swallowed, so no login
					// request is sent.
					JSONObject json = new JSONObject(data);
					String mac = json.getString("mac");
					String did = json.getString("did");
					GizwitsDevice gizwitsDevice=new GizwitsDevice();
					gizwitsDevice.setDid(did);
					gizwitsDevice.setMac(mac);
					// Unlike the other events, the payload here is a GizwitsDevice object rather
					// than a string. receivedMail passes GIZWITS_DEVICE_LOGIN replies to the page
					// whole, without unwrapping entity0.
					XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_DEVICE_LOGIN, gizwitsDevice);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, ControlPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
				}
				return null;
			}
		});
		
		return result;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void sendMessageToWebView(String json, XMailer xMailer){
		System.out.println("return data:"+json);
		XDataPackage xData = new XDataPackage(XHandleType.Webview, json);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData, this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void receivedMail(XMailer message) {
		try {
			// A payload that is not an XGizwitsData throws ClassCastException here, and the empty
			// catch below ignores it.
			XGizwitsData data = (XGizwitsData)message.getDataPackage();
			// Branch order matters: the settings reply is handled first, then any GizwitsDevice
			// payload, then the lock check, and last the generic forward.
			if(data.getActionType() == GizwitsActionType.GIZWITS_SettingManager){
				JSONObject jsonObject = new JSONObject(data.getData().toString());
				String mac = jsonObject.getString("mac");
				String did = jsonObject.getString("did");
				IDBDrive idbDrive = (IDBDrive) XHandleManager.getDrive(XHandleType.DB);
				List<DefineWind> list = idbDrive.query(DefineWind.class, "select * from definewind where did='" + escapeSql(did)+"' and mac='" +escapeSql(mac)+"'");
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<list.size();i++){
					DefineWind defineWind = list.get(i);
					JSONObject json = new JSONObject();
					json.put("id", defineWind.getId());
					json.put("ext_data", defineWind.getExt_data());
					json.put("name", defineWind.getName());
					jsonArray.put(i, json);
				}
				List<SmartWind> list2 = idbDrive.query(SmartWind.class, "select * from smartwind where did='" + escapeSql(did) +"' and mac='" +escapeSql(mac)+"'");
				JSONArray jsonArray2 = new JSONArray();
				for(int i = 0;i<list2.size();i++){
					SmartWind smartWind = list2.get(i);
					JSONObject json = new JSONObject();
					json.put("id", smartWind.getId());
					json.put("ext_data", smartWind.getExt_data());
					json.put("name", smartWind.getName());
					jsonArray2.put(i, json);
				}
				// Both lists go out as one string joined by a dash, for example
				// [{"id":1,"ext_data":...,"name":...}]-[] when no smart winds are stored; either
				// side is [] when its table has no rows.
				sendMessageToWebView(jsonArray.toString()+"-"+jsonArray2.toString(),message);
			}
			else if(message.getDataPackage().getData() instanceof GizwitsDevice){
				// A device object in the reply is sent out again as a bind request, with this page
				// as sender and the same event.
				XGizwitsData gizwitsData = new XGizwitsData(GizwitsActionType.GIZWITS_BIND_DEVICE, message.getDataPackage().getData());
				XMailer mailer = XMailer.createMailer(XMessageType.Request, gizwitsData, this, message.getEvent());
				XSendEngine.getInstance().sendMessage(mailer);
			}
			else if(data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LISTENER && lock){
				// Listener replies are dropped while the timer runs; all other replies still pass.
				System.out.println("上锁了");
			}
			else{
				String result = data.getData().toString();
				// Login replies are forwarded whole. Every other reply must carry an entity0
				// object; otherwise the JSONException is swallowed and the page gets nothing.
				if(data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LOGIN){
					sendMessageToWebView(result,message);
				}else{
					//send data to webview page . it is need process entity0
					JSONObject json = new JSONObject(result);
					JSONObject entity = json.getJSONObject("entity0");
					sendMessageToWebView(entity.toString(),message);
				}
			}	
		} catch (Exception e) {
		}
	}
	
	/**
	 * Synchronized with the timer's reset. A command arriving as the timer ends either sees the
	 * old thread and does nothing, or sees null and starts a fresh timer. Commands sent while a
	 * timer runs do not extend it.
	 */
	private synchronized void updateLock(){
		if(child == null){
			child = new Thread(new TimeThread());
			child.start();
		}
	}
	
	/**
	 * Used only as the Runnable of a separate Thread. sleep is static, so it pauses the wrapping
	 * thread that runs this code.
	 */
	private class TimeThread extends Thread{
		@Override
		public void run() {
			try {
				lock = true;
				System.out.println("上锁");
				sleep(5000);
				// lock and child are cleared together under the page monitor, so updateLock cannot
				// see a finished timer as still running.
				synchronized (ControlPage.this) {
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
