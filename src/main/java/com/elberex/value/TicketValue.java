package com.elberex.value;

/**
 * One option of a topic vote: key sent when voting, text (value), and after voting its count and
 * percent text; ischecked marks the options the user picked.
 */
public class TicketValue {
	private String key;
	private String value;
	private int count;
	private String percent;
	private boolean ischecked;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public boolean ischecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
