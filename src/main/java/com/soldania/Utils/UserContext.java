/*
 * Sets and reads the current user's id as a string.
 */
package com.soldania.Utils;

public interface UserContext {
    void setUserId(String userId);
    String getUserId();
}
