/*
 * Carries the fields of a user request to the Gizwits drives. Each page fills only what its action
 * needs, and the rest stay null. LoginPage sets username and password. PhoneRegisterPage and
 * PhoneSetPwdPage put the phone number into username and add the SMS code, password, token, or
 * captcha id and code.
 */
package com.velrotro.airmate.drive.gizwits.model;

public class GizwitsUserLogin {

	private String username;
	private String password;
	private String passwordNew;
	private String code;
	private String token;
	private String captchaId;
	private String captchaCode;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordNew() {
		return passwordNew;
	}

	public void setPasswordNew(String passwordNew) {
		this.passwordNew = passwordNew;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCaptchaId() {
		return captchaId;
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	public String getCaptchaCode() {
		return captchaCode;
	}

	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}
}
