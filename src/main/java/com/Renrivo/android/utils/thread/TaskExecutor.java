package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

/**
 * Starts background work: AsyncTasks run in parallel on the thread pool, plain runnables on a
 * thread of their own.
 */
public class TaskExecutor {

	public static void executeAsyncTask(AsyncTask<String, ?, ?> _task, String... _params) {
		_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
	}

	public static void executeAsynchronous(Runnable _runnable) {
		new Thread(_runnable).start();
	}
}
