/*
 * Declares access to a Firebase project number as a string setting.
 */
package com.soldania.Analytics;

public interface FirebaseSettings {
    String getProjectNumber();
}
