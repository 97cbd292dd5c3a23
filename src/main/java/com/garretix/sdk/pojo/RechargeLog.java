/*
 * One recharge record as strings. In the tests, a recharge of 30 appears with amount "30" and,
 * once the order is paid, an order_status equal to Contants.ORDER_STATUS_PAID.
 */
package com.garretix.sdk.pojo;

import java.io.Serializable;

/**
 * 充值记录，字段值均为服务器返回的字符串
 */
public class RechargeLog implements Serializable {

	/**
	 * A fixed stream id keeps serialized instances readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String order_number;
	private String amount;
	private String payment;
	/**
	 * Compare it with Contants.ORDER_STATUS_PAID as text; it is not a number.
	 */
	private String order_status;
	private String create_time;
	private String update_time;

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

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
