/*
 * Robolectric tests that drive the account and settings pages through AppHost, calling web view
 * events by name and checking their reply codes. Helpers build the JSON forms, read codes the app
 * logged, register a fresh phone number or sign in, and save settings the way the views do. Each
 * test starts its own AppHost, and settingsSurviveARestart starts a second one to check that saved
 * settings persist. Reply "0" is success; the tests expect "5" for a wrong code or captcha, "4"
 * for a wrong password and "3" for an unknown email.
 */
package com.velrotro.airmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.velrotro.airmate.drive.util.gizwits.SettingManager;
import com.velrotro.airmate.ui.R;
import com.velrotro.spocket.drive.SoundDrive;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.manager.XHandleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest {

	/**
	 * Values are inserted unescaped, so they must not contain quotes or backslashes.
	 */
	private static String account(String user, String password) {
		return "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}";
	}

	private static String phoneForm(String phone, String code, String password) {
		return "{\"phone\":\"" + phone + "\",\"code\":\"" + code + "\",\"password\":\"" + password + "\"}";
	}

	private static String smsCode(String phone) {
		// Finds the digits logged after "SMS code" and this phone number, so the test can enter
		// the code the app sent.
		return AppHost.logged("SMS code " + phone + " (\\d+)");
	}

	/** Registers a new phone user with a code sent directly, as the phoneRegister view does. */
	private static String registerPhone(AppHost app) {
		// The number is "139" plus nanoTime modulo 10^8; nanoTime 1234567890123 gives 13967890123,
		// and a small remainder such as 123 gives the shorter 139123.
		String phone = "139" + (System.nanoTime() % 100000000L);
		app.open("phoneRegister");
		assertEquals("0", app.event("getCode", "{\"phone\":\"" + phone + "\"}"));
		// The wrong code "x" must be refused with "5" before the real one is sent.
		assertEquals("5", app.event("phoneRegister", phoneForm(phone, "x", "secret1")));
		assertEquals("0", app.event("phoneRegister", phoneForm(phone, smsCode(phone), "secret1")));
		return phone;
	}

	@Test
	public void registersByPhoneWithACodeSentDirectly() {
		AppHost app = new AppHost();
		String phone = registerPhone(app);
		app.open("login");
		// A login with the new number as username shows the registration stored the password.
		assertEquals("0", app.event("login", account(phone, "secret1")));
	}

	@Test
	public void registersByPhoneWithACodeGotByCaptcha() throws Exception {
		AppHost app = new AppHost();
		String phone = "138" + (System.nanoTime() % 100000000L);
		app.open("phoneRegister");
		// The getCaptcha reply holds result, token and captchaId, and getCodeByCaptcha needs all
		// three.
		JSONObject captcha = new JSONObject(app.event("getCaptcha", "{}"));
		assertEquals(0, captcha.getInt("result"));
		String captchaId = captcha.getString("captchaId");
		JSONObject form = new JSONObject().put("phone", phone).put("token", captcha.getString("token"))
				.put("captchaId", captchaId).put("captchaCode", "no");
		assertEquals("5", app.event("getCodeByCaptcha", form.toString()));
		// The captcha text is read from the log line for this captchaId; \S+ takes it up to the
		// first whitespace.
		form.put("captchaCode", AppHost.logged("captcha " + captchaId + " (\\S+)"));
		assertEquals("0", app.event("getCodeByCaptcha", form.toString()));
		// The captcha step led to an SMS code, so registration then proceeds as with a code sent
		// directly.
		assertEquals("0", app.event("phoneRegister", phoneForm(phone, smsCode(phone), "secret1")));
	}

	@Test
	public void loginIsRememberedAndAWrongPasswordRefused() throws Exception {
		AppHost app = new AppHost();
		String email = app.signIn();
		assertEquals("4", app.event("login", account(email, "wrong")));
		// getUser returns the remembered credentials, which the refused attempt must not have
		// replaced.
		JSONObject user = new JSONObject(app.event("getUser", "{}"));
		assertEquals(email, user.getString("username"));
		assertEquals("secret1", user.getString("password"));
	}

	@Test
	public void logOutEndsTheSessionAndForgetsTheCredentials() throws Exception {
		AppHost app = new AppHost();
		app.signIn();
		SettingManager session = new SettingManager(app.activity);
		// Requires a session token first, so the empty values after loginOut show a real change.
		assertFalse(session.getToken().isEmpty());
		app.open("userManager");
		assertEquals("0", app.event("loginOut", "{}"));
		assertEquals("", session.getUid());
		assertEquals("", session.getToken());
		app.open("login");
		JSONObject user = new JSONObject(app.event("getUser", "{}"));
		assertEquals("", user.getString("username"));
		assertEquals("", user.getString("password"));
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		AppHost app = new AppHost();
		String email = app.signIn();
		app.open("userManager");
		// A wrong old password must be refused; any reply except "0" passes.
		assertNotEquals("0", app.event("updateAccount", "{\"oldPassword\":\"wrong\",\"newPassword\":\"secret2\"}"));
		assertEquals("0", app.event("updateAccount", "{\"oldPassword\":\"secret1\",\"newPassword\":\"secret2\"}"));
		app.open("login");
		// the remembered password is the old one: it is forgotten
		assertEquals("", new JSONObject(app.event("getUser", "{}")).getString("password"));
		// After the change the old password fails with "4", and only the new one logs in.
		assertEquals("4", app.event("login", account(email, "secret1")));
		assertEquals("0", app.event("login", account(email, "secret2")));
	}

	@Test
	public void resetsThePasswordByPhoneCode() {
		AppHost app = new AppHost();
		String phone = registerPhone(app);
		app.open("phoneSetPwd");
		assertEquals("0", app.event("getCode", "{\"phone\":\"" + phone + "\"}"));
		// As in registration, a wrong code is refused with "5" before the logged one is used.
		assertEquals("5", app.event("phoneSetPwd", phoneForm(phone, "x", "secret2")));
		assertEquals("0", app.event("phoneSetPwd", phoneForm(phone, smsCode(phone), "secret2")));
		app.open("login");
		assertEquals("4", app.event("login", account(phone, "secret1")));
		assertEquals("0", app.event("login", account(phone, "secret2")));
	}

	@Test
	public void resetsThePasswordByEmail() {
		AppHost app = new AppHost();
		String email = app.signIn();
		app.open("emailSetPwd");
		assertEquals("0", app.event("emailSetPwd", "{\"email\":\"" + email + "\"}"));
		// The address in the reset-mail log line must be the signed-in one.
		assertEquals(email, AppHost.logged("reset mail (\\S+)"));
		assertEquals("3", app.event("emailSetPwd", "{\"email\":\"nobody@example.org\"}"));
	}

	/** Saves settings as the configManager view does; setConfig gives no reply. */
	private static void setConfig(AppHost app, String json) {
		app.open("configManager");
		// The call goes to the page with a callback name rather than through event, since
		// setConfig gives no reply to wait for; the pump follows so the test goes on only after
		// it.
		app.page.event("setConfig", json, "setConfigCb");
		app.pump();
	}

	/** Signs in and logs in to the fan, as a user does before its control view. */
	private static AppHost withFan() {
		AppHost app = new AppHost();
		app.signIn();
		// The fan with this mac is logged in so the control view can send its command.
		app.loginDevice("ACCF23000005");
		return app;
	}

	/** Whether the control view's button sound is heard when it sends a command. */
	private static boolean clickHeard(AppHost app) throws Exception {
		// SoundDrive's pool is private, so reflection is used to reach its shadow and see which
		// sounds were played.
		Field pool = SoundDrive.class.getDeclaredField("pool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(XHandleManager.getDrive(XHandleType.Sound)));
		// Clearing first makes the result depend only on this one command.
		sounds.clearPlayed();
		app.open("control");
		// The command asks for the click sound, which the tests below expect to play only when
		// IS_VOICE is "1".
		app.page.event("sendmessage", "{\"sound\":\"click\",\"swing\":1}", "sendmessageCb");
		app.pump();
		return sounds.wasResourcePlayed(R.raw.click);
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		AppHost app = withFan();
		setConfig(app, "{\"IS_VOICE\":\"1\",\"IS_SHAKE\":\"0\",\"KEY_VOICE_NAME\":\"snd129\"}");
		// A new AppHost stands in for a restart, so the values read next must come from storage.
		app = new AppHost();
		app.open("configManager");
		JSONObject config = new JSONObject(app.event("getConfig", "{}"));
		assertEquals("1", config.getString("IS_VOICE"));
		assertEquals("0", config.getString("IS_SHAKE"));
		assertEquals("snd129", config.getString("KEY_VOICE_NAME"));
		assertTrue(clickHeard(app));
	}

	@Test
	public void voiceSettingTurnsTheSoundOnAndOff() throws Exception {
		AppHost app = withFan();
		// With no voice setting saved yet, the click is expected to be silent.
		assertFalse(clickHeard(app));
		setConfig(app, "{\"IS_VOICE\":\"1\"}");
		assertTrue(clickHeard(app));
		setConfig(app, "{\"IS_VOICE\":\"0\"}");
		assertFalse(clickHeard(app));
	}
}
