package com.elberex.value;

/**
 * One coupon row of CouponAdapter; time_to is the end time in epoch milliseconds.
 */
public class CouponValue {
	private String name;
	private String price;
	private String description;
	private String created_at;
	private String valid_from;
	private String valid_to;
	private long time_to;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getValid_from() {
		return valid_from;
	}

	public String getValid_to() {
		return valid_to;
	}

	public long getTime_to() {
		return time_to;
	}
}
