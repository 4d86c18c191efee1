/*
 * Short-circuits a single request. Any URI path ending in EngagementBrowse.xml receives an
 * in-memory browse XML document with status 200, and every other request passes to the default
 * HTTP wrapper. getShortCircuitConnectionWrapper creates a new TestWrapper on each call, and
 * startFirstActivity only writes a debug log line.
 */
package com.bravafen.engagement.dev;

import android.content.Context;
import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ConnectionWrapper;
import com.bravafen.engagement.module.server.DefaultHttpConnectionWrapper;
import com.bravafen.engagement.module.server.ServerResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

public class TabletFindRingDevHelperAlpha implements DevHelper {

	/**
	 * Browse XML with the same category, group and filter layout as the general helper's document;
	 * only the second group's name differs.
	 */
	private static final String BROWSE_DOC = "<Engagement><Categories><Category ID=\"1000\" name=\"SHAPES\"><filter ID=\"1007\"/><filter ID=\"1008\"/><filter ID=\"1009\"/></Category><Category ID=\"2000\" name=\"SETTINGS\"><filter ID=\"2001\"/><filter ID=\"2002\"/></Category><Category ID=\"3000\" name=\"METALS\"><filter ID=\"3001\"/><filter ID=\"3002\"/></Category></Categories><Groups><Group groupID=\"GRP10001\"><name>The Tiffany Setting</name><displayOrder>1</displayOrder><lrgImage>/GROUP/GRP10001/17655485_l_1.jpg</lrgImage><filter ID=\"1001\"/><filter ID=\"2001\"/><filter ID=\"3001\"/><filter ID=\"4001\"/></Group><Group groupID=\"GRP10056\"><name>Lucida with Diamond Band and Gigglesnort</name><displayOrder>2</displayOrder><lrgImage>/GROUP/GRP10056/27092691_l_1.jpg</lrgImage><filter ID=\"1003\"/><filter ID=\"2001\"/><filter ID=\"2004\"/><filter ID=\"3001\"/><filter ID=\"4004\"/></Group></Groups><filters><filter ID=\"1002\" name=\"PRINCESS\" iconName=\"princess\"/><filter ID=\"1003\" name=\"LUCIDA\ufffd\" iconName=\"lucida\"/><filter ID=\"1010\" name=\"SQUARE\" iconName=\"square\"/><filter ID=\"1004\" name=\"EMERALD\" iconName=\"emerald\"/></filters></Engagement>";

	/**
	 * Uses the fully qualified class name as the log tag, which keeps it distinct from the general
	 * helper's tag.
	 */
	private static final String TAG = TabletFindRingDevHelperAlpha.class
			.getName();

	private static void logd(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	public ConnectionWrapper getShortCircuitConnectionWrapper() {
		return new TestWrapper();
	}

	@Override
	public void startFirstActivity(Context context) {
		logd("start first activity");
	}

	/**
	 * Short circuits the server calls listed in getInputStream with canned
	 * responses; all other calls go to the server as usual.
	 * 
	 */
	class TestWrapper extends DefaultHttpConnectionWrapper {

		@Override
		public ServerResponse getInputStream(AbstractServerRequest request,
				HttpUriRequest requestMethod) throws IOException {

			logd("method " + requestMethod.getMethod());
			logd("URI " + requestMethod.getURI());
			logd("URI " + requestMethod.getURI().getPath());

			String path = requestMethod.getURI().getPath();

			// Only the browse path is intercepted, and there is no request-type branch, so
			// difference requests reach the superclass. getPath leaves out any query string, so
			// the suffix test sees only the path.
			if (path.endsWith("EngagementBrowse.xml")) {

				return returnShortCircuitCall(path, BROWSE_DOC);
			}

			else {
				return super.getInputStream(request, requestMethod);
			}
		}

		private ServerResponse returnShortCircuitCall(String path, String doc) {

			logd("**** REQUEST PATH '" + path
					+ "' has been short circuited with the following response");
			logd(doc);

			return new ServerResponse(HttpStatus.SC_OK,
					new ByteArrayInputStream(doc.getBytes()));
		}

	}

}
