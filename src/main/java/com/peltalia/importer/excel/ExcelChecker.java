package com.peltalia.importer.excel;

import com.peltalia.excel.Sheet;
import com.peltalia.excel.Workbook;
import com.peltalia.importer.Importer;
import com.peltalia.importer.ImporterChecker;

/**
 * Excel导入器操作执行接口，定义了用于Excel导入的操作方法。
 */
public interface ExcelChecker extends ImporterChecker {
	/**
	 * 打开工作簿监听方法。
	 * 
	 * @param wb 工作簿对象。
	 * @return 是否继续执行操作。true，继续；false，停止。
	 */
	boolean onOpenWorkbook(Workbook wb);

	/**
	 * 打开工作表监听方法。
	 * 
	 * @param sheet 工作表对象。
	 * @return 是否处理该工作表。true，处理；false，忽略。
	 */
	boolean onOpenSheet(Sheet sheet);

	/**
	 * 读取数据行监听方法。
	 * 
	 * @param importer 导入器。
	 * @param sheetIndex 工作表序号。
	 * @param rowIndex 数据行序号。
	 * @param data 行数据。
	 * @return 是否处理该行数据。true，处理；false，忽略。
	 */
	boolean onReadRow(Importer importer, int sheetIndex, int rowIndex,
			Object[] data);

	/**
	 * 关闭工作簿监听方法。
	 * 
	 * @param wb 工作簿对象。
	 */
	void onCloseWorkbook(Workbook wb);
}
