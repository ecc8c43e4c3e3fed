package com.elberex.utility;

import java.text.DecimalFormat;

public class MathTool {

	/** Money text with two decimals, e.g. 3.5 gives "3.50". */
	public static String getTwo(double value) {
		return new DecimalFormat("0.00").format(value);
	}
}
