package com.bravafen.engagement.core;

import com.bravafen.engagement.TaskKey;

/**
 * The result of a task: its payload, the key and request id of the task that produced it, and an
 * error code. A Response is successful unless it was built by constructErrorResponse.
 */
public class Response {

	private TaskKey taskKey;
	private Object data;
	// Task ids start at 1, so -1 never matches an id returned by a fetch call.
	private int requestId = -1;
	private ErrorCode errorCode = ErrorCode.NO_ERROR;

	public Response() {
	}

	public Response(Object data) {
		this.data = data;
	}

	public Response(TaskKey taskKey, Object data, int requestId) {
		this.taskKey = taskKey;
		this.data = data;
		this.requestId = requestId;
	}

	public static Response constructErrorResponse(ErrorCode errorCode) {
		Response response = new Response();
		response.errorCode = errorCode;
		return response;
	}

	/**
	 * The message becomes the response data, so views can show it as the error text.
	 */
	public static Response constructErrorResponse(ErrorCode errorCode, String msg) {
		Response response = new Response(msg);
		response.errorCode = errorCode;
		return response;
	}

	public Object getData() {
		return data;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public boolean wasSuccessful() {
		return errorCode == ErrorCode.NO_ERROR;
	}

	public TaskKey getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(TaskKey taskKey) {
		this.taskKey = taskKey;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
}
