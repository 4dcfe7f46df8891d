/*
 * Registration record naming, as class-name strings, the importer for a category, its
 * interceptors, and its checkers per check point; ImporterFactory instantiates these names on
 * every getImporter call.
 */
package com.peltalia.importer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * 导入器定义
 * 
 */
public class ImporterDef {

    private String     importerClazz; // 导入器定义类

    private String     category;

    /**
     * Class names kept in the order they were added; the factory attaches the interceptors in this
     * order.
     */
    private Collection interceptors = new ArrayList(); // 导入拦截器定义类集合

    /**
     * Keys are int arrays of check points and values are checker class names. A map compares
     * arrays by identity, so each call adds its own entry, even for points that are already
     * present.
     */
    private Map        checkers     = new Hashtable(); // 导入检查器定义类集合

    /**
     * 返回导入器类型
     * 
     * @return
     */
    public String getCategory() {
        return category;
    }

    /**
     * 设置导入器类型
     * 
     * @param category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 返回导入器定义类
     * 
     * @return
     */
    public String getImporterClazz() {
        return importerClazz;
    }

    /**
     * 设置导入器定义类
     * 
     * @param importerClazz
     */
    public void setImporterClazz(String importerClazz) {
        this.importerClazz = importerClazz;
    }

    /**
     * 添加导入拦截器定义类
     * 
     * @param interceptorClazz
     */
    public void addImporterInterceptor(String interceptorClazz) {
        interceptors.add(interceptorClazz);
    }

    /**
     * 设置导入检查器定义类
     * 
     * @param checkPoint 导入检查点
     * @param checkerClazz
     */
    public void setImporterChecker(int checkPoint, String checkerClazz) {
        setImporterChecker(new int[] { checkPoint }, checkerClazz);
    }

    public void setImporterChecker(int[] checkPoints, String checkerClazz) {
        checkers.put(checkPoints, checkerClazz);
    }

    /**
     * 返回导入拦截器定义类
     * 
     * @return
     */
    protected Collection getImporterInterceptors() {
        return interceptors;
    }

    /**
     * 返回导入检查器定义类
     * 
     * @return
     */
    protected Map getImporterCheckers() {
        return checkers;
    }

}
