/*
 * Backs the web page bound as "configManager" with events to save settings, read them back, and
 * check for an app update. setConfig writes every key of the page JSON to the config-file driver
 * and applies IS_VOICE and KEY_VOICE_NAME to the sound driver at once. getConfig sends all stored
 * config to the webview. version posts the page's versionCode to the version service. Every mail
 * received by this page is forwarded to the webview as text under its event.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.http.model.HttpModel;
import com.velrotro.airmate.drive.http.xdata.XHttpData;
import com.velrotro.spocket.drive.inter.IConfigFileDrive;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManagerPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "configManager";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		//保存配置，包括语音播报开关
		IEvent event = new IEvent() {
			@Override
			public String getEventBindName() {
				return "setConfig";
			}

			@Override
			public String event(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					IConfigFileDrive iFileDrive = (IConfigFileDrive) XHandleManager.getDrive(XHandleType.ConfigFile);
					Iterator<String> iterator = jsonObject.keys();
					// Both drivers are fetched once before the loop and used for all keys.
					ISoundDrive soundDrive = (ISoundDrive)XHandleManager.getDrive(XHandleType.Sound);
					while(iterator.hasNext()){
						String key = iterator.next();
						String value = jsonObject.getString(key);
						if("IS_VOICE".equals(key)){
							// Only the exact string "1" turns voice on; any other value, including
							// "true", turns it off.
							if("1".equals(value)){
								soundDrive.setIsOpen(true);
							}else{
								soundDrive.setIsOpen(false);
							}
						}
						if("KEY_VOICE_NAME".equals(key)){
							// Applies the chosen voice to the sound driver immediately as well as
							// storing it.
							soundDrive.setSound(value);
							//存储value值
							iFileDrive.write("KEY_VOICE_NAME", value);
						}
						// Every key, the voice keys included, is persisted under its own name, so
						// getConfig returns what was saved here.
						iFileDrive.write(key, value);
					}
				} catch (Exception e) {
					// An exception ends the loop; keys handled before it have already been written
					// and applied.
					e.printStackTrace();
				}
				return null;
			}
		};
		result.add(event);
		
		//获取配置
		IEvent event2 = new IEvent() {

			@Override
			public String getEventBindName() {
				return "getConfig";
			}

			@Override
			public String event(String data) {
				
				IConfigFileDrive iFileDrive = (IConfigFileDrive) XHandleManager.getDrive(XHandleType.ConfigFile);
				System.out.println("return data:" + iFileDrive.getALL());
				// Answers the webview directly with getALL() instead of waiting for a reply
				// through receivedMail.
				XDataPackage xData = new XDataPackage(XHandleType.Webview,
						iFileDrive.getALL());
				XMailer mailer = XMailer.createMailer(XMessageType.Request,
						xData, ConfigManagerPage.this, this);
				
				XSendEngine.getInstance().sendMessage(mailer);
				return null;
			}
		};
		result.add(event2);
		//手机端版本更新
		IEvent event3 = new IEvent() {

			@Override
			public String getEventBindName() {
				return "version";
			}

			@Override
			public String event(String data) {
				//请求版本信息，传递版本号
				try {
					HttpModel model = new HttpModel();
					model.setUrl("https://service.example/web/version/checkVersion");
					JSONObject jsonObject = new JSONObject(data);
					Map<String, String> params = new HashMap<String, String>();
					// Only versionCode is sent; if the key is missing, no request is made and null
					// is returned.
					params.put("versionCode", jsonObject.getString("versionCode"));
					model.setParams(params);
					model.setMethod(HttpModel.Method.POST);
					
					XHttpData httpData = new XHttpData(model);
					XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, ConfigManagerPage.this, this);
					XSendEngine.getInstance().sendMessage(mailer);
				} catch (Exception e) {
				}
				
				return null;
			}
		};
		
		result.add(event3);
		return result;
	}


	/**
	 * Relays a mail's data to the webview as text, keeping its event so the page receives the
	 * result for the call that started it.
	 */
	public void sendMessage(XMailer xMailer) {
		String data = xMailer.getDataPackage().getData().toString();
		System.out.println("return data:" + data);
		XDataPackage xData = new XDataPackage(XHandleType.Webview,
				data);
		XMailer mailer = XMailer.createMailer(XMessageType.Request,
				xData, this, xMailer.getEvent());
		
		XSendEngine.getInstance().sendMessage(mailer);
	}

	@Override
	public void receivedMail(XMailer message) {
		// No type check here: the version-check reply and any other mail delivered to this page
		// are forwarded the same way.
		sendMessage(message);
	}
	
}
