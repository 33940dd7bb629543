package com.google.android.play.core.tasks;

/** Stand-in for Play Core's task: here always complete, with its result. */
public class Task<T> {
    private final T result;
    private OnFailureListener failureListener;

    public Task(T result) {
        this.result = result;
    }

    /**
     * Calls it at once here; Play Core posts listeners to the main thread.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** Kept and never called: this task never fails. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
