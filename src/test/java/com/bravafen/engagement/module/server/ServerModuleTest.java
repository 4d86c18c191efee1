/*
 * Checks how ServerModule turns an HTTP status and body into a Response error code, using the
 * JDK's HttpServer on loopback port 9000. reply stores the status and body in fields that the
 * server's handler reads, then calls processRequest and uses its result at once, so each reply has
 * to be set before its request is sent. The handler also records the requested path for the test
 * that checks which endpoint was called. The server is created before each test and stopped after
 * it, which frees the port for the next test.
 */
package com.bravafen.engagement.module.server;

import static org.junit.Assert.assertEquals;

import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.core.ErrorCode;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.module.server.request.AccountLoginRequest;
import com.bravafen.engagement.module.server.request.ChangePasswordRequest;
import com.bravafen.engagement.module.server.request.FetchUserSettingsRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Replies of the app's API, sent over HTTP by the app's own connection code and parsed by its XML
 * parsers, as ServerModule maps them to a Response. The server answers on the address the app's
 * settings give (localhost:9000) with the status and body each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerModuleTest {
    private HttpServer server;
    /**
     * These fields are shared by two threads: the test writes status and body before sending, and
     * the handler thread writes path while serving.
     */
    private int status;
    private String body;
    private String path;
    /**
     * JUnit creates a new test instance for each method, so every test gets its own module.
     */
    private final ServerModule module = new ServerModule(new ResourcesURLHelper());

    @Before
    public void startServer() throws Exception {
        // Backlog 0 lets the JDK pick its default queue length, and binding to the loopback
        // address keeps the server reachable only from this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9000), 0);
        // The root context matches every request path, so any API call the module makes gets the
        // same prepared reply.
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            // The byte length is sent as the content length so that a body with multibyte
            // characters is not cut short.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange finishes the response; without it the client would keep waiting
            // for more body.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) returns without waiting for open exchanges to finish.
        server.stop(0);
    }

    private Response reply(AbstractServerRequest request, int status, String body) {
        this.status = status;
        this.body = body;
        // The response is asserted right after this call, so processRequest has to run the request
        // and parse the reply before it returns.
        return module.processRequest(request);
    }

    @Test
    public void errorTextOfA400BodyBecomesAServerError() {
        // For a 400 reply the error text nested inside message becomes the response data.
        Response response = reply(new AccountLoginRequest("a@b.c", "bad", null), 400,
                "<tiffanys><message><error>Wrong password</error></message></tiffanys>");
        assertEquals(ErrorCode.SERVER_ERROR, response.getErrorCode());
        assertEquals("Wrong password", response.getData());

        // A 200 reply with an error element directly under the root is still a server error, so
        // the status alone does not decide success.
        response = reply(new ChangePasswordRequest("old", "new"), 200,
                "<tiffanys><error>Old password is wrong</error></tiffanys>");
        assertEquals(ErrorCode.SERVER_ERROR, response.getErrorCode());
        assertEquals("Old password is wrong", response.getData());
    }

    @Test
    public void loginElementOfA401BodyBecomesAnAuthTokenError() {
        // A login element in a 401 body marks an expired sign-in rather than a plain failure.
        Response response = reply(new FetchUserSettingsRequest(), 401, "<tiffanys><login/></tiffanys>");
        assertEquals("/api/user.xml", path);
        assertEquals(ErrorCode.AUTH_TOKEN_ERROR, response.getErrorCode());
    }

    @Test
    public void bodyThatIsNotXmlBecomesAParseError() {
        // A 200 status with a body that is not XML fails while parsing, not as a network error.
        Response response = reply(new AccountLoginRequest("a@b.c", "pw", null), 200, "Service unavailable");
        assertEquals(ErrorCode.PARSE_ERROR, response.getErrorCode());
    }

    @Test
    public void otherErrorStatusBecomesANetworkError() {
        // A 500 ends as the general network error whatever its body says, unlike the 400 and 401
        // cases whose bodies are read.
        Response response = reply(new AccountLoginRequest("a@b.c", "pw", null), 500, "oops");
        assertEquals(ErrorCode.GENERAL_NETWORK_ERROR, response.getErrorCode());
    }
}
