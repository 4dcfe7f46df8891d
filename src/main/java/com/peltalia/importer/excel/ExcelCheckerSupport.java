/*
 * Gives every Excel check point a default that lets processing continue, so subclasses override
 * only the hooks they need.
 */
package com.peltalia.importer.excel;

import com.peltalia.excel.Sheet;
import com.peltalia.excel.Workbook;
import com.peltalia.importer.Importer;
import com.peltalia.importer.ImporterCheckerSupport;

/**
 * 导入器事件操作接口的适配器类，空的接口实现，提供继承使用。
 */
public class ExcelCheckerSupport extends ImporterCheckerSupport implements
		ExcelChecker {
	public boolean onOpenWorkbook(Workbook wb) {
		return true;
	}

	public boolean onOpenSheet(Sheet sheet) {
		return true;
	}

	/**
	 * Returning true makes ExcelImporter process every row.
	 */
	public boolean onReadRow(Importer importer, int sheetIndex, int rowIndex,
			Object[] data) {
		return true;
	}

	public void onCloseWorkbook(Workbook wb) {
	}
}
