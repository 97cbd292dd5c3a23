/*
 * One spending record as strings. In the tests, a pay of 12 with game order "g-1" and item "sword"
 * appears here with order_number "g-1" and info "sword".
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 消费记录，字段值均为服务器返回的字符串
 */
public class PayLog implements Serializable {

	/**
	 * A fixed stream id keeps serialized instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String order_sn;
	/**
	 * Holds the order id the game passed to the pay call, e.g. "g-1".
	 */
	private String order_number;
	private String amount;
	/**
	 * Holds the item text the game sent with the pay call, e.g. "sword".
	 */
	private String info;
	private String source;
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
