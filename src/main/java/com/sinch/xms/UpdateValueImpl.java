package com.sinch.xms;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Wraps one value that may itself be null, so null is a real value to store rather than "no
 * update".
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class UpdateValueImpl<T> extends UpdateValue<T> {
  /**
   * Null here is a legitimate payload, and equals and hashCode both handle it.
   */
  private final @Nullable T valueOrNull;

  private UpdateValueImpl(@Nullable T valueOrNull) {
    this.valueOrNull = valueOrNull;
  }

  /**
   * The value that needs to be updated.
   * @return value
   */
  @Override
  public @Nullable T valueOrNull() {
    return valueOrNull;
  }

  /**
   * This instance is equal to all instances of {@code UpdateValueImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Equal when both wrap equal values, including both wrapping null.
    return another instanceof UpdateValueImpl
        && equalTo((UpdateValueImpl<?>) another);
  }

  private boolean equalTo(UpdateValueImpl<?> another) {
    return equals(valueOrNull, another.valueOrNull);
  }

  /**
   * Computes a hash code from attributes: {@code valueOrNull}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // For a null value the result is 31 * 17 + 0 = 527.
    int h = 31;
    h = h * 17 + hashCode(valueOrNull);
    return h;
  }

  /**
   * Creates an immutable instance of {@link UpdateValue UpdateValue}.
   * @param <T> generic parameter T
   * @param valueOrNull The value for valueOrNull (can be {@code null})
   * @return An immutable UpdateValue instance
   */
  public static <T> UpdateValue<T> of(@Nullable T valueOrNull) {
    // Creates a new instance on every call, including for null.
    return new UpdateValueImpl<>(valueOrNull);
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  private static int hashCode(Object object) {
    return object != null
        ? object.hashCode()
        : 0;
  }

  private static boolean equals(Object left, Object right) {
    return left == right
        || (left != null
        && left.equals(right));
  }
}
