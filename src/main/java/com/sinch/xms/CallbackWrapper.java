package com.sinch.xms;

import org.apache.http.concurrent.FutureCallback;

/**
 * Wraps each callback that a request is given, for example to run it on another executor.
 */
public interface CallbackWrapper {
  /**
   * Leaves the callback as it is.
   */
  CallbackWrapper identity = new CallbackWrapper() {
    @Override
    public <T> FutureCallback<T> wrap(FutureCallback<T> callback) {
      return callback;
    }
  };

  <T> FutureCallback<T> wrap(FutureCallback<T> callback);
}
