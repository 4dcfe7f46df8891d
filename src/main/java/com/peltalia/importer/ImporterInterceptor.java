/*
 * Interceptor contract: one method that receives the importer and an argument array, and may
 * throw.
 */
package com.peltalia.importer;

public interface ImporterInterceptor {
    public void deal(Importer importer, Object[] args) throws Exception;
}
