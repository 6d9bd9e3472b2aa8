package com.calviza.beIN.api;

import android.os.AsyncTask;

/**
 * Base of the request classes. device is sent as the "os" header of every request.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static String device = "android";
}
