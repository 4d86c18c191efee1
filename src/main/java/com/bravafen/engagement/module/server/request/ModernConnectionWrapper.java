/*
 * Runs an HTTP request through HttpURLConnection, built from Apache HttpClient request objects,
 * and returns the status code and response stream as a ServerResponse. getInputStream takes the
 * URL from the server request and copies the method and headers from the HttpUriRequest. It then
 * writes any entity body and picks the error stream or the normal stream by status code. The open
 * connection is kept in mConnection so that closeConnection can disconnect it later. Call
 * closeConnection only after the returned stream has been read, because disconnecting releases the
 * connection that the stream reads from.
 */
package com.bravafen.engagement.module.server.request;

import android.util.Log;

import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ConnectionWrapper;
import com.bravafen.engagement.module.server.ServerResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;

public class ModernConnectionWrapper implements ConnectionWrapper {
    private static final String TAG = "ModernConnectionWrapper";

    /**
     * Holds the connection from the latest getInputStream call. It is null until that call, and
     * while it is null closeConnection does nothing.
     */
    private HttpURLConnection mConnection = null;

    @Override
    public ServerResponse getInputStream(final AbstractServerRequest request, final HttpUriRequest requestMethod) throws IOException {
        // The URL comes from request.constructRequest(), while the method, headers and body come
        // from the requestMethod argument.
        URL url = request.constructRequest().getURI().toURL();
        Log.d(TAG, "requesting URL::" + url + " request METHOD::" + requestMethod.getMethod());
        mConnection = (HttpURLConnection)url.openConnection();

        // For HTTPS, installs a socket factory from a TLS context whose trust managers come from
        // the default trust store, which is what init with a null KeyStore selects. If any step
        // throws, the stack trace is printed and the connection keeps its default factory.
        if( mConnection instanceof HttpsURLConnection) {
            try {
                HttpsURLConnection secureConnection = (HttpsURLConnection) mConnection;

                //Validate server certificates against the platform's default trust store
                String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(defaultAlgorithm);
                tmf.init((KeyStore) null);

                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);
                secureConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        // Both timeouts are 60000 ms, one minute. Requests without a body default to no output and
        // cached responses.
        mConnection.setReadTimeout(60000);
        mConnection.setConnectTimeout(60000);
        mConnection.setDoOutput(false);
        mConnection.setUseCaches(true);
        mConnection.setRequestMethod(requestMethod.getMethod());
        for (Header header : requestMethod.getAllHeaders()) {
            Log.d(TAG, "header::"+header.getName());
            mConnection.addRequestProperty(header.getName(), header.getValue());
        }

        // Requests that can carry a body turn output on and caching off. All request properties
        // are set before getOutputStream, because opening the output stream starts the request.
        if (requestMethod instanceof HttpEntityEnclosingRequestBase) {
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);

            HttpEntityEnclosingRequestBase postMethod = (HttpEntityEnclosingRequestBase)requestMethod;

            // A multipart entity's content type carries its part boundary, so it is sent as a
            // request header for the server to split the parts.
            if( postMethod.getEntity() != null && postMethod.getEntity() instanceof MultipartEntity) {
                MultipartEntity multiPartEntity = (MultipartEntity) postMethod.getEntity();
                Header contentType = multiPartEntity.getContentType();
                mConnection.addRequestProperty(contentType.getName(), contentType.getValue());
            }
            if (postMethod.getEntity() != null) {
                postMethod.getEntity().writeTo(mConnection.getOutputStream());
            }
        }

        // getResponseCode sends the request if it has not been sent yet and waits for the status
        // line.
        int responseCode = mConnection.getResponseCode();
        Log.d(TAG, "RESPONSE::" + responseCode);
        InputStream is = null;
        // Bodies for 400 and 401 come from getErrorStream, which can be null when there is no
        // body. Other codes use getInputStream, which in HttpURLConnection throws an IOException
        // for the remaining 4xx and 5xx codes, and that exception leaves this method.
        if( responseCode == 400 || responseCode == 401) {
            is = mConnection.getErrorStream();
        } else {
            is = mConnection.getInputStream();
        }
        ServerResponse serverResponse = null;
        // When the stream's class name contains the okhttp response-cache class name, the stream
        // is wrapped in GZIPInputStream. Its constructor reads the gzip header at once and throws
        // an IOException if the header is missing.
        if( is != null && is.getClass().toString().contains("class com.android.okhttp.HttpResponseCache")) {
            is = new GZIPInputStream(is);
        }
        serverResponse = new ServerResponse( responseCode, is );
        return serverResponse;
    }

    @Override
    public void closeConnection() {
        if( mConnection != null ) {
            mConnection.disconnect();
        }
    }
}
