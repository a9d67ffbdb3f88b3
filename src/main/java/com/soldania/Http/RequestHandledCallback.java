/*
 * Callback through which a handled HTTP request delivers its RequestResult.
 */
package com.soldania.Http;

public interface RequestHandledCallback {
    void Complete(RequestResult result);
}
