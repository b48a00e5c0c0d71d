package com.belvivik.common.util;

public class MathUtil {

	/**
	 * 整除并向上取整
	 * @param dividend 被除数
	 * @param divisor 除数
	 * @return 上取整后的商
	 */
	public static long divideCeil(long dividend, long divisor) {
		if (divisor != 0)
			return (dividend + divisor - 1) / divisor;
		else
			return Long.MAX_VALUE;
	}
}
