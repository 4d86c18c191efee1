/*
 * Receives a task's Response: AbstractTask.onPostExecute calls handleResponse on success and
 * handleTaskError otherwise.
 */
package com.bravafen.engagement.core;

public interface TaskListener {
	void handleResponse(Response response);
	void handleTaskError(Response response);
}
