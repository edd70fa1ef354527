/*
 * Pairs work that Task runs on a background thread with a handler for its result.
 */
package com.eldevio.file.model;

public interface Action<E> {
    E onRunning();

    void onResponse(E data);
}
