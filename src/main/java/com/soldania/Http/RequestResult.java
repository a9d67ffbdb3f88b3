package com.soldania.Http;

/**
 * Outcome of a server request: Success for status 200, Response for the body read.
 */
public class RequestResult {
    public boolean Success;
    public String Response;
}
