package net.cybelia.radio.util;

import android.os.Handler;

/**
 * A small AsyncTask-style helper. execute runs onPreExecute on the caller's thread and hands this
 * Runnable to ThreadPoolUtils, which runs doInBackground. onPostExecute is then posted through
 * mHandler.
 */
public abstract class AbstractAsyncTask<T, V> implements Runnable {

    private T[] mParams;
    /**
     * Created with the task, so it binds to the constructing thread's Looper. That thread is where
     * onPostExecute runs.
     */
    private Handler mHandler = new Handler();

    private void onInBackground(T... params) {
        final V result = doInBackground(params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    public AbstractAsyncTask<T, V> execute(T... params) {
        // Stored because run() takes no arguments.
        mParams = params;
        onPreExecute();
        ThreadPoolUtils.execute(this);
        return this;
    }

    @Override
    public void run() {
        onInBackground(mParams);
    }

    protected void onPreExecute() {
    }

    protected abstract V doInBackground(T... params);

    protected void onPostExecute(V result) {
    }

}
