/*
 * Logs the app into one Gizwits device chosen by the page and answers the page's request with a
 * login result. The event handler keeps the request mailer and finds the device by mac, and also
 * by did when one is given. It then either answers at once or starts an SDK login; didLogin
 * answers with the outcome of a login. On success, both paths save did and mac in SettingManager
 * and make the device currDevice before replying through the kept mailer.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.GizwitsConstant;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

/**
 * 登录设备，传入的参数是设备mac和webdid。
 */

public class DeviceLoginDrive extends GizwitsDrive implements IGizwits{
	
	private SettingManager setmanager;
	Context ctx;
	private XMailer message;
	
	public DeviceLoginDrive(Context context) {
		ctx = context;
		setmanager = new SettingManager(context);
	}

	// 返回登录结果
				protected void returnMessage(String data){
					Log.i("return data: ", data);
					XGizwitsData xData = (XGizwitsData) message.getDataPackage();
					xData.setData(data);
					message.setMessageType(XMessageType.Response);
					message.setDataPackage(xData);
					XSendEngine.getInstance().sendMessage(message);
				}
	// 登录设备返回值
		public void didLogin(XPGWifiDevice device, int result) {
			 System.out.println("dbg didLogin:" +result+" : "
			    + (device == null ? null : device.getDid() + ":" + device.getMacAddress()));
			  
			    if (result == 0 && device !=null) {
			    	// This path saves the device's own did and mac, unlike the already-connected
			    	// path in the event handler.
			    	setmanager.setDeviceDid(device.getDid());
						setmanager.setDeviceMac(device.getMacAddress());
						currDevice=device;
						
						returnMessage(GizwitsConstant.LOGIN_SUCCESS);
			    } else{
			    	returnMessage(GizwitsConstant.LOGIN_FAIL);
				}
			   		
		}

	@Override
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_DEVICE_LOGIN;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		
		return new IGEvent() {
			
			@Override
			public String event(Object data) {
				XMailer message = (XMailer) data;
				DeviceLoginDrive.this.message = message;
				// 从消息中提取出设备信息
				GizwitsDevice gDevice = (GizwitsDevice) message.getDataPackage().getData();
				System.out.println("登陆设备了");
				// 对数据进行解析，从消息对象里面取出数据，并调用相对应的接口
				XPGWifiDevice xgDevice = null;
				// An empty did falls back to a mac-only lookup; a null did would throw here.
				if (!gDevice.getDid().equals("")) {
					xgDevice = findDeviceByMac(gDevice.getMac(), gDevice.getDid());
				}else{
					xgDevice = findDeviceByMac(gDevice.getMac());
				}

				// A device that is not in the list answers "4". An already connected device skips
				// login: the did and mac sent by the page, not the device's own, are persisted,
				// and "7" is returned at once.
				if(xgDevice == null) {
					returnMessage(GizwitsConstant.NO_DEVICE);
				}else if(xgDevice.isConnected()){
					setmanager.setDeviceDid(gDevice.getDid());
					setmanager.setDeviceMac(gDevice.getMac());
					currDevice = xgDevice;
					System.out.println("login to save mac="+xgDevice.getMacAddress()+";did="+ xgDevice.getDid()
								+";isConnected="+xgDevice.isConnected());
					returnMessage(GizwitsConstant.LOGIN_SUCCESS); // 设备已登录
				}else{
					// The listener is set before login so the login callback has a receiver. The
					// uid and token come from SettingManager and are not checked here.
					xgDevice.setListener(deviceListener);
					xgDevice.login(setmanager.getUid(), setmanager.getToken());
					System.out.println("dbg send login mac="+xgDevice.getMacAddress()+";did="+
					                     xgDevice.getDid());
				}
				
				// Returns null; every reply goes through returnMessage, either here or from
				// didLogin.
				return null;
			}
		};
	}

}
