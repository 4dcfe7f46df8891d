/*
 * Adapts a JExcelAPI sheet to the package Sheet interface. The name and row count pass straight
 * through, and readRow turns each cell into a plain Java value chosen by its cell type, with
 * formula results treated like literal cells.
 */
package com.peltalia.excel.jxl;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.ErrorCell;
import jxl.NumberCell;
import jxl.biff.formula.FormulaErrorCode;

import com.peltalia.excel.ExcelException;

/**
 * 基于JExcelAPI的Excel工作表实现类。
 */
public class Sheet implements com.peltalia.excel.Sheet {
	private jxl.Sheet sheet; // JExcelAPI工作表

	/**
	 * Package-private, so only classes in this package, such as the jxl Workbook, create these
	 * wrappers.
	 */
	Sheet(jxl.Sheet sheet) {
		this.sheet = sheet;
	}

	public String getName() {
		return sheet.getName();
	}

	public int getRowCount() {
		return sheet.getRows();
	}

	/**
	 * 读取一行数据：数字为Double，日期为Date，布尔值为Boolean，空单元格为null，其他为单元格文本。
	 * 
	 * @param rowIndex 数据行序号。
	 * @return 行数据。
	 * @throws ExcelException 单元格为错误值（如#DIV/0!）时抛出。
	 */
	public Object[] readRow(int rowIndex) throws ExcelException {
		Cell[] cells = sheet.getRow(rowIndex);
		// There is one slot per cell that jxl returns for the row, so rows of one sheet may differ
		// in length.
		Object[] data = new Object[cells.length];

		for (int i = 0; i < cells.length; i++) {
			CellType type = cells[i].getType();

			// The first error cell aborts the whole row, and the row and column indices in the
			// message are zero-based as passed in.
			if (type == CellType.ERROR || type == CellType.FORMULA_ERROR) {
				throw new ExcelException(new StringBuffer("工作表[").append(
						getName()).append("]第").append(rowIndex).append("行第")
						.append(i).append("列为错误值: ").append(
								FormulaErrorCode.getErrorCode(
										((ErrorCell) cells[i]).getErrorCode())
										.getDescription()).toString());
			} else if (type == CellType.NUMBER
					|| type == CellType.NUMBER_FORMULA) {
				// Every number is boxed as Double, so an integer 3 reads back as 3.0.
				data[i] = new Double(((NumberCell) cells[i]).getValue());
			} else if (type == CellType.DATE || type == CellType.DATE_FORMULA) {
				data[i] = ((DateCell) cells[i]).getDate();
			} else if (type == CellType.BOOLEAN
					|| type == CellType.BOOLEAN_FORMULA) {
				data[i] = Boolean.valueOf(((BooleanCell) cells[i]).getValue());
			} else if (type != CellType.EMPTY) {
				data[i] = cells[i].getContents();
			}
		}

		return data;
	}
}
