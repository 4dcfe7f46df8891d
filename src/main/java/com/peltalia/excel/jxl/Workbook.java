/*
 * Wraps a JExcelAPI workbook opened from a stream, turning parse and I/O failures into
 * ExcelException and handing out sheets in the jxl Sheet adapter. open must succeed before sheets
 * are counted or fetched.
 */
package com.peltalia.excel.jxl;

import java.io.IOException;
import java.io.InputStream;

import jxl.read.biff.BiffException;

import com.peltalia.excel.ExcelException;

/**
 * 基于JExcelAPI的Excel工作簿实现类。
 */
public class Workbook implements com.peltalia.excel.Workbook {
	private jxl.Workbook workbook; // JExcelAPI工作簿

	public void open(InputStream is) throws ExcelException {
		try {
			workbook = jxl.Workbook.getWorkbook(is);
		} catch (BiffException | IOException ex) {
			throw new ExcelException("工作簿打开失败: " + ex.getMessage(), ex);
		}
	}

	public int getSheetCount() {
		return workbook.getNumberOfSheets();
	}

	public com.peltalia.excel.Sheet getSheet(int index) {
		return new Sheet(workbook.getSheet(index));
	}

	public void close() {
		// The field stays null if open failed, so close then does nothing.
		if (workbook != null) {
			workbook.close();
		}
	}
}
