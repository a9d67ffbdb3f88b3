// Stand-in for the VK Android SDK (sign-in and API calls; VK's services can't be reached here).
package com.vk.api.sdk.requests;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A VK API method with its parameters; subclasses turn the API's JSON reply into T.
 */
public abstract class VKRequest<T> {
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();

    public VKRequest(String method) {
        this.method = method;
    }

    public VKRequest<T> addParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    public VKRequest<T> addParam(String name, int value) {
        return addParam(name, String.valueOf(value));
    }

    public abstract T parse(String response) throws Exception;
}
