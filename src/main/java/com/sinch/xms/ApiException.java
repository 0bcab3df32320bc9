package com.sinch.xms;

/**
 * A request to the service failed: the service refused it, or it could not be made.
 */
public class ApiException extends Exception {
  private static final long serialVersionUID = 1L;

  public ApiException(String message) {
    super(message);
  }

  public ApiException(Throwable cause) {
    super(cause);
  }
}
