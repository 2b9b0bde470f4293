/*
 * Serves the "device" web page with two events: one renames a device through an HTTP POST, and one
 * unbinds a device through a Gizwits request. Each event parses the front-end JSON, wraps it in a
 * data package, hands a Request mail to the shared XSendEngine and returns null at once. Replies
 * arrive later in receivedMail, which rewraps the payload for the web view under the original
 * event.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsDevice;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.http.model.HttpModel;
import com.velrotro.airmate.drive.http.xdata.XHttpData;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DevicePage extends AbsMessage implements IPage {

  @Override
  public String getPageBindName() {
    return "device";
  }

  @Override
  public List<IEvent> getPageEventList() {
    List<IEvent> result = new ArrayList<>();

    result.add(new IEvent() {
      @Override
      public String getEventBindName() {
        return "updateName";
      }

      @Override
      public String event(String data) {
        // Both did and name are required: getString throws on a missing key, the catch swallows
        // it, and no request is sent.
        try {
          JSONObject jsonObject = new JSONObject(data);
          String did = jsonObject.getString("did");
          String name = jsonObject.getString("name");
          HttpModel httpModel = new HttpModel();
          httpModel.setUrl("http://service.example/AirMateWeb/deviceInfo/saveOrUpdateDeviceName");
          Map<String, String> params = new HashMap<>();
          params.put("did", did);
          params.put("name", name);
          httpModel.setParams(params);
          httpModel.setMethod(HttpModel.Method.POST);
          XHttpData httpData = new XHttpData(httpModel);
          // DevicePage.this is the page whose receivedMail gets the reply. this is the anonymous
          // IEvent, which receivedMail reads back through getEvent.
          XMailer mailer = XMailer.createMailer(XMessageType.Request, httpData, DevicePage.this, this);
          XSendEngine.getInstance().sendMessage(mailer);
        } catch (Exception e) {

        }
        // The result reaches the page through receivedMail, not through this return value.
        return null;
      }
    });

    result.add(new IEvent() {
      @Override
      public String getEventBindName() {
        return "unbindDevice";
      }

      @Override
      public String event(String data) {
        try {
          JSONObject json = new JSONObject(data);
          String mac = json.getString("mac");
          String did = json.getString("did");
          GizwitsDevice gizwitsDevice = new GizwitsDevice();
          gizwitsDevice.setMac(mac);
          gizwitsDevice.setDid(did);
          // Unbinding goes through the Gizwits handler and needs both mac and did; a missing key
          // sends nothing.
          XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_UNBIND_DEVICE,
              gizwitsDevice);
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, xGData, DevicePage.this, this);
          XSendEngine.getInstance().sendMessage(mailer);
        } catch (Exception e) {

        }
        return null;
      }
    });
    return result;
  }

  @Override
  public void receivedMail(XMailer message) {
    // Both HTTP and Gizwits replies land here. Only the payload's string form is kept, and it is
    // resent as a Webview package with the reply's event.
    String data = message.getDataPackage().getData().toString();
    XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
    XMailer mailer =
        XMailer.createMailer(XMessageType.Request, xData, DevicePage.this, message.getEvent());
    XSendEngine.getInstance().sendMessage(mailer);
  }
}
