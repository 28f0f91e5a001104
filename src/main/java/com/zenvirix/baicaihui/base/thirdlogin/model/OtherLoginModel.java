/*
 * Carries the profile a third-party login hands back as one Serializable object, so it can be
 * passed between pages as an Intent or Bundle extra. It has plain getters and setters with no
 * checks, and every field is null until set.
 */
package com.zenvirix.baicaihui.base.thirdlogin.model;

import com.zenvirix.baicaihui.base.thirdlogin.LoginManager;

import java.io.Serializable;

/**
 * Result of a QQ or WeChat login: avatar URL, nick name, open id and which login gave it.
 */
public class OtherLoginModel implements Serializable {
	private String avatar;
	private String nickName;
	private String openId;
	private LoginManager.LoginType type;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public LoginManager.LoginType getType() {
		return type;
	}

	public void setType(LoginManager.LoginType type) {
		this.type = type;
	}
}
