// Stand-in for Huawei HMF tasks (not served here): the only tasks made here have failed, as the HMS services are not available.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final Exception exception;

    /** A task that has already failed with this exception. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        listener.onFailure(exception);
        return this;
    }
}
