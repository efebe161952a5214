// Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served): see
// FirebaseStorage.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** The result of putFile; listeners run as on any Task (on the main thread by default). */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /**
     * Lacks the real snapshot's getMetadata and getUploadSessionUri.
     */
    public static class TaskSnapshot {
        private final StorageReference reference;
        private final long bytes;

        TaskSnapshot(StorageReference reference, long bytes) {
            this.reference = reference;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        /**
         * Always equals getBytesTransferred, because a snapshot exists only after the upload has
         * finished; the real one can report partial totals.
         */
        public long getTotalByteCount() {
            return bytes;
        }
    }

    /**
     * Only forwards to a plain task, so there is no pause, resume, cancel or progress listener as
     * on the real UploadTask.
     */
    private final Task<TaskSnapshot> delegate;

    UploadTask(Task<TaskSnapshot> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        delegate.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        delegate.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        delegate.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        delegate.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        delegate.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        delegate.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(com.google.android.gms.tasks.OnCompleteListener<TaskSnapshot> listener) {
        delegate.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Executor executor, com.google.android.gms.tasks.OnCompleteListener<TaskSnapshot> listener) {
        delegate.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return delegate.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return delegate.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return delegate.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return delegate.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return delegate.isSuccessful();
    }
}
