package com.elberex.value;

/**
 * One wallet payment: signed amount, avatar key of the other side (owner), payment name, time.
 */
public class BalanceValue {
	private String amount;
	private String created_at;
	private String owner;
	private String payment_name;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPayment_name() {
		return payment_name;
	}

	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
}
