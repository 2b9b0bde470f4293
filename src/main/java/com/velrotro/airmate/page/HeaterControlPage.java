/*
 * Drives the heater control page: it sends commands, status queries, device logins and listener
 * resets to the Gizwits handler, and relays the replies to the web view. Each command plays a
 * sound, wraps the page JSON in a cmd/entity0 envelope and opens a five-second window during which
 * listener replies are dropped. The lock flag and the child thread are shared between event
 * threads and the timer thread. updateLock and the timer's reset both hold the page monitor.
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

public class HeaterControlPage extends AbsMessage implements IPage {


  // 调度锁
  private volatile boolean lock = false;
  /**
   * Holds the running timer thread, or null when no window is open. updateLock starts a new timer
   * only while this is null.
   */
  private volatile Thread child;

  /**
   * 获取PageType
   */
  @Override
  public String getPageBindName() {
    return "heaterControl";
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
        return "sendMessage";
      }

      @Override
      public String event(String data) {
        try {
          ISoundDrive soundDrive =
              (ISoundDrive) XHandleManager.getDrive(XHandleType.Sound);
          // The sound plays before the JSON is parsed, so it plays even when the data is malformed
          // and nothing is sent.
          soundDrive.playSound();

          JSONObject jsonparam = new JSONObject(data);

          // Example: page data {"a":1} becomes {"cmd":1,"entity0":{"a":1}}.
          String gizwitsJson = ToGizwitsJson(jsonparam);

          XGizwitsData gizwitsData = new
              XGizwitsData(GizwitsActionType.GIZWITS_SEND_MESSAGE, gizwitsJson);

          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, gizwitsData, HeaterControlPage.this,
                  this);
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
        return "deviceStatus";
      }

      @Override
      public String event(String data) {

        // The raw page string is passed through unparsed, so no JSON check happens here.
        XGizwitsData gizwitsData = new XGizwitsData(
            GizwitsActionType.GIZWITS_DEVICE_STATUS, data);
        XMailer mailer =
            XMailer.createMailer(XMessageType.Request, gizwitsData, HeaterControlPage.this, this);
        XSendEngine.getInstance().sendMessage(mailer);
        return null;
      }
    });


    result.add(new IEvent() {

      @Override
      public String getEventBindName() {
        return "loginDevice";
      }

      @Override
      public String event(String data) {
        try {
          // Needs both mac and did; a missing key is swallowed silently and no login is sent.
          JSONObject json = new JSONObject(data);
          String mac = json.getString("mac");
          String did = json.getString("did");
          GizwitsDevice gizwitsDevice = new GizwitsDevice();
          gizwitsDevice.setDid(did);
          gizwitsDevice.setMac(mac);
          XGizwitsData gizwitsData = new XGizwitsData(
              GizwitsActionType.GIZWITS_DEVICE_LOGIN, gizwitsDevice);
          XMailer mailer =
              XMailer.createMailer(XMessageType.Request, gizwitsData, HeaterControlPage.this,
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
        return "deviceListener";
      }

      @Override
      public String event(String data) {
        System.out.println("重置监听器------------------");
        XGizwitsData gizwitsData = new XGizwitsData(
            GizwitsActionType.GIZWITS_DEVICE_LISTENER, data);
        XMailer mailer =
            XMailer.createMailer(XMessageType.Request, gizwitsData, HeaterControlPage.this, this);
        XSendEngine.getInstance().sendMessage(mailer);
        return null;
      }
    });
    return result;

  }

  public void sendMessageToWebView(String data, XMailer xMailer) {

    System.out.println("return data:" + data);
    XDataPackage xData = new XDataPackage(XHandleType.Webview, data);
    XMailer mailer =
        XMailer.createMailer(XMessageType.Request, xData, HeaterControlPage.this,
            xMailer.getEvent());
    XSendEngine.getInstance().sendMessage(mailer);
  }

  private String ToGizwitsJson(JSONObject jsonparam) {
    JSONObject jsonsend = new JSONObject();
    try
    {
      // The payload is nested under entity0 as a JSON object, not as a string.
      jsonsend.put("cmd", 1);
      jsonsend.put("entity0", jsonparam);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return jsonsend.toString();
  }

  @Override
  public void receivedMail(XMailer message) {


    try
    {
      // A package that is not XGizwitsData, or a reply without entity0, throws here or below and
      // is swallowed, so nothing reaches the web view.
      XGizwitsData data = (XGizwitsData) message.getDataPackage();
      String result = data.getData().toString();

      // Login replies go to the web view unchanged, and listener replies are dropped while the
      // lock is set. Every other reply, including listener replies after the window, must hold an
      // entity0 object, and only that object is forwarded.
      if (data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LOGIN) {
        sendMessageToWebView(result, message);
      } else if (data.getActionType() == GizwitsActionType.GIZWITS_DEVICE_LISTENER && lock) {
        System.out.println("上锁了");
      } else {
        JSONObject entity = new JSONObject(result).getJSONObject("entity0");
        sendMessageToWebView(entity.toString(), message);
      }
    }
    catch (Exception e) {}
  }

  /**
   * 更新调度锁，若有其它线程在计时，let不会执行
   */
  private synchronized void updateLock()
  {
    // Synchronized with the timer's reset, so a send either sees the running timer and leaves it
    // alone or starts a fresh one. Repeated sends do not extend the window: sends at 0 s and 3 s
    // fall in one window that closes at 5 s.
    if (child == null) {
      child = new Thread(new TimeThread());
      child.start();
    }
  }

  private class TimeThread extends Thread {

    @Override
    public void run() {
      try {
        lock = true;
        System.out.println("上锁");
        // The window lasts 5000 ms. lock and child are cleared together under the page monitor, so
        // updateLock never sees a finished timer as still running.
        Thread.sleep(5000);
        synchronized (HeaterControlPage.this) {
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
