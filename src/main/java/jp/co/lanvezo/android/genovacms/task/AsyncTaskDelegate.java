/*
 * Callback contract for the tasks in this package: each calls willStart first, then exactly one of
 * onSuccess or onFailed.
 */
package jp.co.lanvezo.android.genovacms.task;

import android.os.AsyncTask;

public interface AsyncTaskDelegate<Entity> {

  public void willStart(AsyncTask<?,?,?> task);

  public void onSuccess(AsyncTask<?, ?, ?> task, Entity result);

  public void onFailed(final AsyncTask<?, ?, ?> task,final Throwable t,final String msg);

}
