/*
 * Sends server requests and turns their replies into Response objects. processRequest points the
 * request at the current URL helper and gets a stream from getRequestInputStream, which logs the
 * request and lazily creates a shared connection wrapper. It then hands the stream to the
 * request's parser and maps each kind of failure to an error code. reset detaches the shared
 * wrapper under this object's lock, so the next request creates a fresh one.
 */
package com.bravafen.engagement.module.server;

import android.util.Log;

import com.bravafen.engagement.URLHelper;
import com.bravafen.engagement.core.ErrorCode;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.module.Module;
import com.bravafen.engagement.module.server.request.ModernConnectionWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class ServerModule implements Module {
    private static final boolean DEBUG = true;
    private static final String TAG = ServerModule.class.getName();

    private static void logd(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

	private URLHelper _urlHelper;
	/**
	 * Volatile so that the unlocked write in setConnectionWrapper is seen by other threads. It is
	 * null until the first request and again after reset.
	 */
	private volatile ConnectionWrapper _connection;

	public ServerModule(URLHelper urlHelper) {
		_urlHelper = urlHelper;
	}

	public void reset() {
		final ConnectionWrapper connection;
		// The field is taken and cleared under the same lock that getRequestInputStream uses, so
		// the next request builds a new wrapper instead of reusing the one being closed.
		synchronized (this) {
		    connection = _connection;
		    _connection = null;
		}
		if ( connection != null ) {
                // closing the connection is done off the calling thread
		        final Thread t = new Thread() {
		            @Override
		            public void run() {
		                logd("reset ServerModule on thread " + Thread.currentThread().getName());
		                connection.closeConnection();
		            }
		        };
		        t.start();
		}
	}

	public void setURLHelper(URLHelper urlHelper) {
		_urlHelper = urlHelper;	
	}
	
	public String getInvitationURL( String invitationToken ) {
		return _urlHelper.getInvitationURL(invitationToken);
	}
	
	public String getImageServerURL() {
		return _urlHelper.getURL(URLHelper.URLType.IMAGE_SERVER);
	}
		
	public ServerResponse getRequestInputStream(AbstractServerRequest request) throws IOException {
		// The address is set here as well as in processRequest, so callers that use this method
		// directly still have a server address before the URL is built.
		request.setServerAddress(_urlHelper);
		HttpUriRequest httpRequest = request.constructRequest();
        logd("request uri " + httpRequest.getURI().toString());
        logd("request type " + httpRequest.getMethod());
		if ( httpRequest instanceof HttpEntityEnclosingRequestBase ) {
		    HttpEntity entity = ((HttpEntityEnclosingRequestBase) httpRequest).getEntity();
		    if ( entity != null ) {
		        // Only a body with a known positive length is logged; an unknown length of -1, or
		        // a length of 0, is skipped.
		        if ( entity.getContentLength() > 0 ) {
        		    try {
        		        InputStream is = entity.getContent();
                        logd("request body " + request.sanitizeRequestBodyForOutput(is));		        
        		    } catch ( UnsupportedOperationException uoce ) {
        		        
        		    }
		        }
		    } else {
		        logd("HttpEntity is not defined - nothing in request body to print");
		    }
		}
		
		Header[] headers = httpRequest.getAllHeaders();
		for ( Header header : headers ) {
		    // the auth token is not written to the log
		    String value = "x-auth_token".equalsIgnoreCase(header.getName()) ? "****" : header.getValue();
		    logd("Header key '" + header.getName()+ "' value '" + value + "'");
		}
		
		ConnectionWrapper connection;
		synchronized (this) {
			// The wrapper is created lazily on first use, and later requests reuse it until reset
			// or replacement.
			if ( _connection == null ) {
				_connection = new ModernConnectionWrapper();
			}
			connection = _connection;
		}
		ServerResponse response = new ServerResponse();
		if ( connection != null ) {
		    response = connection.getInputStream(request, httpRequest);
		}
		return response;
	}

	public Response processRequest(AbstractServerRequest request) {
		request.setServerAddress(_urlHelper);
		Response response = new Response();
		InputStream is = null;
		try {
        	logd("SEND REQUEST! " + request);
        	is = getRequestInputStream(request).getDataStream();

			DataParser parser = request.getDataParser();
			try {
				// The parser's result becomes the response data. AuthTokenException is a
				// ParsingException, so it must be caught first to get its own error code.
				response = new Response(parser.parseStreamIntoObjects(is));
				logd("response " + response.getData());
			} catch ( AuthTokenException ae ) {
				logd("catch AuthTokenException");
				response = Response.constructErrorResponse(ErrorCode.AUTH_TOKEN_ERROR);
			} catch (ParsingException pe) {
				logd("catch ParsingException");
				response = Response.constructErrorResponse(ErrorCode.PARSE_ERROR);
			} catch (ServerErrorException see) {
				logd("catch ServerErrorException " + see.getMessage());
                response = Response.constructErrorResponse(ErrorCode.SERVER_ERROR, see.getMessage());
                logd("catch ServerErrorException respnse msg is " + response.getData().toString());
			} catch (Exception e) {
                // Any other parser failure, including unchecked ones, becomes a generic error that
                // carries the exception message.
                response = Response.constructErrorResponse(ErrorCode.GENERIC_ERROR, e.getMessage());
                e.printStackTrace();
			}
        }
		catch (IOException ioe) {
			// Only IOExceptions from sending the request or getting the stream reach this point.
			// An IOException thrown by the parser is caught by the inner Exception case instead.
			response = Response.constructErrorResponse(ErrorCode.GENERAL_NETWORK_ERROR);
            Log.e(TAG, "Responding with NETWORK ERROR due to IOException");
            ioe.printStackTrace();
		}  finally {
			// The stream is closed whether or not parsing succeeded; a failure while closing is
			// ignored and does not change the response.
			if ( is != null ) {
				try {
					is.close();
				} catch ( IOException ioe ) {
				}
			}
		}

		return response;
	}
	
	public void setConnectionWrapper( ConnectionWrapper connection ) {
		// Replaces the wrapper without locking and without closing the previous one. Passing null
		// makes the next request create a default wrapper.
		_connection = connection;
	}

}
