package app.di2;

import javax.inject.Provider;

/**
 * Calls the delegate at most once and then returns the cached value on every later get.
 */
public final class ScopedProvider<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  /**
   * Source of the value; only touched while holding 'this' and released once the value is cached.
   */
  public volatile Provider<T> delegate;
  /**
   * Holds {@link #UNINITIALIZED} until the value obtained from {@link #delegate} has been cached.
   */
  public volatile Object cachedValue;

  public ScopedProvider(Provider<T> delegate) {
    this.cachedValue = UNINITIALIZED;
    this.delegate = delegate;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = cachedValue;
    // The first volatile read skips locking once a value is cached. The second read under the lock
    // stops two threads from both calling the delegate.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = cachedValue;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // cachedValue is read again here because delegate.get() can re-enter get() on this
          // thread. The lock is reentrant, so that inner call may already have cached a value.
          result = checkResult(cachedValue, result);
          cachedValue = result;
          delegate = null; // release retained reference
        }
      }
    }
    return (T) result;
  }

  public static Object checkResult(Object oldValue, Object newValue) {
    // Note that the cached value is either UNINITIALIZED, or a valid new instance
    boolean isRecursiveCall = oldValue != UNINITIALIZED;

    // A recursive call that returned a different value than the one already cached is an error.
    boolean changed = isRecursiveCall && oldValue != newValue;

    if (changed) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + oldValue
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
    return newValue;
  }
}
