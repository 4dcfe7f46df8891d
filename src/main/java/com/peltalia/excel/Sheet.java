package com.peltalia.excel;

/**
 * Excel工作表接口。
 */
public interface Sheet {
	/**
	 * 取得工作表名称。
	 * 
	 * @return 工作表名称。
	 */
	String getName();

	/**
	 * 取得数据行数。
	 * 
	 * @return 数据行数。
	 */
	int getRowCount();

	/**
	 * 读取一行数据。
	 * 
	 * @param rowIndex 数据行序号。
	 * @return 行数据，每个单元格一个值。
	 * @throws ExcelException 单元格为错误值时抛出。
	 */
	Object[] readRow(int rowIndex) throws ExcelException;
}
