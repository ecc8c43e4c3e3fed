package com.elberex.bean;

/**
 * The single row of an empty list: the hint text shown by PlaceholderAdapter.
 */
public class PlaceHolderBean {
	private String cluesText;

	public String getCluesText() {
		return cluesText;
	}

	public void setCluesText(String cluesText) {
		this.cluesText = cluesText;
	}
}
