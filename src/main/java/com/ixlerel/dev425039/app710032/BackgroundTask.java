package com.ixlerel.dev425039.app710032;

import android.os.AsyncTask;

/**
 * Base of the info tasks (StreamInfoTask, FileInfoTask, AssetInfoTask), so a screen can keep the
 * one that is running in a single field and cancel it.
 */
public abstract class BackgroundTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
