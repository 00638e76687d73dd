// Stand-in for Google Play services' Task: the settled result of a call, handed to the listeners.
// The calls stood in for here do not fail, so failure listeners are kept but never called.
package com.google.android.gms.tasks;

import rc.c_2;
import rc.d_2;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Adds a success listener. */
    public Task<T> g(d_2<T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** Adds a failure listener. */
    public Task<T> e(c_2 listener) {
        return this;
    }
}
