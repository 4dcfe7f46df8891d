package com.peltalia.importer.excel;

/**
 * Excel导入器检查器的默认实现类。
 */
public class ExcelImporterChecker extends ExcelCheckerSupport {
}
