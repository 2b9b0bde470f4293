/*
 * Routes incoming messages to one handler per action and turns the SDK's listener callbacks into
 * hooks that subclasses can override. The Context constructor builds the static action map by
 * registering one instance of each drive subclass, keyed by its action type. receivedMail then
 * looks up the handler for a message's action and runs its event. Every drive inherits sdkListener
 * and deviceListener, whose methods forward to no-op hooks, so a drive gets SDK results only after
 * setting its own listener on the SDK. The device list and its lookup helpers are static, so all
 * drives share one list.
 */
package com.velrotro.airmate.drive.gizwits;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.airmate.drive.gizwits.global.IGEvent;
import com.velrotro.airmate.drive.gizwits.global.IGizwits;
import com.velrotro.airmate.drive.gizwits.xdata.XGizwitsData;
import com.velrotro.airmate.drive.util.gizwits.MessageCenter;
import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;
import com.xtremeprog.xpgconnect.XPGWifiSSID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GizwitsDrive implements IHandle {

    public static XPGWifiDevice currDevice;
    public static boolean lock = true;

    /**
     * Static, so one map serves every instance. Each call to the Context constructor replaces it
     * with a new, empty map before registering.
     */
    private static Map<GizwitsActionType, IGizwits> gizwitsMap;
    protected static List<XPGWifiDevice> xpgwifidevicelist;
    /**
     * One list for all drives. FindOnlineDeviceDrive clears and refills it with online devices,
     * and the find helpers search it.
     */
    protected static List<XPGWifiDevice> deviceslist = new ArrayList<XPGWifiDevice>();
    /**
     * Subclasses that declare their own private mCenter hide this static field and use their own.
     */
    public static MessageCenter mCenter;
    /**
     * This is the same DeviceStatusDrive instance that is registered in the action map.
     */
    static DeviceStatusDrive deviceStatusDrive;
    protected static final int NEW_DEVICE = 0;

    /**
     * One listener object per drive instance. Each method calls the hook of the same name on the
     * enclosing instance, so a subclass overrides only the hooks it needs, and the others fall
     * through to the empty defaults below.
     */
    public XPGWifiSDKListener sdkListener = new XPGWifiSDKListener() {
        public void didBindDevice(int error, String errorMessage, String did) {
            GizwitsDrive.this.didBindDevice(error, errorMessage, did);
        }

        public void didUnbindDevice(int error, String errorMessage, String did) {
            GizwitsDrive.this.didUnbindDevice(error, errorMessage, did);
        }

        public void didChangeUserPassword(int error, String errorMessage) {
            GizwitsDrive.this.didChangeUserPassword(error, errorMessage);
        }

        public void didRequestSendVerifyCode(int error, String errorMessage) {
            GizwitsDrive.this.didRequestSendVerifyCode(error, errorMessage);
        }

        public void didRequestSendPhoneSMSCode(int result, String errorMessage) {
            GizwitsDrive.this.didRequestSendPhoneSMSCode(result, errorMessage);
        }

        public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
            System.out.println("发现设备回调------------------>");
            GizwitsDrive.this.didDiscovered(error, devicesList);
        }

        public void didRegisterUser(int error, String errorMessage, String uid, String token) {
            GizwitsDrive.this.didRegisterUser(error, errorMessage, uid, token);
        }

        public void didUserLogin(int error, String errorMessage, String uid, String token) {
            GizwitsDrive.this.didUserLogin(error, errorMessage, uid, token);
        }

        public void didUserLogout(int error, String errorMessage) {
            GizwitsDrive.this.didUserLogout(error, errorMessage);
        }

        public void didSetDeviceWifi(int error, XPGWifiDevice device) {
            GizwitsDrive.this.didSetDeviceWifi(error, device);
        }

        public void didGetSSIDList(int error, List<XPGWifiSSID> ssidInfoList) {
            GizwitsDrive.this.didGetSSIDList(error, ssidInfoList);
        }

        public void didGetCaptchaCode(int result, String errorMessage, String token, String captchaId, String captchaURL) {
            GizwitsDrive.this.didGetCaptchaCode(result, errorMessage, token, captchaId, captchaURL);
        }

    };

    /**
     * The default hooks do nothing. A callback arriving for a hook the current drive does not
     * override is simply dropped.
     */
    protected void didChangeUserPassword(int error, String errorMessage) {
    }

    protected void didRequestSendVerifyCode(int error, String errorMessage) {
    }

    protected void didRequestSendPhoneSMSCode(int error, String errorMessage) {
    }

    protected void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
    }

    protected void didRegisterUser(int error, String errorMessage, String uid,
                                   String token) {
    }

    protected void didUserLogin(int error, String errorMessage, String uid,
                                String token) {
    }

    protected void didUserLogout(int error, String errorMessage) {
    }

    protected void didSetDeviceWifi(int error, XPGWifiDevice device) {
    }

    protected void didGetSSIDList(int error, List<XPGWifiSSID> ssidInfoList) {
    }

    public void didBindDevice(int error, String errorMessage, String did) {
    }

    public void didUnbindDevice(int error, String errorMessage, String did) {
    }

    /**
     * Per-device callbacks that forward to the device hooks below. FindOnlineDeviceDrive registers
     * this on each online device it finds.
     */
    public XPGWifiDeviceListener deviceListener = new XPGWifiDeviceListener() {
        public void didLogin(XPGWifiDevice device, int result) {
            GizwitsDrive.this.didLogin(device, result);
        }

        public void didQueryHardwareInfo(
                XPGWifiDevice device,
                int result,
                ConcurrentHashMap<String, String> hardwareInfo) {
            GizwitsDrive.this.didQueryHardwareInfo(device, result, hardwareInfo);
        }

        public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
            GizwitsDrive.this.didDeviceOnline(device, isOnline);
        }

        public void didDisconnected(XPGWifiDevice device) {
            GizwitsDrive.this.didDisconnected(device);
        }

        public void didReceiveData(XPGWifiDevice device,
                                   ConcurrentHashMap<String, Object> dataMap, int result) {
            System.out.println("获取状态--------------");
            System.out.println(GizwitsDrive.this.hashCode());

            // The boolean returned by the hook is discarded, since this listener method returns
            // nothing.
            GizwitsDrive.this.didReceiveData(device, dataMap, result);
        }
    };

    public void didLogin(XPGWifiDevice device, int result) {
    }

    public void didQueryHardwareInfo(XPGWifiDevice device, int result,
                                     ConcurrentHashMap<String, String> hardwareInfo) {
    }

    public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
    }

    public void didDisconnected(XPGWifiDevice device) {
    }

    /**
     * Returns true by default; deviceListener ignores the value either way.
     */
    public boolean didReceiveData(XPGWifiDevice device,
                                  ConcurrentHashMap<String, Object> dataMap, int result) {
        return true;
    }

    public void didGetCaptchaCode(int result, String errorMessage, String token, String captchaId, String captchaURL) {

    }

    /**
     * Only the Context constructor sets this field, so it stays null on instances built with the
     * no-arg constructor. Subclasses that declare their own setmanager hide it.
     */
    protected SettingManager setmanager;

    /**
     * Subclass constructors implicitly call this no-arg constructor. That is why building the
     * drives inside the Context constructor neither recurses nor resets gizwitsMap.
     */
    public GizwitsDrive() {
    }

    /**
     * Builds the routing table: each drive constructed here gets its own Context and is filed
     * under the action type it reports.
     */
    public GizwitsDrive(Context ctx) {
        setmanager = new SettingManager(ctx);
        mCenter = MessageCenter.getInstance(ctx.getApplicationContext());
        gizwitsMap = new HashMap<GizwitsActionType, IGizwits>();
        // addEvent keeps the first drive registered for each action type. If two drives reported
        // the same type, the one earlier in this order would handle it.
        addEvent(new AirLinkDrive(ctx));
        addEvent(new BindDeviceDrive(ctx));
        addEvent(new DeviceLoginDrive(ctx));
        // The status drive is kept in the static field as well as registered, so the same instance
        // is reachable both ways.
        deviceStatusDrive = new DeviceStatusDrive(ctx);
        addEvent(deviceStatusDrive);
        addEvent(new EmailRegisterDrive(ctx));
        addEvent(new EmailSetPwdDrive(ctx));
        addEvent(new FindOnlineDeviceDrive(ctx));
        addEvent(new ManualConfigurationDrive(ctx));
        addEvent(new ManualConfigurationSSIDDrive(ctx));
        addEvent(new PhoneRegisterCodeDrive(ctx));
        addEvent(new PhoneRegisterDrive(ctx));
        addEvent(new PhoneSetPwdDrive(ctx));
        addEvent(new SendMessageDrive(ctx));
        addEvent(new SettingManagerDrive(ctx));
        addEvent(new UserLoginDrive(ctx));
        addEvent(new WifiSSIDDrive(ctx));
        addEvent(new UnbindDeviceDrive(ctx));// 解绑
        addEvent(new UserLogoutDrive(ctx));
        addEvent(new UpdatePasswordDrive(ctx));
        addEvent(new FindAllDeviceDrive(ctx));

        addEvent(new AutoBindDeviceDrive(ctx));
        addEvent(new AirLinkFastDrive(ctx));
        addEvent(new DeviceDiscoveredDrive(ctx));
        addEvent(new DeviceListenerDrive(ctx));
        addEvent(new GetCaptchaCodeDrive(ctx));
        addEvent(new GetSMSCodeByImgDrive(ctx));
    }

    private void storeDeviceList(List<XPGWifiDevice> devices) {
        deviceslist = new ArrayList<XPGWifiDevice>();
        for (int i = 0; i < devices.size(); i++) {
            deviceslist.add(devices.get(i));
        }
    }

    /**
     * Linear search of the shared list for the first device whose MAC and did both equal the
     * arguments. Returns null when nothing matches or the list is empty. Both comparisons use
     * case-sensitive String.equals.
     */
    public static XPGWifiDevice findDeviceByMac(String mac, String did) {
        XPGWifiDevice xpgdevice = null;
        Log.i("count", deviceslist.size() + "");
        XPGWifiDevice device = null;
        for (int i = 0; i < deviceslist.size(); i++) {
            device = deviceslist.get(i);
            System.out.println("did:" + device.getDid() + " mac:" + device.getMacAddress());
            if (device != null) {
                Log.i("deviceMac", device.getMacAddress());
                if (device != null && device.getMacAddress().equals(mac) && device.getDid().equals(did)) {
                    xpgdevice = device;
                    break;
                }
            }
        }
        return xpgdevice;
    }

    /**
     * Matches on MAC alone. The first match wins, so with duplicate MACs the entry nearest the
     * front of the list is returned.
     */
    public static XPGWifiDevice findDeviceByMac(String mac) {
        XPGWifiDevice xpgdevice = null;
        Log.i("noDid count", deviceslist.size() + "");
        XPGWifiDevice device = null;
        for (int i = 0; i < deviceslist.size(); i++) {
            device = deviceslist.get(i);
            if (device != null) {
                Log.i("noDid deviceMac", device.getMacAddress());
                if (device != null && device.getMacAddress().equals(mac)) {
                    xpgdevice = device;
                    break;
                }
            }
        }
        return xpgdevice;
    }

    /**
     * Matches on did alone, with the same first-match, null-if-absent behaviour as the MAC
     * lookups.
     */
    public static XPGWifiDevice findDeviceByDid(String did) {
        XPGWifiDevice xpgdevice = null;
        Log.i("noMac count", deviceslist.size() + "");
        XPGWifiDevice device = null;
        for (int i = 0; i < deviceslist.size(); i++) {
            device = deviceslist.get(i);
            if (device != null) {
                Log.i("noDid deviceMac", device.getMacAddress());
                if (device != null && device.getDid().equals(did)) {
                    xpgdevice = device;
                    break;
                }
            }
        }
        return xpgdevice;
    }

    /**
     * Overwritten on every receivedMail. It carries the handler just looked up into the lines that
     * follow.
     */
    private IGizwits curGizwits;

    /**
     * An unregistered action type leaves null here, and receivedMail then does nothing.
     */
    public void setCurrentGizwits(GizwitsActionType actionType) {
        curGizwits = gizwitsMap.get(actionType);
    }

    /**
     * A duplicate action type is ignored rather than replacing the existing entry.
     */
    public void addEvent(IGizwits gizwits) {
        if (!gizwitsMap.containsKey(gizwits.getActionType())) {
            gizwitsMap.put(gizwits.getActionType(), gizwits);
        }
    }

    @Override
    public void receivedMail(XMailer message) {
        // Every mail delivered here must carry an XGizwitsData, because the package is cast to it
        // unchecked.
        XGizwitsData msg = (XGizwitsData) message.getDataPackage();
        // A message with no action type, an unregistered action, or a handler that returns no
        // event is dropped without any reply.
        if (msg.getActionType() != null) {
            setCurrentGizwits(msg.getActionType());
            if (curGizwits != null) {
                IGEvent iEvent = curGizwits.getGizwitsEvent();
                if (iEvent != null) {
                    // The whole mailer is passed, not just its package, so the handler can later
                    // send that same mailer back as its response.
                    iEvent.event(message);
                }
            }
        }

    }

    @Override
    public XAddress getXAddress() {
        // The address is the runtime class name, so a subclass instance reports its own class
        // rather than GizwitsDrive.
        return XAddress.createAddressInfo(this.getClass().getName());
    }

}
