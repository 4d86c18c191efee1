package com.bravafen.engagement.module.server;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface defining how to parse a stream into objects.
 *
 */
public interface DataParser {
    /**
     * Interface fields are implicitly static and final, so every implementing parser shares this
     * constant.
     */
    public static final String LOGIN_NODE = "login";

    /**
     * Parse an InputStream into a series of objects.
     *
     * @param is InputStream to parse.
     * @return objects resulting from the parse.
     */
    Object parseStreamIntoObjects(InputStream is) throws ParsingException, IOException, ServerErrorException, Exception;
}
