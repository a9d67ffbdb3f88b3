/*
 * Holds the Firebase project number that AppsFlyerAdapter uses to enable uninstall tracking.
 */
package com.soldania.fairyrpg.Firebase.Notifications;

public class FirebaseSettings {
    public static String ProjectNumber = "YOUR_FIREBASE_PROJECT_NUMBER";
}
