package com.peltalia.excel;

import java.io.InputStream;

/**
 * Excel工作簿接口。
 */
public interface Workbook {
	/**
	 * 从输入流打开工作簿。
	 * 
	 * @param is 输入流。
	 * @throws ExcelException 输入流不是可读取的工作簿时抛出。
	 */
	void open(InputStream is) throws ExcelException;

	/**
	 * 取得工作表数。
	 * 
	 * @return 工作表数。
	 */
	int getSheetCount();

	/**
	 * 取得工作表。
	 * 
	 * @param index 工作表序号。
	 * @return 工作表对象。
	 */
	Sheet getSheet(int index);

	/**
	 * 关闭工作簿，释放资源。
	 */
	void close();
}
