/*
 * Callback for an asynchronous request: start, parsed result, or SDK error.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ValroVanFusionException;

public interface IResponse<T> {
    void onStart();

    void onComplete(T t);

    void onError(ValroVanFusionException e);
}
