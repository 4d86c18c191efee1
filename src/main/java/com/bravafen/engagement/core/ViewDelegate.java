package com.bravafen.engagement.core;

/**
 * Delegate interface that is used to provide common methods for a class that
 * can delegate responsibility for getting its data.
 */
public interface ViewDelegate {
	/**
	 * Utility method to indicate if the delegate view is detached.
	 *
	 * @return True if the view is detached, otherwise false.
	 */
	boolean isDetached();
	/**
	 * Same callbacks as TaskListener, for results of data requested on the view's behalf.
	 */
	void handleResponse(Response response);

	void handleTaskError(Response response);
}
