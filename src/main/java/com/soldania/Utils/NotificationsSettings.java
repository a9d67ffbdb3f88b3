/*
 * Persists whether the user wants notifications, treating nothing stored as true.
 */
package com.soldania.Utils;

public class NotificationsSettings {
    private StorageHelper helper;

    public NotificationsSettings(StorageHelper helper){
        this.helper = helper;
    }

    private final String receiveNotifications = "receiveNotifications";

    public boolean receiveNotification(){
        return helper.getSetting(receiveNotifications, true);
    }

    public boolean setReceiveNotifications(boolean receive){
        helper.storeSetting(receiveNotifications, receive);
        return receive;
    }

    public boolean toggleReceiveNotifications(){
        // Reads, negates and stores; with nothing stored the read gives true, so the first toggle
        // stores and returns false.
        boolean state = !this.receiveNotification();
        helper.storeSetting(receiveNotifications, state);
        return state;
    }
}
