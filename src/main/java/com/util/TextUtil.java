package com.util;

public class TextUtil{
	/**
	 * 判断字符串是否为空字符串
	 * @param source  要判断的字符串
	 * @return true,为空;false,非空
	 */
	public static boolean isEmptyString(String source) {
		return source == null || source.length() == 0;
	}

	/**
	 * 判断手机串是否合法
	 * @param numberString 要判断的手机号
	 * @return true,合法;false非法
	 */
	public static boolean isPhoneNumber(String numberString) {
		boolean isNumber = false;
		// A null input throws. The number must be 11 digits starting with 13, 14, 15 or 18.
		if (!numberString.equals("") && numberString.length() == 11&& isNumber(numberString)&&(numberString.startsWith("13")
				||numberString.startsWith("18")||numberString.startsWith("15")||numberString.startsWith("14"))) {
			isNumber = true;
		}
		return isNumber;
	}
	
	/**
	 * 判断字符串是否为数字
	 * @param numberString
	 * @return
	 */
	public static boolean isNumber(String numberString) {
	    // The pattern accepts an empty string as a number.
	    return numberString.matches("^[0-9]*$");
	}

	/**
	 * 将字符串转换成Float型数据
	 * @param floatString
	 * @return Float
	 */
	public static float getFloat(String floatString) {
		float number = 0;
		try {
			// A failed parse returns 0, so bad input and "0" look the same.
			number = Float.parseFloat(floatString);
		} catch (Exception e) {
		}
		return number;
	}

	/**
	 * 将字符串转成int型数据
	 * @param intString 要转换的字符串
	 * @return int
	 */
	public static int getInt(String intString) {
		int number=0;
		try {
			// Only NumberFormatException is caught, so a null input throws NullPointerException.
			number=Integer.parseInt(intString.trim());
		} catch (NumberFormatException e) {
		}
		return number;
	}
	
	/**
	 * 将字符串转成double型数据
	 * @param doubleString 要转换的字符串
	 * @return
	 */
	public static Double getDouble(String doubleString) {
		Double number = 0.0;
		try {
			number = Double.parseDouble(doubleString);
		} catch (Exception e) {
		}
		return number;
	}
}
