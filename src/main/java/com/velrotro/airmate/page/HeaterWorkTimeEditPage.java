/*
 * Manages heater work-time schedules for the "workStateAddForHeater" page through an HTTP service.
 * Updates and queries go straight out as POST requests. Adding first asks the Gizwits handler for
 * the user's uid, did and token; only when that reply arrives does receivedMail merge them into
 * the stored page data and post the save. HTTP replies, including the save's, and all other
 * Gizwits replies are forwarded to the web view under the originating event.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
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

public class HeaterWorkTimeEditPage extends AbsMessage implements IPage {

  /**
   * Holds the page data from the latest workTimeAdd event, read back when the settings reply
   * arrives. Each add overwrites it, so a reply is merged with whichever add came last.
   */
  private String jsonParams;

  /**
   * 获取PageType
   */
  @Override
  public String getPageBindName() {
    return "workStateAddForHeater";
  }

  /**
   * 获取ActionType
   */
  @Override
  public List<IEvent> getPageEventList() {
    List<IEvent> result = new ArrayList<>();

    result.add(new IEvent() {
      @Override
      public String getEventBindName() {
        return "workTimeAdd";
      }

      @Override
      public String event(String data) {

        // Stored before sending so that it is in place when receivedMail reads it.
        jsonParams = data;

        XGizwitsData gizwitsData = new
            XGizwitsData(GizwitsActionType.GIZWITS_SettingManager, data);
        XMailer mailer =
            XMailer.createMailer(XMessageType.Request, gizwitsData, HeaterWorkTimeEditPage.this,
                this);
        XSendEngine.getInstance().sendMessage(mailer);

        return null;
      }
    });


    result.add(new IEvent() {

      @Override
      public String getEventBindName() {
        return "workTimeUpdate";
      }

      @Override
      public String event(String data) {

        try {
          // Parsing and reserializing rejects input that is not a JSON object; the whole object is
          // posted as the single data parameter.
          JSONObject jsonObject = new JSONObject(data);
          HttpModel httpModel = new HttpModel();
          httpModel.setUrl("https://service.example/AirMateWeb/workHour2/updateWorkHour");
          Map<String, String> params = new HashMap<>();
          params.put("data", jsonObject.toString());
          httpModel.setParams(params);
          httpModel.setMethod(HttpModel.Method.POST);
          XHttpData httpData = new XHttpData(httpModel);
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, httpData, HeaterWorkTimeEditPage.this,
                  this);
          XSendEngine.getInstance().sendMessage(mailer);

        } catch (Exception e) {

        }

        return null;
      }
    });


    result.add(new IEvent() {

      @Override
      public String getEventBindName() {
        return "workTimeQuery";
      }

      @Override
      public String event(String data) {

        try {
          JSONObject jsonObject = new JSONObject(data);
          // Only workHourId is sent; a missing key throws and is swallowed, so no query goes out.
          String workHourId = jsonObject.getString("workHourId");
          HttpModel httpModel = new HttpModel();
          httpModel.setUrl("http://service.example/AirMateWeb/workHour2/getUniqueWorkHour");
          Map<String, String> params = new HashMap<>();
          params.put("workHourId", workHourId);
          httpModel.setParams(params);
          httpModel.setMethod(HttpModel.Method.POST);
          XHttpData httpData = new XHttpData(httpModel);
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, httpData, HeaterWorkTimeEditPage.this,
                  this);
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

    // HTTP replies, from update, query or the save posted below, are forwarded as text. The
    // instanceof check keeps them away from the XGizwitsData cast.
    if (message.getDataPackage() instanceof XHttpData) {
      XDataPackage xData = new XDataPackage(XHandleType.Webview,
          message.getDataPackage().getData().toString());
      XMailer mailer =
          XMailer.createMailer(XMessageType.Request, xData, HeaterWorkTimeEditPage.this,
              message.getEvent());
      XSendEngine.getInstance().sendMessage(mailer);
    } else {
      try {
        XGizwitsData data = (XGizwitsData) message.getDataPackage();
        GizwitsActionType actionType = data.getActionType();

        if (actionType == GizwitsActionType.GIZWITS_SettingManager) {
          String result = data.getData().toString();
          JSONObject jsonObject = new JSONObject(result);
          // The reply must hold uid, did and token; if any one is missing, getString throws and
          // the save is silently skipped.
          String uid = jsonObject.getString("uid");
          String did = jsonObject.getString("did");
          String token = jsonObject.getString("token");

          // Example: stored {"start":"08:00"} with reply uid u, did d and token t gives an object
          // with start, uid, userToken=t and did. The token key is renamed to userToken.
          JSONObject sendJson = new JSONObject(jsonParams);
          sendJson.put("uid", uid);
          sendJson.put("userToken", token);
          sendJson.put("did", did);

          HttpModel httpModel = new HttpModel();
          httpModel.setUrl("https://service.example/AirMateWeb/workHour2/saveWorkHour");
          Map<String, String> params = new HashMap<>();
          params.put("data", sendJson.toString());
          httpModel.setParams(params);
          httpModel.setMethod(HttpModel.Method.POST);
          XHttpData httpData = new XHttpData(httpModel);
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, httpData, this, message.getEvent());
          XSendEngine.getInstance().sendMessage(mailer);
        } else {
          // Any other Gizwits reply is forwarded to the web view as text.
          XDataPackage xData = new XDataPackage(XHandleType.Webview, data.getData().toString());
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, xData, this, message.getEvent());
          XSendEngine.getInstance().sendMessage(mailer);
        }
      } catch (Exception e) {

      }

    }


  }
}
