/*
 * Exception type extending ApiException that wraps a throwable passed to its one constructor.
 */
package com.sinch.xms;

public class ConcurrentException extends ApiException {

  private static final long serialVersionUID = 1L;

  public ConcurrentException(Throwable e) {
    super(e);
  }
}
