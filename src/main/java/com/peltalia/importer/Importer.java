package com.peltalia.importer;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;

/**
 * <p>
 * Title: 导入器接口
 * </p>
 * <p>
 * Description: 定义导入器的基本行为
 * </p>
 */

public interface Importer {
    /**
     * <b>检查节点: 初始化导入对象<b> <br>
     */
    public static final int CHECK_POINT_START_IMPORT    = 0x00;

    /**
     * <b>检查节点: 打开工作簿<b> <br>
     */
    public static final int CHECK_POINT_OPEN_WORKBOOK   = 0x10;

    /**
     * <b>检查节点: 打开工作表<b> <br>
     */
    public static final int CHECK_POINT_OPEN_SHEET      = 0x20;

    /**
     * <b>检查节点: 读取行<b> <br>
     */
    public static final int CHECK_POINT_READ_ROW        = 0x40;

    /**
     * <b>检查节点: 关闭工作簿<b> <br>
     */
    public static final int CHECK_POINT_CLOSE_WORKBOOK  = 0x80;

    /**
     * <b>检查节点: 完成导入对象<b> <br>
     */
    public static final int CHECK_POINT_FINISH_IMPORT   = 0xFF;

    /**
     * 获得导入器的ID.
     * 
     * @return int
     */
    public int getId();

    /**
     * 获得导入器的类型.
     * 
     * @return String
     */
    public String getCategory();

    /**
     * 设置导入器的类型.
     * 
     * @param category
     */
    public void setCategory(String category);

    /**
     * 设置导入器的源文件
     * 
     * @param is
     */
    public void setSource(InputStream is);

    /**
     * 获得导入器的拥有者.
     * 
     * @return Object
     */
    public Object getOwner();

    /**
     * 设置导入器的拥有者.
     * 
     * @param owner
     */
    public void setOwner(Object owner);

    /**
     * 暂停导入。
     * 
     */
    public void pause();

    /**
     * 开始导入。
     * 
     */
    public void start();

    /**
     * 放弃导入。
     * 
     */
    public void cancel();

    /**
     * 取得数据记录总数。
     * 
     * @return long
     */
    public long getTotalCount();

    /**
     * 取得当前已处理的数据记录数。
     * 
     * @return long
     */
    public long getProcessedCount();

    /**
     * 取得被忽略的数据记录数。
     * 
     * @return long
     */
    public long getIgnoredCount();

    /**
     * 取得处理失败的数据记录数。
     * 
     * @return long
     */
    public long getFailedCount();

    /**
     * 取得已处理且有效的数据记录数。
     * 
     * @return long
     */
    public long getImportedCount();

    /**
     * 取得导入过程中的提示信息。
     * 
     * @return String
     */
    public String getInfoMessage();

    /**
     * 取得导入过程中的错误信息。
     * 
     * @return String
     */
    public String getErrorMessage();

    /**
     * 取得导入过程中的错误。
     * 
     * @return Collection
     */
    public Collection getErrors();

    /**
     * 添加导入拦截器
     * 
     * @param interceptor
     */
    public void addImporterInterceptor(ImporterInterceptor interceptor);

    /**
     * 删除导入拦截器
     * 
     * @param interceptor
     */
    public void removeImporterInterceptor(ImporterInterceptor interceptor);

    /**
     * 清空导入拦截器
     */
    public void clearImporterInterceptors();

    /**
     * 添加导入检查器
     * 
     * @param checkPoint 导入检查点
     * @param checker
     */
    public void setImporterChecker(int checkPoint, ImporterChecker checker);

    /**
     * 删除导入检查器
     * 
     * @param checkPoint
     */
    public void removeImporterChecker(int checkPoint);

    /**
     * 清空导入检查器
     */
    public void clearImporterCheckers();

    /**
     * 返回导入开始时间
     */
    public Calendar getBeginTime();

    /**
     * 返回导入结束时间
     */
    public Calendar getEndTime();

}
