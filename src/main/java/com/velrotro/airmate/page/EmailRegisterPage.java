/*
 * Handles email sign-up for the "emailRegister" page. The email and password from the front end go
 * into a login model and out as a Gizwits email-register request. The reply arrives in
 * receivedMail and is forwarded as a string to the web view under the event that started it.
 */
package com.velrotro.airmate.page;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.model.GizwitsUserLogin;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.AbsMessage;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmailRegisterPage extends AbsMessage implements IPage {

  /**
   * Each emailRegister event overwrites this with the latest submitted values.
   */
  private String email;
  private String password;

  @Override
  public String getPageBindName() {
    return "emailRegister";// PageType
  }

  @Override
  public List<IEvent> getPageEventList() {
    List<IEvent> result = new ArrayList<>();
    result.add(new IEvent() {
      @Override
      public String getEventBindName() {
        return "emailRegister";// ActionType
      }

      @Override
      public String event(String data) { // data是前端传过来的数据
        try {
          // Both email and password must be present; otherwise getString throws, the trace is
          // printed and no request is sent.
          JSONObject json = new JSONObject(data);
          email = json.getString("email");
          password = json.getString("password");
          GizwitsUserLogin emailLogin = new GizwitsUserLogin();
          // The email serves as the login model's username.
          emailLogin.setUsername(email);
          emailLogin.setPassword(password);
          XGizwitsData xGData = new XGizwitsData(GizwitsActionType.GIZWITS_EMAIL_REGISTER,
              emailLogin);
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, xGData, EmailRegisterPage.this, this);
          XSendEngine.getInstance().sendMessage(mailer);
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }
    });
    return result;
  }

  @Override
  public void receivedMail(XMailer message) {

    // The reply payload is turned into a string and sent back as a Webview package carrying the
    // original event.
    String data = message.getDataPackage().getData().toString();
    XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
    XMailer mailer =
        XMailer.createMailer(XMessageType.Request, xData, EmailRegisterPage.this,
            message.getEvent());
    XSendEngine.getInstance().sendMessage(mailer);
  }
}
