/*
 * Plain data holder for an order: task name, description, address and employee name, plus a list
 * of Coupon entries. It has getters, setters and three constructors, and stores and returns each
 * value as given, with no checks.
 */
package io.jchat.android.entity;

import java.util.List;

public class OrderBean {
	private String taskName;
	private String taskdecription;
	private String taskAddress;
	private String employeeName;
	/**
	 * Keeps the reference exactly as passed in, so changes the caller later makes to that list
	 * show through getList.
	 */
	private List<Coupon> list;
	
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskdecription() {
		return taskdecription;
	}
	public void setTaskdecription(String taskdecription) {
		this.taskdecription = taskdecription;
	}
	public String getTaskAddress() {
		return taskAddress;
	}
	public void setTaskAddress(String taskAddress) {
		this.taskAddress = taskAddress;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public List<Coupon> getList() {
		return list;
	}
	public void setList(List<Coupon> list) {
		this.list = list;
	}
	
	public OrderBean() {
		super();
	}
	public OrderBean(String taskName, String taskdecription,
			String taskAddress, String employeeName, List<Coupon> list) {
		super();
		this.taskName = taskName;
		this.taskdecription = taskdecription;
		this.taskAddress = taskAddress;
		this.employeeName = employeeName;
		this.list = list;
	}
	
	/**
	 * Leaves list null, so getList returns null until setList is called.
	 */
	public OrderBean(String taskName, String taskdecription,
			String taskAddress, String employeeName) {
		super();
		this.taskName = taskName;
		this.taskdecription = taskdecription;
		this.taskAddress = taskAddress;
		this.employeeName = employeeName;
		
	}
	
}
