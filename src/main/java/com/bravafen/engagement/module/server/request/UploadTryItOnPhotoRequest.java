/*
 * Uploads a JPEG photo for one ring as a multipart POST to the API server, under a path keyed by
 * the ring's SKU.
 */
package com.bravafen.engagement.module.server.request;

import com.bravafen.engagement.module.server.AbstractServerRequest;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class UploadTryItOnPhotoRequest extends AbstractServerRequest {
	private String ringSku;
	private File imageFile;

	public UploadTryItOnPhotoRequest(File imageFile, String sku) {
		super();
		this.imageFile = imageFile;
		this.ringSku = sku;
	}

	@Override
	protected String getContentType() {
		// Returns null instead of a fixed type, because a multipart body's type has to carry the
		// boundary that MultipartEntity generates.
		return null;
	}

	@Override
	public HttpUriRequest constuctConnectionMethod() {
		String svr = getApiAddress();

		// The SKU is placed into the path as is; SKU "R1" gives
		// circles/me/rings/R1/user_pictures.xml.
		HttpPost request = new HttpPost(svr + "circles/me/rings/" + ringSku
				+ "/user_pictures.xml");

		MultipartEntity me = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// mime type is fixed to JPEG
		me.addPart("picture", new FileBody(this.imageFile, "image/jpeg"));
		request.setEntity(me);

		return request;
	}
}
