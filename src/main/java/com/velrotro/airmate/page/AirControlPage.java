/*
 * Bridges the device-control WebView page and the Gizwits drive. The events send control commands,
 * request status, log in to a device by did and mac, and reset the device listener, each as a
 * Gizwits request mailer. Replies arrive in receivedMail: login results are passed through raw,
 * and other replies have their entity0 object forwarded to the WebView. Every control command also
 * starts a five-second lock shared with a timer thread. While that lock is set, listener pushes
 * are dropped, so a device update from before the command does not overwrite the new state on the
 * page.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 润风宝page
 * 
 */
public class AirControlPage extends AbsMessage implements IPage {

	/**
	 * Non-null only while a timer is running; updateLock and the timer's unlock both hold the
	 * page's monitor, so at most one timer exists.
	 */
	private volatile Thread child;

	private volatile boolean lock = false;

	/**
	 * 更新锁
	 */
	private synchronized void updateLock() {
		// A command sent while a timer is already running does not restart it. For example, sends
		// at 0 s and 3 s still unlock at about 5 s.
		if (child == null) {
			child = new Thread(new TimeThread());
			child.start();
		}
	}

	/**
	 * It is used only as the Runnable of a new Thread, so the static sleep call pauses that
	 * wrapping thread.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				// The lock is set inside the timer thread itself, right after it starts, not in
				// updateLock.
				lock = true;
				System.out.println("上锁");
				sleep(5000);
				// Clears the lock and child under the same monitor as updateLock, so a new send
				// either sees the old timer or starts a fresh one.
				synchronized (AirControlPage.this) {
					lock = false;
					child = null;
				}
				System.out.println("解锁");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Wraps the page's parameters as a type-1 command, for example {"a":1} becomes
	 * {"cmd":1,"entity0":{"a":1}}.
	 */
	private String ToGizwitsJson(JSONObject jsonparam) {

		JSONObject jsonsend = new JSONObject();
		try {
			jsonsend.put("cmd", 1);
			jsonsend.put("entity0", jsonparam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonsend.toString();
	}

	public String getPageBindName() {
		return "airControl";
	}

	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		result.add(new IEvent() {// 发送控制指令

					public String getEventBindName() {
						return "sendMessage";
					}

					// The sound plays before the data is parsed, so it also plays for input that
					// then fails to parse.
					public String event(String data) {

						try {
							// 播放声音
							ISoundDrive soundDrive = (ISoundDrive) XHandleManager
									.getDrive(XHandleType.Sound);
							soundDrive.playSound();

							JSONObject jsonparam = new JSONObject(data);
							String gizwitsJson = ToGizwitsJson(jsonparam);

							XGizwitsData gizwitsData = new XGizwitsData(
									GizwitsActionType.GIZWITS_SEND_MESSAGE,
									gizwitsJson);
							XMailer mailer = XMailer.createMailer(
									XMessageType.Request, gizwitsData,
									AirControlPage.this, this);
							XSendEngine.getInstance().sendMessage(mailer);
							// Locking after the send means listener pushes are suppressed for the
							// five seconds after each command.
							updateLock();
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}

				});

		result.add(new IEvent() {// 获取设备状态

					public String getEventBindName() {
						return "deviceStatus";
					}

					public String event(String data) {
						XGizwitsData gizwitsData = new XGizwitsData(
								GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
						XMailer mailer = XMailer.createMailer(
								XMessageType.Request, gizwitsData,
								AirControlPage.this, this);
						XSendEngine.getInstance().sendMessage(mailer);

						return null;
					}

				});

		result.add(new IEvent() {// 登陆设备

					public String getEventBindName() {
						return "loginDevice";
					}

					// Parse errors are swallowed, and no login request is sent.
					public String event(String data) {
						try {

							JSONObject json = new JSONObject(data);
							String mac = json.getString("mac");
							String did = json.getString("did");

							GizwitsDevice gizwitsDevice = new GizwitsDevice();
							gizwitsDevice.setDid(did);
							gizwitsDevice.setMac(mac);

							XGizwitsData gizwitsData = new XGizwitsData(
									GizwitsActionType.GIZWITS_DEVICE_LOGIN,
									gizwitsDevice);
							XMailer mailer = XMailer.createMailer(
									XMessageType.Request, gizwitsData,
									AirControlPage.this, this);
							XSendEngine.getInstance().sendMessage(mailer);
						} catch (Exception e) {

						}
						return null;
					}

				});

		result.add(new IEvent() {

			public String getEventBindName() {
				return "deviceListener";
			}

			// Forwards the raw data unchanged; the reply comes back to receivedMail under the
			// listener action type.
			public String event(String data) {
				System.out.println("重置监听器------------------");
				XGizwitsData gizwitsData = new XGizwitsData(
						GizwitsActionType.GIZWITS_DEVICE_LISTENER, data);
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						gizwitsData, AirControlPage.this, this);
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		});

		return result;
	}

	/**
	 * 向WebView发送消息
	 * 
	 * @param data
	 * @param xMailer
	 */
	public void sendMessageToWebView(String data, XMailer xMailer) {
		System.out.println("return data:" + data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request, xData,
				AirControlPage.this, xMailer.getEvent());
		XSendEngine.getInstance().sendMessage(mailer);
	}

	/**
	 * 接收邮件
	 */
	public void receivedMail(XMailer message) {

		try {
			// A data package that is not XGizwitsData throws ClassCastException, which the empty
			// catch swallows.
			XGizwitsData data = (XGizwitsData) message.getDataPackage();
			String result = data.getData().toString();
			if (data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LOGIN) {// 登陆成功

				sendMessageToWebView(result, message);

			} else if (data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LISTENER && lock) {

				System.out.println("上锁了");

			} else {// 返回的每个指令的反馈的消息

				// Status, command and unlocked listener replies must carry an entity0 object; if
				// it is missing, a JSONException ends the method without an answer.
				JSONObject jsonObject = new JSONObject(result);
				JSONObject entity = jsonObject.getJSONObject("entity0");
				sendMessageToWebView(entity.toString(), message);

			}
		} catch (Exception e) {

		}

	}

}
