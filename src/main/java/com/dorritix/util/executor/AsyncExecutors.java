/*
 * Lazily creates one shared AsyncExecutor with five threads and a 3000 ms keep-alive, using
 * double-checked locking on the volatile field.
 */
package com.dorritix.util.executor;

public class AsyncExecutors {

    static volatile AsyncExecutor instance;

    public static AsyncExecutor getInstance() {
        if (instance == null) {
            synchronized (AsyncExecutors.class) {
                if (instance == null) {
                    instance = new AsyncExecutor(5, 5, 3000);
                }
            }
        }
        return instance;
    }
}
