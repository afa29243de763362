/*
 * AsyncTask base that stores a Context for subclasses; unless overridden, its background step does
 * nothing and returns null.
 */
package com.valrovan.reportsdk.common;

import android.content.Context;
import android.os.AsyncTask;

public class BaseAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
    protected Context mContext;

    public BaseAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected R doInBackground(P... params) {
        return null;
    }
}
