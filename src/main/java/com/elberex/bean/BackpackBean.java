package com.elberex.bean;

/**
 * One backpack item: an exchanged card (isCard) or a coupon. end and from are server times
 * (yyyy-MM-ddTHH:mm...); status is "used" or "overdue" on the overdue screen.
 */
public class BackpackBean {
	private String name;
	private String des;
	private String price;
	private String id;
	private String from;
	private String end;
	private String precondition;
	private String status;
	private boolean isCard;

	public BackpackBean(String name, String id, String end, String precondition, boolean isCard) {
		this(name, id, end, precondition, null, isCard);
	}

	public BackpackBean(String name, String id, String end, String precondition, String status, boolean isCard) {
		this.name = name;
		this.id = id;
		this.end = end;
		this.precondition = precondition;
		this.status = status;
		this.isCard = isCard;
	}

	public BackpackBean(String name, String des, String price, String id, String from, String end, boolean isCard) {
		this(name, des, price, id, from, end, null, isCard);
	}

	public BackpackBean(String name, String des, String price, String id, String from, String end, String status, boolean isCard) {
		this.name = name;
		this.des = des;
		this.price = price;
		this.id = id;
		this.from = from;
		this.end = end;
		this.status = status;
		this.isCard = isCard;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getPrice() {
		return price;
	}

	public String getId() {
		return id;
	}

	public String getFrom() {
		return from;
	}

	public String getEnd() {
		return end;
	}

	public String getPrecondition() {
		return precondition;
	}

	public String getStatus() {
		return status;
	}

	public boolean isCard() {
		return isCard;
	}
}
