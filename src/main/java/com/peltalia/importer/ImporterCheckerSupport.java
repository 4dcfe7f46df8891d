/*
 * Default checker that only writes debug log lines: a notice when the import starts and, at
 * finish, a summary of the importer's total, processed, imported, failed and ignored counts.
 */
package com.peltalia.importer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 导入检测器接口支持类
 * 
 */
public class ImporterCheckerSupport implements ImporterChecker {
    private static Log log = LogFactory.getLog(ImporterCheckerSupport.class);

    public void onStartImport(Importer importer) throws Exception {
        // Builds the message only when debug logging is on, so no string work is done otherwise.
        if (log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer(200);
            sb.append("导入器").append(importer.getCategory()).append("开始导入... ...");
            log.debug(sb.toString());
        }
    }

    public Runnable onFinishImport(Importer importer) throws Exception {
        if (log.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer(200);
            sb.append("导入器").append(importer.getCategory()).append("导入完成 : ");
            sb.append("总共").append(importer.getTotalCount()).append("条, ");
            sb.append("处理").append(importer.getProcessedCount()).append("条, ");
            sb.append("导入").append(importer.getImportedCount()).append("条, ");
            sb.append(importer.getFailedCount()).append("条导入失败, ");
            sb.append("忽略").append(importer.getIgnoredCount()).append("条.");
            log.debug(sb.toString());
        }

        // Returns no follow-up Runnable.
        return null;
    }
}
