package com.soldania.Socials.vk;

/**
 * The id VK gives a sent request.
 */
public class VKSendRequestResult {
    public final long requestId;

    public VKSendRequestResult(long requestId) {
        this.requestId = requestId;
    }
}
