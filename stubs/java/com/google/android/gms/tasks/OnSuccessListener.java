// Stand-in for Google Play services tasks (no Play services here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
