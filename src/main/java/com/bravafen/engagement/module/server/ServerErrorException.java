package com.bravafen.engagement.module.server;

/**
 * This exception is for errors reported by the server.
 *
 */
public class ServerErrorException extends Exception
{

    /**
     * Checked exception separate from ParsingException; ServerModule maps it to SERVER_ERROR and
     * keeps its message.
     */
    public ServerErrorException()
    {
        super();
    }

    public ServerErrorException(String msg, Throwable t)
    {
        super(msg, t);
    }

    public ServerErrorException(String msg)
    {
        super(msg);
    }

    public ServerErrorException(Throwable t)
    {
        super(t);
    }
}
