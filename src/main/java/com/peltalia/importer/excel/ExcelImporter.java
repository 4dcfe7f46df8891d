/*
 * Imports rows from an Excel workbook read from the inherited input stream and passes each row to
 * the registered interceptors. run() opens the workbook, walks every sheet and row, and fetches a
 * checker at each check point. Only an ExcelChecker can veto a workbook, sheet or row; a missing
 * or plain checker lets processing go on. Each row is counted as failed, ignored or imported, and
 * the begin and end times bracket the run.
 */
package com.peltalia.importer.excel;

import com.peltalia.excel.ExcelException;
import com.peltalia.excel.Sheet;
import com.peltalia.excel.Workbook;
import com.peltalia.importer.AbstractImporter;
import com.peltalia.importer.ImporterChecker;
import com.peltalia.importer.ImporterFactory;
import com.peltalia.importer.ImporterInterceptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Excel导入器实现类。
 */
public class ExcelImporter extends AbstractImporter {
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Calendar beginTime; // 开始导入时间

	private Calendar endTime; // 完成时间

	/**
	 * 取得开始的时间。
	 * 
	 * @return 开始的时间。
	 */
	public Calendar getBeginTime() {
		return beginTime;
	}

	/**
	 * 取得完成的时间。
	 * 
	 * @return 完成的时间。
	 */
	public Calendar getEndTime() {
		return endTime;
	}

	/**
	 * 执行导入操作。
	 */
	public void run() {
		Workbook wb = null;
		Sheet sheet = null;
		ImporterChecker checker = null;
		ExcelChecker excelChecker = null;
		Object[] data = null;
		int sheetCount = 0;
		int rowCount = 0;
		int i = 0, j = 0;
		Runnable task = null;

		// Created before the try block so the finally clause can always close it, even when
		// start-up or opening fails.
		wb = new com.peltalia.excel.jxl.Workbook();

		// 初始化状态值。
		clearError();
		beginTime = Calendar.getInstance();
		processedCount = 0;

		ignoredCount = 0;
		failedCount = 0;
		importedCount = 0;

		try {
			// 导入开始前执行操作。
			checker = getImporterChecker(CHECK_POINT_START_IMPORT);
			if (checker != null) {
				checker.onStartImport(this);
			}

			if (is != null) {
				// 打开工作簿。
				wb.open(is);

				// 打开工作簿后执行操作。
				checker = getImporterChecker(CHECK_POINT_OPEN_WORKBOOK);

				if (checker instanceof ExcelChecker) {
					excelChecker = (ExcelChecker) checker;
				} else {
					excelChecker = null;
				}

				// A false result skips every sheet and the close-workbook hook, while the finally
				// block still closes the workbook.
				if (excelChecker == null || excelChecker.onOpenWorkbook(wb)) {
					sheetCount = wb.getSheetCount();

					for (i = 0; i < sheetCount; i++) {
						// Rows of all sheets are summed before processing starts, including sheets
						// that a checker later ignores.
						totalCount += wb.getSheet(i).getRowCount();
					}

					for (i = 0; i < sheetCount; i++) {
						// 导入被停止时直接结束，不再执行关闭工作簿的操作。
						if (!started) {
							return;
						}

						// 重新临时赋值。
						sheet = wb.getSheet(i);

						// 打开工作表前执行操作。
						checker = getImporterChecker(CHECK_POINT_OPEN_SHEET);

						if (checker instanceof ExcelChecker) {
							excelChecker = (ExcelChecker) checker;
						} else {
							excelChecker = null;
						}

						if (excelChecker == null
								|| excelChecker.onOpenSheet(sheet)) {
							rowCount = sheet.getRowCount();

							for (j = 0; j < rowCount; j++) {
								// Checked for each row before it is counted, so a stop leaves
								// processedCount at the rows actually begun.
								waitWhilePaused();
								if (!started) {
									return;
								}

								// 累加已处理记录条数。
								processedCount++;

								try {
									data = sheet.readRow(j);
								} catch (ExcelException ex) {
									// A row that cannot be read counts as processed and failed,
									// and it never reaches the row checker or the interceptors.
									failedCount++;

									logError(new StringBuffer("工作表[").append(
											sheet.getName()).append("]第").append(
											j).append("条数据读取失败: ").append(ex)
											.toString(), ex);
									continue;
								}

								// 读取每条数据准备入库前执行操作。
								checker = getImporterChecker(CHECK_POINT_READ_ROW);

								if (checker instanceof ExcelChecker) {
									excelChecker = (ExcelChecker) checker;
								} else {
									excelChecker = null;
								}

								// Example: 10 rows where row 3 fails to read and the checker
								// rejects row 5 give processed 10, failed 1, ignored 1, imported
								// 8.
								if (excelChecker == null
										|| excelChecker.onReadRow(this, i, j,
												data)) {
									// 获取匹配接口后开始处理每条数据。
									try {
										notifyInterceptors(data);
									} catch (Exception ex) {
										// 自主捕获异常，以处理失败。
										failedCount++;

										logError(
												new StringBuffer("工作表[").append(
														sheet.getName()).append(
														"]第").append(j).append(
														"条数据处理失败: ").append(ex)
														.toString(), ex);

										// Null cells print as "null" here, unlike getErrorState,
										// which leaves them blank.
										logError(getErrorData(data));
										continue;
									}

									// Reached only when no interceptor threw; with an empty
									// interceptor collection the row still counts as imported.
									importedCount++;
								} else {
									// 跳过处理详细数据。
									ignoredCount++;

									logInfo(new StringBuffer("工作表[").append(
											sheet.getName()).append("]第")
											.append(j).append("条数据忽略处理: ")
											.append(getInfoData(data))
											.toString());
								}

							}
						} else {
							// 跳过处理详细数据。
							ignoredCount += sheet.getRowCount();
							// An ignored sheet's rows count as processed and ignored in one step,
							// without reading any row.
							processedCount += sheet.getRowCount();

							logInfo(new StringBuffer("忽略工作表[").append(
									sheet.getName()).append("], 记录条数: ")
									.append(sheet.getRowCount()).toString());
						}

					}

					// 关闭工作簿前执行操作。
					checker = getImporterChecker(CHECK_POINT_CLOSE_WORKBOOK);

					if (checker instanceof ExcelChecker) {
						excelChecker = (ExcelChecker) checker;
					} else {
						excelChecker = null;
					}

					if (excelChecker != null) {
						excelChecker.onCloseWorkbook(wb);
					}
				}
			}
		} catch (Exception ex) {
			logError(new StringBuffer("Excel工作簿导入失败: ").append(ex).toString(),
					ex);

			// sheet, j and data still hold the last loop values, so this pinpoints where the
			// failure occurred; sheet is null when the failure happens before any sheet is
			// fetched.
			logError(getErrorState(sheet, j, data));
		} finally {
			if (wb != null) {
				wb.close();
			}

			endTime = Calendar.getInstance();
			// 完成导入后执行操作。
			try {
				checker = getImporterChecker(CHECK_POINT_FINISH_IMPORT);

				if (checker != null) {
					task = checker.onFinishImport(this);
				}

				if (task != null) {
					// The returned task runs on a new thread, so run() does not wait for it;
					// failures in this hook are logged and do not stop release().
					new Thread(task).start();
				}
			} catch (Exception ex) {
				logError(new StringBuffer("导入完成后处理失败: ").append(ex).toString(),
						ex);
			}

			release();
		}
	}

