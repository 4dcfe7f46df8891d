/*
 * Base for importers that do their work on a separate low-priority thread. A subclass implements
 * run() to read the input stream, update the protected counters, and record messages through
 * logInfo and logError, while other threads read the counters and messages through the getters.
 * The start, pause and cancel methods share the started and paused flags under the object's
 * monitor. pause only blocks the worker when run() calls waitWhilePaused. Interceptors are kept in
 * the order they were added, and there is one checker per check point; subclasses reach them
 * through getInterceptors and getImporterChecker.
 */
package com.peltalia.importer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * 抽象的导入器实现.
 */
public abstract class AbstractImporter implements Importer, Runnable {

    protected String      category        = null;               // 导入器类型

    /**
     * Source that run() reads from; it stays null after the category-only constructor, or when the
     * file could not be opened.
     */
    protected InputStream is              = null;               // 输入流

    protected long        totalCount      = 0;                  // 数据总数

    protected long        processedCount  = 0;                  // 已处理的数据数

    protected long        ignoredCount    = 0;                  // 忽略的数据数

    protected long        failedCount     = 0;                  // 失败的数据数

    protected long        importedCount   = 0;                  // 导入的数据数

    /**
     * Collected by logInfo, one message per line ending in CRLF, until clearInfo empties it.
     */
    private StringBuffer  infoMessage     = new StringBuffer(512); // 提示信息

    private StringBuffer  errorMessage    = new StringBuffer(512); // 错误信息

    /**
     * Holds the exceptions passed to logError when the exception is non-null; clearError clears it
     * together with the error text.
     */
    private Collection    errors          = new ArrayList();    // 错误列表

    private Collection    interceptors    = new ArrayList();    // 导入拦截器的集合

    /**
     * Maps each Integer check point to a single checker, so setting a second checker at the same
     * point replaces the first.
     */
    private Map           checkers        = new Hashtable();    // 导入检查器的集合

    private Thread        thread          = null;               // 执行导入的线程

    /**
     * Set by the first start() and cleared by cancel(); while it is true, start() resumes the
     * import instead of launching another thread.
     */
    protected boolean     started         = false;              // 导入任务开始的标志

    private boolean       paused          = false;              // 导入任务暂停的标志

    private Object        owner           = null;               // 导入器拥有者

    /**
     * Default Constructor.
     */
    public AbstractImporter() {
    }

    /**
     * Constructor 构造导入器.
     * 
     * @param category 导入器类型
     * 
     */
    public AbstractImporter(String category) {
        this(category, (InputStream) null);
    }

    /**
     * Constructor 构造导入器.
     * 
     * @param category 导入器类型
     * @param file 导入文件
     * 
     */
    public AbstractImporter(String category, File file) {
        this.category = category;
        try {
            // If opening fails, the exception is logged with an empty message and the stream stays
            // null, so the failure appears only in getErrors.
            this.is = new FileInputStream(file);
        } catch (Exception e) {
            logError("", e);
        }
    }

