// Stands in for the helper class of the Alipay sample: parses the result string of the pay call,
// resultStatus={...};result={...};memo={...}. Status 9000 is paid, 8000 pending, 6001 cancelled.
package com.alipay;

public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result=")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo=")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	private static String valueOf(String part, String key) {
		return part.substring(key.length() + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
