/*
 * Checked exception for workbook failures, with a message and an optional cause.
 */
package com.peltalia.excel;

/**
 * Excel工作簿读取异常。
 */
public class ExcelException extends Exception {
	public ExcelException(String message) {
		super(message);
	}

	public ExcelException(String message, Throwable cause) {
		super(message, cause);
	}
}
