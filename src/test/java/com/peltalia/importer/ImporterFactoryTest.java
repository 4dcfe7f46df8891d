/*
 * Tests the static ImporterFactory registry. Definitions are registered by category, and importers
 * are built from them with checkers and interceptors created from class names. Live importers can
 * be listed and found by id until they are released. The registry is shared static state, so each
 * test uses its own category names.
 */
package com.peltalia.importer;

import static org.junit.Assert.*;

import org.junit.Test;

import com.peltalia.importer.excel.ExcelImporterChecker;

/**
 * 导入器的定义、获取和查找.
 */
public class ImporterFactoryTest {

    /**
     * Does nothing, because only the number of interceptors on the importer is checked.
     */
    public static class NoopInterceptor implements ImporterInterceptor {
        public void deal(Importer importer, Object[] args) throws Exception {
        }
    }

    /**
     * Minimal definition with no checkers or interceptors, used as the baseline for the
     * replacement, blank-category and bad-class cases.
     */
    private static ImporterDef def(String category) {
        ImporterDef def = new ImporterDef();
        def.setCategory(category);
        def.setImporterClazz("com.peltalia.importer.excel.ExcelImporter");
        return def;
    }

    @Test
    public void registersAndCreatesImporterWithCheckersAndInterceptors() {
        ImporterDef def = def("factory");
        def.setImporterChecker(Importer.CHECK_POINT_START_IMPORT, ImporterCheckerSupport.class.getName());
        // Two checkpoints are listed with one class name, and the assertSame below expects one
        // checker instance shared by both.
        def.setImporterChecker(new int[] { Importer.CHECK_POINT_OPEN_SHEET, Importer.CHECK_POINT_READ_ROW },
                ExcelImporterChecker.class.getName());
        def.addImporterInterceptor(NoopInterceptor.class.getName());
        ImporterFactory.registerImporter(def);

        AbstractImporter importer = (AbstractImporter) ImporterFactory.getImporter("factory");
        // Released at once so it does not linger in the live list. The asserts after the release
        // show that checkers and interceptors stay readable.
        ImporterFactory.releaseImporter(importer);
        assertEquals("factory", importer.getCategory());
        ImporterChecker start = importer.getImporterChecker(Importer.CHECK_POINT_START_IMPORT);
        assertFalse(start instanceof ExcelImporterChecker);
        assertTrue(importer.getImporterChecker(Importer.CHECK_POINT_OPEN_SHEET) instanceof ExcelImporterChecker);
        assertSame(importer.getImporterChecker(Importer.CHECK_POINT_OPEN_SHEET),
                importer.getImporterChecker(Importer.CHECK_POINT_READ_ROW));
        // A checkpoint that was given no checker yields null.
        assertNull(importer.getImporterChecker(Importer.CHECK_POINT_OPEN_WORKBOOK));
        assertEquals(1, importer.getInterceptors().size());

        // 重复注册取代原定义
        ImporterFactory.registerImporter(def("factory"));
        // The replacing definition has no interceptors, so an empty list shows the old definition
        // was replaced rather than merged.
        importer = (AbstractImporter) ImporterFactory.getImporter("factory");
        ImporterFactory.releaseImporter(importer);
        assertTrue(importer.getInterceptors().isEmpty());

        ImporterFactory.unregisterImporter("factory");
        // Once the category is unregistered, getImporter returns null instead of throwing.
        assertNull(ImporterFactory.getImporter("factory"));

        // 空白类型拒绝注册
        ImporterFactory.registerImporter(def(" "));
        assertNull(ImporterFactory.getImporter(" "));

        // 拦截器类无法实例化时不返回导入器
        ImporterDef bad = def("factory-bad");
        bad.addImporterInterceptor("com.peltalia.importer.NoSuchInterceptor");
        // Registration accepts the unresolvable class name, and the failure only shows when
        // getImporter tries to build the importer.
        ImporterFactory.registerImporter(bad);
        assertNull(ImporterFactory.getImporter("factory-bad"));
    }

    @Test
    public void findsLiveImporters() {
        ImporterFactory.registerImporter(def("live-a"));
        ImporterFactory.registerImporter(def("live-b"));
        // Each importer taken from the factory stays listed and can be found by id until it is
        // released.
        Importer a = ImporterFactory.getImporter("live-a");
        Importer b = ImporterFactory.getImporter("live-b");

        assertTrue(ImporterFactory.getAllImporterList().contains(a));
        assertTrue(ImporterFactory.getAllImporterList().contains(b));
        assertTrue(ImporterFactory.getImporterList("live-a").contains(a));
        assertFalse(ImporterFactory.getImporterList("live-a").contains(b));
        assertSame(b, ImporterFactory.findImporter(b.getId()));

        ImporterFactory.releaseImporter(a);
        ImporterFactory.releaseImporter(b);
        // After release, lookup by id gives null and the importer leaves the full list.
        assertNull(ImporterFactory.findImporter(b.getId()));
        assertFalse(ImporterFactory.getAllImporterList().contains(a));
    }
}
