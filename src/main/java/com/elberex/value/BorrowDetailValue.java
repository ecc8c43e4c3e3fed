package com.elberex.value;

/**
 * One borrowing record: id, amount, status code or label, time, type, overdue interest.
 */
public class BorrowDetailValue {
	private String borrId;
	private String money;
	private String status;
	private String status_label;
	private String time;
	private String type;
	private String yuQiLiXiMoney;

	public String getBorrId() {
		return borrId;
	}

	public void setBorrId(String borrId) {
		this.borrId = borrId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_label() {
		return status_label;
	}

	public void setStatus_label(String status_label) {
		this.status_label = status_label;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYuQiLiXiMoney() {
		return yuQiLiXiMoney;
	}

	public void setYuQiLiXiMoney(String yuQiLiXiMoney) {
		this.yuQiLiXiMoney = yuQiLiXiMoney;
	}
}
