// Stand-in for the Google Play services tasks interface of the same name (no server is called).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
