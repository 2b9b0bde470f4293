/*
 * Unbinds a Gizwits device from the logged-in user and reports the outcome as a GizwitsConstant
 * code. The event handler stores the mailer, reads a GizwitsDevice and looks it up by mac and did.
 * A missing device is answered at once. Otherwise unbindDevice checks the device's did and the
 * stored uid, then asks MessageCenter to unbind and disconnect. The SDK's didUnbindDevice callback
 * sends the final success or failure code.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.GizwitsConstant;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

public class UnbindDeviceDrive extends GizwitsDrive  implements
IGizwits {
	private MessageCenter mCenter;
	private SettingManager setmanager;
	private XMailer message;
	Context ctx;
    public UnbindDeviceDrive(Context ctx) {
		this.ctx =ctx;
		mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
		setmanager=new SettingManager(ctx);
	}

	/**
	 * Reuses the request's data package, so message must already hold the current request.
	 */
	private void sendMessage(String data) {
		XGizwitsData xData = (XGizwitsData) message.getDataPackage();
		xData.setData(data);
		message.setMessageType(XMessageType.Response);
		message.setDataPackage(xData);
		XSendEngine.getInstance().sendMessage(message);
	}
    @Override
    public void didUnbindDevice(int error, String errorMessage, String did) {
    	
    	System.out.println( "unbind didUnbindDevice "+" did="+did+" ; error="+error+" ; errorMessage="+errorMessage);
    	// Only error 0 counts as success; every other code maps to UNBIND_FAIL.
    	if(error==0){
			sendMessage(GizwitsConstant.UNBIND_SUCCESS);
		}else{
			sendMessage(GizwitsConstant.UNBIND_FAIL);
		}
    }
	public GizwitsActionType getActionType() {
		return GizwitsActionType.GIZWITS_UNBIND_DEVICE;
	}

	@Override
	public IGEvent getGizwitsEvent() {
		return new IGEvent() {
			@Override
			public String event(Object objEvent) {
				// Any exception here, such as data that is not a GizwitsDevice, is only printed
				// and leaves the request without a response.
				try {
					XMailer mail = (XMailer) objEvent;
					 message=mail;
					 
					GizwitsDevice gizwitsDevice = (GizwitsDevice) mail.getDataPackage()
							.getData();
					System.out.println( "unbind mac="+gizwitsDevice.getMac()+" ; did="+gizwitsDevice.getDid());
					
	                XPGWifiDevice wifiDevice = findDeviceByMac(gizwitsDevice.getMac(),
	                        gizwitsDevice.getDid());
	                System.out.println( "unbind xpgWifiDevice null="+(wifiDevice==null));
	                if(null==wifiDevice){
	                	sendMessage(GizwitsConstant.NO_DEVICE);
	                }else{
	                	unbindDevice(wifiDevice);
	                	
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}


			private void unbindDevice(XPGWifiDevice wifiDevice) {
				mCenter.getXPGWifiSDK().setListener(sdkListener);
            	System.out.println( " unbind send xpgWifiDevice.getDid()="+wifiDevice.getDid()+" ; setmanager.getUid()="+setmanager.getUid());
            	
            	// A device with a null or empty did is answered with the literal code "3", and no
            	// SDK call is made.
            	if(wifiDevice.getDid()==null||wifiDevice.getDid().equals("")){
            		sendMessage("3");
            	}else{
            		// A null or empty stored uid means no login, so nothing is sent to the SDK.
            		if ((setmanager.getUid() == null)
                			|| (setmanager.getUid().length() <= 0)) {
                		sendMessage(GizwitsConstant.NO_LOGIN);
                	} else {
                		System.out.println(  "unbind send setmanager.getUid()="+setmanager.getUid());
                		mCenter.cUnbindDevice(wifiDevice, setmanager.getUid(),setmanager.getToken());
                		// Disconnect is requested right after the unbind request, without waiting
                		// for didUnbindDevice.
                		mCenter.cDisconnect(wifiDevice);
                	}
            		
            	}
            	
			}
		};

	}
	
}
