/*
 * Replaces the current user's avatar by sending a JPEG file as a multipart PUT to the API server's
 * user resource, and hands the reply to RequestedUserParser.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.parser.RequestedUserParser;

import java.io.File;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class UploadUserPhotoRequest extends AbstractServerRequest {
	/**
	 * Set to true, so logd writes every message to the Android debug log.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = UploadUserPhotoRequest.class.getName();

	private static void logd(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	private File imageFile;

	public UploadUserPhotoRequest(File imageFile) {
		super(new RequestedUserParser());
		this.imageFile = imageFile;
	}
	
	@Override
	protected String getContentType() {
		return null;
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String svr = getApiAddress();
		HttpPut request = new HttpPut(svr + "user.xml");
		
		// imageFile must be non-null by this point, since its path is read for the log before the
		// entity is built.
		logd("Upload avatar photo '" + this.imageFile.getAbsolutePath() + "'");
		MultipartEntity me = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// mime type is fixed to JPEG
		me.addPart("user[avatar]", new FileBody(this.imageFile, "image/jpeg"));
		request.setEntity(me);
		return request;
	}
}
