/*
 * A user's balance figures as strings. The tests show id equal to the user's uid and gold starting
 * at "0".
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 用户账户信息，字段值均为服务器返回的字符串
 */
public class UserAccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the user's uid, matching UserInfo.getUid.
	 */
	private String id;
	private String mobile;
	private String nickname;
	/**
	 * Whole-number text: "0" for a new user, "18" after recharging 30 and spending 12.
	 */
	private String gold;
	private String score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
