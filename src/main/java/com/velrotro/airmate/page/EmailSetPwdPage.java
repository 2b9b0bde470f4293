/*
 * Starts the email password-setting flow for the "emailSetPwd" page by sending only the submitted
 * email to the Gizwits handler. The handler's reply is then relayed to the web view under the
 * event that sent the request.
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

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSetPwdPage extends AbsMessage implements IPage {

  @Override
  public String getPageBindName() {
    return "emailSetPwd";// PageType
  }

  @Override
  public List<IEvent> getPageEventList() {

    List<IEvent> result = new ArrayList<>();
    result.add(new IEvent() {

      @Override
      public String getEventBindName() {
        return "emailSetPwd";// ActionType
      }

      @Override
      public String event(String data) { // data是前端传过来的数据

        try {
          JSONObject js =new JSONObject(data);
            // Only the email is read; the login model's password is left unset.
            String email = js.getString("email");
            GizwitsUserLogin emailLogin = new GizwitsUserLogin();
            emailLogin.setUsername(email);

            // Here the action type is supplied through setActionType after the one-argument
            // constructor, before the mail is sent.
            XGizwitsData xGData = new XGizwitsData(emailLogin);
            xGData.setActionType(GizwitsActionType.GIZWITS_EMAIL_SET_PWD);

            XMailer mailer =
                XMailer.createMailer(XMessageType.Request, xGData, EmailSetPwdPage.this, this);

          XSendEngine.getInstance().sendMessage(mailer);

        } catch (JSONException e) {
          // Only JSONException is caught. A missing email prints a trace and sends nothing, while
          // any other exception from the send reaches the caller of event.
          e.printStackTrace();
        }
        return null;
      }

    });

    return result;
  }

  @Override
  public void receivedMail(XMailer message) {

    // Whatever the reply carries is converted to a string and forwarded as a Webview package under
    // the reply's event.
    String data = message.getDataPackage().getData().toString();
    XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
    XMailer mailer =
        XMailer.createMailer(XMessageType.Request, xData, EmailSetPwdPage.this, message.getEvent());
    XSendEngine.getInstance().sendMessage(mailer);
  }
}
