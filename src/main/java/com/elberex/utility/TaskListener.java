package com.elberex.utility;

/**
 * taskWorking produces the result; taskComplete then receives the status and messages.
 */
public interface TaskListener {
	/**
	 * 执行任务，返回结果。
	 * @param Params
	 */
	String taskWorking(String[] Params);

	/**
	 * 任务完成后回调。
	 * @param Status
	 * @param Msg
	 */
	void taskComplete(String Status, String[] Msg);
}
