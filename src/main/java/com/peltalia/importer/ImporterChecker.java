package com.peltalia.importer;

/**
 * 导入检测器接口
 * 
 */
public interface ImporterChecker {

    /** 导入开始被调用 */
    public void onStartImport(Importer importer) throws Exception;

    /** 导入结束被调用 */
    public Runnable onFinishImport(Importer importer) throws Exception;

}
