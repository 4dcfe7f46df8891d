/*
 * Drives ExcelImporter end to end through ImporterFactory, using in-memory workbooks written with
 * jxl or Apache POI. The interceptor records each row in rows, and the checkers record what they
 * see in events. importer() registers a definition whose checkers and interceptor are the nested
 * classes. awaitEnd() polls until the factory no longer finds the importer, then checks that it
 * has ended. The factory creates the nested classes from class names, so they reach the tests only
 * through the static fields, which reset() clears before each test.
 */
package com.peltalia.importer.excel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaError;
import org.junit.Before;
import org.junit.Test;

import com.peltalia.excel.ExcelException;
import com.peltalia.excel.Sheet;
import com.peltalia.excel.Workbook;
import com.peltalia.importer.Importer;
import com.peltalia.importer.ImporterDef;
import com.peltalia.importer.ImporterFactory;
import com.peltalia.importer.ImporterInterceptor;

/**
 * 通过ImporterFactory导入Excel工作簿。
 */
public class ExcelImporterTest {
	/**
	 * Vector is synchronized, because the lists are written during the import while the test
	 * thread polls and reads them.
	 */
	static List rows = new Vector(); // 拦截器收到的行

	static List events = new Vector(); // 检查器收到的事件

	/**
	 * Set to true by reset, and set to false by one test to refuse the workbook so that no data is
	 * read.
	 */
	static boolean openWorkbook; // onOpenWorkbook的返回值

	/** 收集每一行；"boom"行抛出异常，"pause"行暂停导入。 */
	public static class Collector implements ImporterInterceptor {
		/**
		 * The "boom" check comes before the add, so a failing row is not collected. A "pause" row
		 * is still added after pausing, so it counts as processed, which the pause test relies on
		 * when it expects two processed rows.
		 */
		public void deal(Importer importer, Object[] row) throws Exception {
			if ("boom".equals(row[0])) {
				throw new IllegalStateException("boom");
			}
			if ("pause".equals(row[0])) {
				importer.pause();
			}
			rows.add(row);
		}
	}

	/** 记录各检查点的事件，忽略名为"skip"的工作表。 */
	public static class StepChecker extends ExcelCheckerSupport {
		public void onStartImport(Importer importer) {
			events.add("start");
		}

		/**
		 * The return value, set per test through openWorkbook, decides whether any sheet is read.
		 */
		public boolean onOpenWorkbook(Workbook wb) {
			events.add("workbook");
			return openWorkbook;
		}

		public boolean onOpenSheet(Sheet sheet) {
			events.add("sheet " + sheet.getName());
			// Returning false ignores the whole sheet, and the test expects its rows to be counted
			// as ignored and noted in the info message.
			return !"skip".equals(sheet.getName());
		}

		public void onCloseWorkbook(Workbook wb) {
			events.add("close");
		}

		public Runnable onFinishImport(Importer importer) {
			events.add("finish");
			// The test polls for "task" after awaitEnd, so it does not assume the returned task
			// has run by the time the import ends.
			return new Runnable() {
				public void run() {
					events.add("task");
				}
			};
		}
	}

	/** 忽略首列为"skip"的行。 */
	public static class RowChecker extends ExcelCheckerSupport {
		public boolean onReadRow(Importer importer, int sheetIndex,
				int rowIndex, Object[] data) {
			// Only the first cell is consulted, and false marks the row as ignored.
			return !"skip".equals(data[0]);
		}
	}

	@Before
	public void reset() {
		rows.clear();
		events.clear();
		openWorkbook = true;
	}

	// 注册导入器定义并从工厂取得导入器。
	private static Importer importer(String category, InputStream source) {
		ImporterDef def = new ImporterDef();
		def.setCategory(category);
		def.setImporterClazz(ExcelImporter.class.getName());
		// StepChecker covers five checkpoints and RowChecker covers the read-row one, and the
		// factory creates each from its class name.
		def.setImporterChecker(new int[] { Importer.CHECK_POINT_START_IMPORT,
				Importer.CHECK_POINT_OPEN_WORKBOOK,
				Importer.CHECK_POINT_OPEN_SHEET,
				Importer.CHECK_POINT_CLOSE_WORKBOOK,
				Importer.CHECK_POINT_FINISH_IMPORT }, StepChecker.class.getName());
		def.setImporterChecker(Importer.CHECK_POINT_READ_ROW, RowChecker.class
				.getName());
		def.addImporterInterceptor(Collector.class.getName());
		ImporterFactory.registerImporter(def);

		Importer importer = ImporterFactory.getImporter(category);
		importer.setSource(source);
		return importer;
	}

