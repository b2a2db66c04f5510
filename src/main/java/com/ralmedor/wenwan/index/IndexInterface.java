/*
 * Callback through which a finished request hands its result, of type T, back to the caller.
 */
package com.ralmedor.wenwan.index;

public interface IndexInterface<T> {
    public void next(T res);
}