	// 错误状态值。
	private String getErrorState(Sheet sheet, int rowIndex, Object[] data) {
		StringBuffer sb = new StringBuffer(200);

		DateFormat df = new SimpleDateFormat(DATETIME_FORMAT);

		sb.append("异常发生时间: ").append(df.format(new Date())).append("\r\n");

		sb.append("异常发生记录: ");
		if (sheet != null) {
			sb.append("工作表[").append(sheet.getName()).append("]");
		}
		sb.append("第").append(rowIndex).append("行: [");
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] != null) {
					sb.append(data[i]);
				}

				sb.append(", ");
			}
			if (data.length > 0) {
				// Removes the trailing ", " left by the loop; an empty array appends nothing,
				// giving "[]". For {"a", null} the result is "[a, ]".
				sb.delete(sb.length() - 2, sb.length());
			}
		}
		sb.append("]").append("\r\n");

		sb.append("各项状态值: ");

		sb.append("总记录数: ").append(totalCount);

		sb.append("已处理: ").append(processedCount);
		sb.append("忽略条数: ").append(ignoredCount);
		sb.append("失败条数: ").append(failedCount);
		sb.append("导入条数: ").append(importedCount);

		return sb.toString();
	}

	// 错误数据项值。
	private String getErrorData(Object[] data) {
		StringBuffer sb = new StringBuffer(100);

		sb.append("[");
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				sb.append(data[i]);
				sb.append(", ");
			}
			if (data.length > 0) {
				sb.delete(sb.length() - 2, sb.length());
			}
		}
		sb.append("]");

		return sb.toString();
	}

	// 信息数据项值。
	private String getInfoData(Object[] data) {
		StringBuffer sb = new StringBuffer(100);

		sb.append("[");
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				sb.append(data[i]);
				sb.append(", ");
			}
			if (data.length > 0) {
				sb.delete(sb.length() - 2, sb.length());
			}
		}
		sb.append("]");

		return sb.toString();
	}

	// 抛出通知，让拦截器执行操作。
	private void notifyInterceptors(Object[] data) throws Exception {
		// 获取此导入器可用的拦截器。
		Collection interceptors = getInterceptors();

		// 遍历拦截器。
		Iterator it = interceptors.iterator();

		while (it.hasNext()) {
			ImporterInterceptor interceptor = (ImporterInterceptor) it.next();

			// The first interceptor that throws stops the loop, so later interceptors never see
			// that row.
			interceptor.deal(this, data);
		}
	}

	// 释放资源。
	private void release() {
		ImporterFactory.releaseImporter(this);
	}

}
