/*
 * Registers an Excel import definition under the category "example", takes an importer for it from
 * the factory and runs it on the workbook file named by the first argument. Each row reaches the
 * Printer interceptor, which prints it. One checker class is given for all six checkpoints. The
 * main thread polls the end time until the import finishes, closes the file, and then prints the
 * counters and the collected messages.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import com.peltalia.importer.Importer;
import com.peltalia.importer.ImporterDef;
import com.peltalia.importer.ImporterFactory;
import com.peltalia.importer.ImporterInterceptor;

/**
 * 示例: 导入命令行指定的Excel工作簿, 打印每一行和导入结果.
 */
public class ImportExample {

    /** 打印收到的每一行 */
    public static class Printer implements ImporterInterceptor {
        public void deal(Importer importer, Object[] row) throws Exception {
            System.out.println(Arrays.asList(row));
        }
    }

    public static void main(String[] args) throws Exception {
        ImporterDef def = new ImporterDef();
        def.setCategory("example");
        def.setImporterClazz("com.peltalia.importer.excel.ExcelImporter");
        def.setImporterChecker(new int[] { Importer.CHECK_POINT_START_IMPORT, Importer.CHECK_POINT_OPEN_WORKBOOK,
                Importer.CHECK_POINT_OPEN_SHEET, Importer.CHECK_POINT_READ_ROW, Importer.CHECK_POINT_CLOSE_WORKBOOK,
                Importer.CHECK_POINT_FINISH_IMPORT }, "com.peltalia.importer.excel.ExcelImporterChecker");
        def.addImporterInterceptor(Printer.class.getName());
        ImporterFactory.registerImporter(def);

        Importer importer = ImporterFactory.getImporter("example");
        // Throws ArrayIndexOutOfBoundsException when no file path is passed.
        InputStream is = new FileInputStream(args[0]);
        importer.setSource(is);
        importer.start();
        // The stream is closed only after the end time is set, so the importer is not left reading
        // a closed source.
        while (importer.getEndTime() == null) {
            Thread.sleep(50);
        }
        is.close();

        System.out.println("总共" + importer.getTotalCount() + "条, 处理" + importer.getProcessedCount() + "条, 导入"
                + importer.getImportedCount() + "条, 忽略" + importer.getIgnoredCount() + "条, 失败"
                + importer.getFailedCount() + "条.");
        System.out.print(importer.getInfoMessage());
        System.out.print(importer.getErrorMessage());
    }
}
