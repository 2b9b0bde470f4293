/*
 * Watches discovery results and offers each newly found, unbound device for binding. event only
 * saves the request mailer and installs the SDK listener; it starts nothing. Each later
 * didDiscovered call rebuilds deviceslist and asks the server to refresh each device. For every
 * device with a did that is not bound to the saved user id, it sends a JSON callback, waits three
 * seconds, then sends a GizwitsDevice Response on the saved mailer.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.util.List;

public class DeviceDiscoveredDrive extends GizwitsDrive implements IGizwits {

	private XMailer message;
	Context ctx;

	private SettingManager setmanager;

	public DeviceDiscoveredDrive(Context ctx) {
		this.ctx = ctx;
		setmanager = new SettingManager(this.ctx);
	}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_DEVICE_DISCOVERED_BIND;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object obj) {
				// Must run before any discovery is handled, since both replies read this mailer's
				// data package.
				message = (XMailer) obj;
				mCenter.getXPGWifiSDK().setListener(sdkListener);

				System.out.println("dev send device discovered drive...");
				return null;
			}
		};
	}

	public void sendCallback(String data) {
		XGizwitsData xGizwitsData = (XGizwitsData) message.getDataPackage();
		xGizwitsData.setData(data);
		XMailer callback = XMailer.createMailer(XMessageType.Callback,
				xGizwitsData, this, null);
		XSendEngine.getInstance().sendMessage(callback);
	}

	@Override
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		// While a call is in progress lock is false and further discovery calls are dropped; with
		// sleeps in the loop, that window can last seconds.
		if (lock) {
			lock = false;
			deviceslist.clear();

			System.out.println("dev DeviceDiscoveredDrive didDiscovered");
			for (int i = 0; i < devicesList.size(); i++) {
				XPGWifiDevice device = devicesList.get(i);
				deviceslist.add(device);
				device.setListener(deviceListener);
				XPGWifiSDK.sharedInstance().updateDeviceFromServer(device.getProductKey());
				System.out
						.println(" dev didDiscovered i="
								+ i
								+ "; mac="
								+ device.getMacAddress()
								+ " ;did ="
								+ device.getDid()
								+ "；isBind="
								+ device.isBind(setmanager.getUid())
								+ " ; isDisabled=" + device.isDisabled()
								+ ";isOnline=" + device.isOnline()
								+ ";productKey=" + device.getProductKey());

				// Same filter as AirLinkFastDrive, but here the callback comes before the
				// Response.
				if (!device.getDid().equals("") && !device.isBind(setmanager.getUid())) {
					GizwitsDevice gizdevice = new GizwitsDevice();
					gizdevice.setDid(device.getDid());
					gizdevice.setMac(device.getMacAddress());
					System.out.println("dev didDiscovered begin to bind did=" + device.getDid());
					
						//回调当前did
						JsonArray localDev = new JsonArray();
						JsonObject temp = new JsonObject();
						temp.addProperty("mac", device.getMacAddress());
						temp.addProperty("name", device.getProductName());
						temp.addProperty("did",device.getDid());
						temp.addProperty("product_key", device.getProductKey());
						localDev.add(temp);
						sendCallback(localDev.toString());
						
						//延迟3s再绑定
						try {
							XGizwitsData data;
							// Sleeps on the callback's thread: two eligible devices hold it for
							// about 6 s, and any discovery result arriving meanwhile is dropped by
							// the lock.
							Thread.sleep(3000);
							data = (XGizwitsData) message.getDataPackage();
							data.setData(gizdevice);
							message.setMessageType(XMessageType.Response);
							message.setDataPackage(data);
							XSendEngine.getInstance().sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						

				}
			}
			lock = true;

		}

	}
}
