/*
 * Fetches a JSON document with GET from a path relative to the server address, not the API
 * address. The nested parser maps the reply into a JsonResultAppointmentConsultForm and reports
 * malformed JSON as a ParsingException.
 */
package com.bravafen.engagement.module.server.request;

import com.google.gson.JsonParseException;
import com.bravafen.engagement.model.JsonResultAppointmentConsultForm;
import com.bravafen.engagement.module.server.AbstractServerRequest;
import com.bravafen.engagement.module.server.ParsingException;
import com.bravafen.engagement.module.server.ServerErrorException;
import com.bravafen.engagement.module.server.parser.AbstractJsonParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class FetchAppointmentConsultRequest extends AbstractServerRequest {

    private String url;

    public FetchAppointmentConsultRequest(String url) {
        super(new FetchAppointmentConsultParser());
        this.url = url;
    }

    @Override
    public HttpUriRequest constuctConnectionMethod() {
        String serverAddress = getServerAddress();
        // A "/" is put between the server address and the path, so the path is given without a
        // leading slash; for example, "forms/a.json" becomes "<server>/forms/a.json".
        return new HttpGet(serverAddress + "/" + url );
    }

    /**
     * Static nested class, so the parser can be created in the super call before this request
     * object exists.
     */
    private static class FetchAppointmentConsultParser extends AbstractJsonParser {

        @Override
        public Object parseStreamIntoObjects(InputStream is) throws ParsingException, IOException, ServerErrorException {
            try {
                // fromJson comes from AbstractJsonParser; its result is cast to the form type that
                // callers receive as an Object.
                JsonResultAppointmentConsultForm config = (JsonResultAppointmentConsultForm) super.fromJson(is, JsonResultAppointmentConsultForm.class);
                return config;
            } catch(JsonParseException jpe) {
                // Gson's parse error is wrapped so callers only have to handle the module's own
                // ParsingException; the message text names a configuration file even for this
                // form.
                throw new ParsingException("Unable to parse Configuration file", jpe);
            }
        }
    }


}
