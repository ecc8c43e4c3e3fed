package com.elberex.bean;

/**
 * One coupon of the wallet. status is "useful", "used" or "overdue"; valid_from and valid_to are
 * server times (yyyy-MM-ddTHH:mm...).
 */
public class CouponBean {
	private String name;
	private String price;
	private String couponId;
	private String coupon_type;
	private String des;
	private String from;
	private String to;
	private String status;

	public CouponBean(String name, String price, String couponId, String coupon_type, String des, String from, String to, String status) {
		this.name = name;
		this.price = price;
		this.couponId = couponId;
		this.coupon_type = coupon_type;
		this.des = des;
		this.from = from;
		this.to = to;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getCouponPrice() {
		return price;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getDes() {
		return des;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getStatus() {
		return status;
	}
}
