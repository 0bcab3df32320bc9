package com.sinch.xms;

import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nullable;

/**
 * A new value for an attribute, where {@code null} is a value too: an update of {@code null}
 * removes the attribute, while no update leaves it alone. In JSON it is the bare value.
 */
public abstract class UpdateValue<T> {
  /**
   * The value that needs to be updated.
   * @return value
   */
  @JsonValue
  public abstract @Nullable T valueOrNull();

  public static <T> UpdateValue<T> of(@Nullable T valueOrNull) {
    return UpdateValueImpl.of(valueOrNull);
  }
}
