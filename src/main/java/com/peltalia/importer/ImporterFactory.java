/*
 * Static registry that maps categories to ImporterDef records and builds importers from them by
 * reflection. registerImporter must run before getImporter for a category. Each getImporter call
 * creates a new importer with new checker and interceptor instances, and tracks it until
 * releaseImporter removes it. The tracked list supports lookup by category and by hash-code id,
 * and the methods that touch it or the definitions are synchronized on the class.
 */
package com.peltalia.importer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: 导入工厂类
 * </p>
 */

public class ImporterFactory {
    private static Log            log       = LogFactory.getLog(ImporterFactory.class);

    private static ImporterFactory factory   = new ImporterFactory();

    /**
     * Maps each category to its ImporterDef; a later registration for the same category replaces
     * the earlier one.
     */
    private static Map            defs       = new Hashtable();

    /**
     * Importers handed out by getImporter that have not yet been passed to releaseImporter.
     */
    private static List           importers  = new ArrayList();

    private ImporterFactory() {
    }

    /**
     * 获取指定类型的导入器.
     * 
     * @param category
     * @return Importer
     */
    public static synchronized Importer getImporter(String category) {
        ImporterDef def = (ImporterDef) defs.get(category);
        if (def == null) {
            log.error(category + "类型的导入器未注册, 导入器实例无法获取!");
            return null;
        }

        Importer importer = null;
        try {
            // 创建导入器实例
            Class importerClazz = Class.forName(def.getImporterClazz());
            importer = (Importer) importerClazz.newInstance();
            // 设置导入器类型
            importer.setCategory(category);

            // 实例化导入器检查器，并设置到各检查点
            Map checkers = def.getImporterCheckers();
            Iterator it = checkers.keySet().iterator();
            while (it.hasNext()) {
                int[] checkerPoints = (int[]) it.next(); // 检查点数组

                // Creates one checker instance per map entry and shares it across every check
                // point in that entry's array. If two entries name the same point, the entry the
                // map yields later overrides it.
                Class checkerClazz = Class.forName((String) checkers.get(checkerPoints));
                ImporterChecker checker = (ImporterChecker) checkerClazz.newInstance();

                // 添加到导入检查队列
                for (int i = 0; i < checkerPoints.length; i++) {
                    importer.setImporterChecker(checkerPoints[i], checker);
                }
            }

            // 实例化导入器拦截器，并加入导入拦截链
            Collection interceptors = def.getImporterInterceptors();
            Iterator it1 = interceptors.iterator();
            while (it1.hasNext()) {
                Class interceptorClazz = Class.forName((String) it1.next());
                ImporterInterceptor interceptor = (ImporterInterceptor) interceptorClazz.newInstance();

                // 添加到导入拦截链
                importer.addImporterInterceptor(interceptor);
            }

            // The importer is tracked only after setup has finished, so an instance that failed
            // part way is never listed.
            importers.add(importer);
            return importer;
        } catch (Exception e) {
            log.error(def.getCategory() + "类型的导入器实例化失败!", e);
        }
        return null;
    }

    /**
     * 释放导入器.
     * 
     * @param importer
     */
    public static synchronized void releaseImporter(Importer importer) {
        importers.remove(importer);
    }

    /**
     * 注册指定类型的导入器.
     * 
     * @param def
     */
    public static synchronized void registerImporter(ImporterDef def) {
        // Rejects null, empty and whitespace-only categories; for example, "  " trims to length 0.
        if (def.getCategory() == null || def.getCategory().trim().length() <= 0) {
            log.error("非法的导入器类型, 注册失败!");
            return;
        }

        ImporterDef impDef = (ImporterDef) defs.get(def.getCategory());
        if (impDef != null) {
            log.warn(def.getCategory() + "类型的导入器已被注册, 将被新注册的导入器取代!");
        }

        defs.put(def.getCategory(), def);
    }

    /**
     * 注销指定类型的导入器.
     * 
     * @param category
     */
    public static synchronized void unregisterImporter(String category) {
        if (category != null) {
            defs.remove(category);
        }
    }

    /**
     * 获取所有导入器列表.
     * 
     * @return List
     */
    public static List getAllImporterList() {
        return getImporterList(null);
    }

    /**
     * 获取指定类型的导入器列表.
     * 
     * @param category
     * @return List
     */
    public static synchronized List getImporterList(String category) {
        List list = new ArrayList();

        Importer importer = null;
        Iterator it = importers.iterator();
        while (it.hasNext()) {
            importer = (Importer) it.next();
            // A null category matches every importer.
            if (category != null && !category.equals(importer.getCategory())) {
                continue;
            }
            list.add(importer);
        }
        return list;
    }

    /**
     * 查找指定ID的导入器.
     * 
     * @param id
     * @return Importer
     */
    public static synchronized Importer findImporter(int id) {
        Importer importer = null;

        Iterator it = importers.iterator();
        while (it.hasNext()) {
            importer = (Importer) it.next();
            if (importer.hashCode() == id) {
                break;
            }
        }

        // When nothing matches, the loop leaves the last importer in the variable, so the id is
        // checked again; an empty list leaves it null.
        if (importer == null || importer.hashCode() != id) {
            importer = null;
        }
        return importer;

    }
}