    /**
     * Constructor 构造导入器.
     * 
     * @param category 导入器类型
     * @param is 导入源
     * 
     */
    public AbstractImporter(String category, InputStream is) {
        this.category = category;
        this.is = is;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getId()
     */
    public int getId() {
        // ImporterFactory.findImporter compares against hashCode(), so it matches this value.
        return this.hashCode();
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getCategory()
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category
     * @see com.peltalia.importer.Importer#setCategory(java.lang.String)
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @param is
     * @see com.peltalia.importer.Importer#setSource(java.io.InputStream)
     */
    public void setSource(InputStream is) {
        this.is = is;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getOwner()
     */
    public Object getOwner() {
        return owner;
    }

    /**
     * @param owner
     * @see com.peltalia.importer.Importer#setOwner(java.lang.Object)
     */
    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /**
     * @see com.peltalia.importer.Importer#pause()
     */
    public synchronized void pause() {
        // A pause before start() is ignored, so a fresh import never begins paused.
        if (this.started) {
            paused = true;
        }
    }

    /**
     * 导入暂停时等待, 直到继续或放弃导入.
     */
    protected synchronized void waitWhilePaused() {
        // The check runs in a loop because cancel() ends wait() with an InterruptedException.
        // cancel() also clears started while it still holds the monitor, so on the recheck the
        // loop exits instead of waiting again.
        while (paused && started) {
            try {
                wait();
            } catch (InterruptedException ie) {
                // 放弃导入时被中断
            }
        }
    }

    /**
     * @see com.peltalia.importer.Importer#start()
     */
    public synchronized void start() {
        // Once started, start() acts as resume: it clears paused and wakes the worker blocked in
        // waitWhilePaused.
        if (this.started) {
            paused = false;
            notify();
        } else {
            started = true;
            // After cancel() has cleared started, another start() reaches this branch and launches
            // a new thread that calls run() again.
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * @see com.peltalia.importer.Importer#cancel()
     */
    public synchronized void cancel() {
        // Does nothing before start() (there is no thread yet), or when the thread's interrupt
        // flag is already set.
        if (thread != null && thread.isInterrupted() == false) {
            notify();
            thread.interrupt();
            started = false;
        }
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getTotalCount()
     */
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getProcessedCount()
     */
    public long getProcessedCount() {
        return processedCount;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getIgnoredCount()
     */
    public long getIgnoredCount() {
        return ignoredCount;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getFailedCount()
     */
    public long getFailedCount() {
        return failedCount;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getImportedCount()
     */
    public long getImportedCount() {
        return importedCount;
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getInfoMessage()
     */
    public String getInfoMessage() {
        return infoMessage.toString();
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getErrorMessage()
     */
    public String getErrorMessage() {
        return errorMessage.toString();
    }

    /**
     * @return
     * @see com.peltalia.importer.Importer#getErrors()
     */
    public Collection getErrors() {
        // Returns the live list, so later logError or clearError calls change what the caller
        // holds.
        return errors;
    }

    /**
     * @param interceptor
     * @see com.peltalia.importer.Importer#addImporterInterceptor(com.peltalia.importer.ImporterInterceptor)
     */
    public void addImporterInterceptor(ImporterInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * @param interceptor
     * @see com.peltalia.importer.Importer#removeImporterInterceptor(com.peltalia.importer.ImporterInterceptor)
     */
    public void removeImporterInterceptor(ImporterInterceptor interceptor) {
        interceptors.remove(interceptor);
    }

    /**
     * @see com.peltalia.importer.Importer#clearImporterInterceptors()
     */
    public void clearImporterInterceptors() {
        interceptors.clear();
    }

    /**
     * @param checkPoint
     * @param checker
     * @see com.peltalia.importer.Importer#setImporterChecker(int, com.peltalia.importer.ImporterChecker)
     */
    public void setImporterChecker(int checkPoint, ImporterChecker checker) {
        // Wraps the point in an Integer so that getImporterChecker, which builds an equal Integer,
        // finds the same entry.
        checkers.put(new Integer(checkPoint), checker);
    }

    /**
     * @param checkPoint
     * @see com.peltalia.importer.Importer#removeImporterChecker(int)
     */
    public void removeImporterChecker(int checkPoint) {
        checkers.remove(new Integer(checkPoint));
    }

    /**
     * @see com.peltalia.importer.Importer#clearImporterCheckers()
     */
    public void clearImporterCheckers() {
        checkers.clear();
    }

    /**
     * 返回导入拦截器
     * 
     * @return
     */
    protected Collection getInterceptors() {
        return interceptors;
    }

    /**
     * 返回导入检查器
     * 
     * @param checkPoint
     * @return
     */
    protected ImporterChecker getImporterChecker(int checkPoint) {
        return (ImporterChecker) checkers.get(new Integer(checkPoint));
    }

    /**
     * 清空提示信息
     * 
     */
    protected void clearInfo() {
        this.infoMessage.delete(0, this.infoMessage.length());
    }

    /**
     * 记录提示信息
     * 
     * @param message
     */
    protected void logInfo(String message) {
        this.infoMessage.append(message).append("\r\n");
    }

    /**
     * 清空错误信息
     * 
     */
    protected void clearError() {
        // Also empties the exception list, so the error text and the exceptions are cleared
        // together.
        this.errorMessage.delete(0, this.errorMessage.length());
        this.errors.clear();
    }

    /**
     * 记录错误信息
     * 
     * @param message
     */
    protected void logError(String message) {
        this.logError(message, null);
    }

    /**
     * 记录错误及错误信息
     * 
     * @param message
     * @param e
     */
    protected void logError(String message, Exception e) {
        // A null message appends the text "null" before the line break.
        this.errorMessage.append(message).append("\r\n");
        if (e != null) {
            this.errors.add(e);
        }
    }

    /**
     * 导入处理
     */
    public abstract void run();

    /**
     * 返回导入开始时间
     * 
     * @return
     * @see com.peltalia.importer.Importer#getBeginTime()
     */
    public abstract Calendar getBeginTime();

    /**
     * 返回导入结束时间
     * 
     * @return
     * @see com.peltalia.importer.Importer#getEndTime()
     */
    public abstract Calendar getEndTime();

}
