/*
 * Callbacks for one asynchronous request: start, parsed result, or integer-and-text error.
 */
package com.valrovan.reportsdk.common;

import android.util.Pair;

public interface IResponse<T> {
    void onStart();

    void onComplete(T response);

    void onError(Pair<Integer, String> error);
}
