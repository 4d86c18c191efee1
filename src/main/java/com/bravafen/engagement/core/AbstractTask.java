package com.bravafen.engagement.core;

import android.os.AsyncTask;
import android.util.Log;

import com.bravafen.engagement.ModuleKey;
import com.bravafen.engagement.TaskKey;
import com.bravafen.engagement.module.FileModule;
import com.bravafen.engagement.module.ModuleFactory;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ServerModule;
import com.bravafen.engagement.module.storage.StorageMgr;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An abstract class that is responsible for implementing common functionality
 * for the Android AsyncTask. This provides an abstraction for a task that
 * requires interacting with the a local storage and or a server.
 */
public abstract class AbstractTask extends AsyncTask<Void, Void, Response> {


	private static final String TAG = AbstractTask.class.getName();
	private static void logd(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Shared by all tasks in the process, so each task gets a distinct id starting at 1, even
	 * across threads.
	 */
	private static final AtomicInteger ID_GENERATOR = new AtomicInteger();

	private TaskKey taskKey;
	private final int requestId;
	private TaskListener listener;
	private ModuleFactory moduleFactory;

	/**
	 * Constructor for Task. Sets up common data structures and default values.
	 *
	 * @param taskKey The key for this Task.
	 */
	public AbstractTask(final TaskKey taskKey, final ModuleFactory moduleFactory, final TaskListener listener) {
		this.taskKey = taskKey;
		this.moduleFactory = moduleFactory;
		this.listener = listener;
		this.requestId = ID_GENERATOR.incrementAndGet();
	}

	/**
	 * @return The requestId, which is a unique number identifying this task.
	 */
	public int getRequestId() {
		return requestId;
	}

	/**
	 * Passes the request on to the server module.
	 * @param request server request
	 */
	protected void processRequest(final AbstractServerRequest request) {
		getServerModule().processRequest(request);
	}

	/**
	 * Runs on the UI thread after the background work. The listener gets exactly one callback,
	 * chosen by wasSuccessful().
	 */
	@Override
	protected void onPostExecute(final Response response) {
		if (response.wasSuccessful()) {
			logd("successful request");
			listener.handleResponse(response);
		} else {
			logd("task error! " + response.getErrorCode() + " pass back as listener " + listener.getClass().getName());
			listener.handleTaskError(response);
		}
	}

	/**
	 * Utility method for creating a Response with common fields set.
	 */
	protected Response constructResponse(final Object payload) {
		final Response response;
		// A payload that is already a Response is reused and stamped with this task's key and id
		// rather than wrapped, so the listener can match it to this task.
		if (payload instanceof Response) {
			response = (Response) payload;
			response.setTaskKey(taskKey);
			response.setRequestId(requestId);
		} else {
			response = new Response(taskKey, payload, requestId);
		}
		return response;
	}

	/**
	 * @return The TaskKey for this AbstractTask.
	 */
	protected TaskKey getTaskKey() {
		return taskKey;
	}

	/**
	 * The module is looked up from the factory on every call. The cast assumes this key maps to a
	 * StorageMgr.
	 */
	protected StorageMgr getStorageMgr() {
		return (StorageMgr) moduleFactory.getModule(ModuleKey.STORAGE_MODULE);
	}

	protected ServerModule getServerModule() {
		return (ServerModule) moduleFactory.getModule(ModuleKey.SERVER_MODULE);
	}

	protected FileModule getFileModule() {
		return (FileModule) moduleFactory.getModule(ModuleKey.FILE_MODULE);
	}
}
