package com.elberex.bean;

/**
 * One topic circle: id, name and image key; click marks the circle chosen in a picker.
 */
public class HotCircleBean {
	private int id;
	private String name;
	private String image_url;
	private boolean click;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}
}
