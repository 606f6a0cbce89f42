/*
 * Single-method callback that receives an asynchronously produced result of type T.
 */
package com.zenmeno.drunkmodenew.friends;

public interface ResultCallback<T> {
    void onResult(T result);
}