	// 等待导入器结束并从工厂释放。
	private static void awaitEnd(Importer importer) throws Exception {
		// Waits at most 500 × 10 ms, about 5 s, and stops early once the factory no longer finds
		// the importer. The end time must then be set.
		for (int i = 0; i < 500
				&& ImporterFactory.findImporter(importer.getId()) != null; i++) {
			Thread.sleep(10);
		}
		assertNotNull("导入未结束", importer.getEndTime());
		assertNull(ImporterFactory.findImporter(importer.getId()));
	}

	// 用jxl写出工作簿：每个工作表一组行，字符串、数字和日期各写为对应单元格。
	private static InputStream xls(String[] names, Object[][][] sheets)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = jxl.Workbook.createWorkbook(out);
		for (int s = 0; s < names.length; s++) {
			WritableSheet sheet = wb.createSheet(names[s], s);
			for (int r = 0; r < sheets[s].length; r++) {
				for (int c = 0; c < sheets[s][r].length; c++) {
					// Date values become DateTime cells and Number values become double number
					// cells. Anything else is cast to String and written as a label, so an Integer
					// 3 is stored as 3.0.
					Object v = sheets[s][r][c];
					if (v instanceof Date) {
						sheet.addCell(new DateTime(c, r, (Date) v));
					} else if (v instanceof Number) {
						sheet.addCell(new jxl.write.Number(c, r, ((Number) v)
								.doubleValue()));
					} else {
						sheet.addCell(new Label(c, r, (String) v));
					}
				}
			}
		}
		// The bytes are copied only after write and close, so the stream holds the finished
		// workbook.
		wb.write();
		wb.close();
		return new ByteArrayInputStream(out.toByteArray());
	}

	// 一个工作表，每行一个文本单元格。
	private static InputStream oneColumn(String[] firstCells) throws Exception {
		// For example, {"a", "pause"} gives one sheet named "rows" with the rows {"a"} and
		// {"pause"}.
		Object[][] sheet = new Object[firstCells.length][];
		for (int i = 0; i < firstCells.length; i++) {
			sheet[i] = new Object[] { firstCells[i] };
		}
		return xls(new String[] { "rows" }, new Object[][][] { sheet });
	}

	@Test
	public void importsEveryRowOfEverySheet() throws Exception {
		// A fixed instant, so the date read back can be compared with equals.
		Date date = new Date(1700000000000L);
		Importer importer = importer("import", xls(new String[] { "a", "b" },
				new Object[][][] {
						{ { "name", "amount", "day" }, { "x", new Integer(3), date } },
						{ { "y" } } }));
		importer.start();
		awaitEnd(importer);

		// There are three rows: the header and data row of sheet a, plus the one row of sheet b.
		// Header rows are imported like any other row.
		assertEquals(3, rows.size());
		Object[] row = (Object[]) rows.get(1);
		assertEquals("x", row[0]);
		assertEquals(new Double(3), row[1]);
		assertEquals(date, row[2]);
		assertEquals("y", ((Object[]) rows.get(2))[0]);
		assertEquals(3, importer.getTotalCount());
		assertEquals(3, importer.getProcessedCount());
		assertEquals(3, importer.getImportedCount());
		assertNotNull(importer.getBeginTime());
	}

	@Test
	public void checkersSteerTheImport() throws Exception {
		// Sheet a yields "x", which is imported, and "skip", which RowChecker ignores. Sheet skip
		// is ignored with its two rows, giving 4 processed, 1 imported and 3 ignored.
		Importer importer = importer("steer", xls(new String[] { "a", "skip" },
				new Object[][][] { { { "x" }, { "skip", "2" } }, { { "y" }, { "z" } } }));
		importer.start();
		awaitEnd(importer);

		assertEquals(1, rows.size());
		assertEquals(4, importer.getProcessedCount());
		assertEquals(1, importer.getImportedCount());
		assertEquals(3, importer.getIgnoredCount());
		// The ignored row's cells appear in the info message as a list.
		assertTrue(importer.getInfoMessage().contains("[skip, 2]"));
		assertTrue(importer.getInfoMessage().contains("忽略工作表[skip]"));
		// The finish task is polled separately, for up to 1 s, since it need not have run when
		// awaitEnd returns.
		for (int i = 0; i < 100 && !events.contains("task"); i++) {
			Thread.sleep(10);
		}
		assertEquals("[start, workbook, sheet a, sheet skip, close, finish, task]",
				events.toString());

		// 打开工作簿时返回false：不读取任何数据
		reset();
		openWorkbook = false;
		importer = importer("steer", oneColumn(new String[] { "x" }));
		importer.start();
		awaitEnd(importer);
		assertEquals(0, importer.getProcessedCount());
		assertTrue(rows.isEmpty());
		// With the workbook refused, the close checkpoint is not reached, but finish still runs.
		assertFalse(events.contains("close"));
		assertTrue(events.contains("finish"));
	}

	@Test
	public void failedRowsAreRecordedAndTheImportGoesOn() throws Exception {
		// "a" is imported, the #DIV/0! cell fails while reading, "boom" fails in the interceptor
		// and "c" is imported, giving 2 failed and 2 imported. The messages number the failing
		// rows 1 and 2, their zero-based indices.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("errors");
		sheet.createRow(0).createCell(0).setCellValue("a");
		sheet.createRow(1).createCell(0).setCellErrorValue(FormulaError.DIV0);
		sheet.createRow(2).createCell(0).setCellValue("boom");
		sheet.createRow(3).createCell(0).setCellValue("c");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);

		Importer importer = importer("failures", new ByteArrayInputStream(out
				.toByteArray()));
		importer.start();
		awaitEnd(importer);

		assertEquals(2, importer.getFailedCount());
		assertEquals(2, importer.getImportedCount());
		assertEquals(2, importer.getErrors().size());
		// The first error the collection returns is the read failure's ExcelException.
		assertTrue(importer.getErrors().iterator().next() instanceof ExcelException);
		String message = importer.getErrorMessage();
		assertTrue(message, message.contains("工作表[errors]第1条数据读取失败"));
		assertTrue(message, message.contains("#DIV/0!"));
		assertTrue(message, message.contains("工作表[errors]第2条数据处理失败"));
		assertTrue(message, message.contains("[boom]"));

		// 不是工作簿的输入流：导入失败并记录状态
		importer = importer("failures", new ByteArrayInputStream("not a workbook"
				.getBytes()));
		importer.start();
		awaitEnd(importer);
		// Opening fails before any row is read, so only the failure message with its status dump
		// is recorded and nothing is processed.
		assertTrue(importer.getErrorMessage().startsWith("Excel工作簿导入失败"));
		assertTrue(importer.getErrorMessage().contains("各项状态值"));
		assertEquals(0, importer.getProcessedCount());
	}

	@Test
	public void pausesResumesAndCancels() throws Exception {
		String[] cells = { "a", "pause", "c", "d" };
		Importer importer = importer("pause", oneColumn(cells));
		importer.start();
		// Waits up to 5 s for two processed rows: "a" and the "pause" row, which pauses the import
		// after being collected.
		for (int i = 0; i < 500 && importer.getProcessedCount() < 2; i++) {
			Thread.sleep(10);
		}
		// The extra 200 ms checks that the paused import makes no further progress and has not
		// ended.
		Thread.sleep(200);
		assertEquals(2, importer.getProcessedCount());
		assertNull(importer.getEndTime());

		// Calling start on the paused importer resumes it, and all four rows are then imported.
		importer.start();
		awaitEnd(importer);
		assertEquals(4, importer.getImportedCount());

		reset();
		importer = importer("pause", oneColumn(cells));
		importer.start();
		for (int i = 0; i < 500 && importer.getProcessedCount() < 2; i++) {
			Thread.sleep(10);
		}
		// The importer is already paused at the "pause" row here, which is why exactly two rows
		// are processed after cancel. Cancelling still reaches the finish checkpoint and releases
		// the importer.
		importer.cancel();
		awaitEnd(importer);
		assertEquals(2, importer.getProcessedCount());
		assertTrue(events.contains("finish"));
		assertFalse(ImporterFactory.getAllImporterList().contains(importer));
	}
}
