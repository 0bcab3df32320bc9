package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * All four attributes are non-null from construction, so equals, hashCode and the with-methods
 * call methods on them without null checks.
 */
@CheckReturnValue
@Immutable
@ParametersAreNonnullByDefault
final class PerRecipientImpl extends MtBatchDryRunResult.PerRecipient {
  private final String recipient;
  private final int numberOfParts;
  private final String body;
  private final String encoding;

  private PerRecipientImpl(
      String recipient,
      int numberOfParts,
      String body,
      String encoding) {
    this.recipient = recipient;
    this.numberOfParts = numberOfParts;
    this.body = body;
    this.encoding = encoding;
  }

  /**
   * The recipient
   * @return The value of the {@code recipient} attribute
   */
  @JsonProperty("recipient")
  @Override
  public String recipient() {
    return recipient;
  }

  /**
   * The number of message parts the batch would result in
   * @return The value of the {@code numberOfParts} attribute
   */
  @JsonProperty("number_of_parts")
  @Override
  public int numberOfParts() {
    return numberOfParts;
  }

  /**
   * The message body
   * @return The value of the {@code body} attribute
   */
  @JsonProperty("body")
  @Override
  public String body() {
    return body;
  }

  /**
   * The character encoding of the body
   * @return The value of the {@code encoding} attribute
   */
  @JsonProperty("encoding")
  @Override
  public String encoding() {
    return encoding;
  }

  /**
   * Copy the current immutable object by replacing the {@link MtBatchDryRunResult.PerRecipient#recipient() recipient} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for recipient
   * @return A modified copy or the {@code this} object
   */
  public final PerRecipientImpl withRecipient(String value) {
    // An unchanged value returns this. A null value fails the comparison and then throws
    // NullPointerException naming the attribute.
    if (this.recipient.equals(value)) return this;
    String newValue = requireNonNull(value, "recipient");
    return new PerRecipientImpl(newValue, this.numberOfParts, this.body, this.encoding);
  }

  /**
   * Copy the current immutable object by replacing the {@link MtBatchDryRunResult.PerRecipient#numberOfParts() numberOfParts} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for numberOfParts
   * @return A modified copy or the {@code this} object
   */
  public final PerRecipientImpl withNumberOfParts(int value) {
    // This is a primitive comparison, and any int is accepted, including zero or negative values.
    if (this.numberOfParts == value) return this;
    return new PerRecipientImpl(this.recipient, value, this.body, this.encoding);
  }

  /**
   * Copy the current immutable object by replacing the {@link MtBatchDryRunResult.PerRecipient#body() body} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for body
   * @return A modified copy or the {@code this} object
   */
  public final PerRecipientImpl withBody(String value) {
    if (this.body.equals(value)) return this;
    String newValue = requireNonNull(value, "body");
    return new PerRecipientImpl(this.recipient, this.numberOfParts, newValue, this.encoding);
  }

  /**
   * Copy the current immutable object by replacing the {@link MtBatchDryRunResult.PerRecipient#encoding() encoding} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for encoding
   * @return A modified copy or the {@code this} object
   */
  public final PerRecipientImpl withEncoding(String value) {
    if (this.encoding.equals(value)) return this;
    String newValue = requireNonNull(value, "encoding");
    return new PerRecipientImpl(this.recipient, this.numberOfParts, this.body, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only instances of this class can be equal. Other PerRecipient implementations never match.
    return another instanceof PerRecipientImpl
        && equalTo((PerRecipientImpl) another);
  }

  private boolean equalTo(PerRecipientImpl another) {
    return recipient.equals(another.recipient)
        && numberOfParts == another.numberOfParts
        && body.equals(another.body)
        && encoding.equals(another.encoding);
  }

  /**
   * Computes a hash code from attributes: {@code recipient}, {@code numberOfParts}, {@code body}, {@code encoding}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Uses the same fields as equalTo, so equal instances always hash alike. numberOfParts is
    // added as is, and int overflow wraps.
    int h = 31;
    h = h * 17 + recipient.hashCode();
    h = h * 17 + numberOfParts;
    h = h * 17 + body.hashCode();
    h = h * 17 + encoding.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "PerRecipient{"
        + "recipient=" + recipient
        + ", numberOfParts=" + numberOfParts
        + ", body=" + body
        + ", encoding=" + encoding
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link MtBatchDryRunResult.PerRecipient PerRecipient} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PerRecipient instance
   */
  public static MtBatchDryRunResult.PerRecipient copyOf(MtBatchDryRunResult.PerRecipient instance) {
    // An instance of this class is returned as is. Others are copied through their accessors, and
    // a null from any of them throws NullPointerException.
    if (instance instanceof PerRecipientImpl) {
      return instance;
    }
    return new MtBatchDryRunResult.PerRecipient.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link MtBatchDryRunResult.PerRecipient PerRecipient}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with all four set (0xf), and each
     * setter clears its own bit.
     */
    private static final long INIT_BIT_RECIPIENT = 0x1L;
    private static final long INIT_BIT_NUMBER_OF_PARTS = 0x2L;
    private static final long INIT_BIT_BODY = 0x4L;
    private static final long INIT_BIT_ENCODING = 0x8L;
    private long initBits = 0xfL;

    private @Nullable String recipient;
    /**
     * The primitive defaults to 0, but its init bit still requires numberOfParts to be set
     * explicitly before build.
     */
    private int numberOfParts;
    private @Nullable String body;
    private @Nullable String encoding;

    /**
     * Creates a builder for {@code MtBatchDryRunResult.PerRecipient} instances
     */
    Builder() {
      // This check backs the casts to MtBatchDryRunResult.PerRecipient.Builder returned by every
      // setter.
      if (!(this instanceof MtBatchDryRunResult.PerRecipient.Builder)) {
        throw new UnsupportedOperationException("Use: new MtBatchDryRunResult.PerRecipient.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code MtBatchDryRunResult.PerRecipient} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final MtBatchDryRunResult.PerRecipient.Builder using(MtBatchDryRunResult.PerRecipient instance) {
      requireNonNull(instance, "instance");
      // Sets all four attributes and clears all their bits, so build succeeds afterwards. A setter
      // may still be called again to override one.
      recipient(instance.recipient());
      numberOfParts(instance.numberOfParts());
      body(instance.body());
      encoding(instance.encoding());
      return (MtBatchDryRunResult.PerRecipient.Builder) this;
    }

    /**
     * Initializes the value for the {@link MtBatchDryRunResult.PerRecipient#recipient() recipient} attribute.
     * @param recipient The value for recipient 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("recipient")
    @CanIgnoreReturnValue
    public final MtBatchDryRunResult.PerRecipient.Builder recipient(String recipient) {
      // Calling this again replaces the value, and the bit stays cleared.
      this.recipient = requireNonNull(recipient, "recipient");
      initBits &= ~INIT_BIT_RECIPIENT;
      return (MtBatchDryRunResult.PerRecipient.Builder) this;
    }

    /**
     * Initializes the value for the {@link MtBatchDryRunResult.PerRecipient#numberOfParts() numberOfParts} attribute.
     * @param numberOfParts The value for numberOfParts 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("number_of_parts")
    @CanIgnoreReturnValue
    public final MtBatchDryRunResult.PerRecipient.Builder numberOfParts(int numberOfParts) {
      this.numberOfParts = numberOfParts;
      initBits &= ~INIT_BIT_NUMBER_OF_PARTS;
      return (MtBatchDryRunResult.PerRecipient.Builder) this;
    }

    /**
     * Initializes the value for the {@link MtBatchDryRunResult.PerRecipient#body() body} attribute.
     * @param body The value for body 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("body")
    @CanIgnoreReturnValue
    public final MtBatchDryRunResult.PerRecipient.Builder body(String body) {
      this.body = requireNonNull(body, "body");
      initBits &= ~INIT_BIT_BODY;
      return (MtBatchDryRunResult.PerRecipient.Builder) this;
    }

    /**
     * Initializes the value for the {@link MtBatchDryRunResult.PerRecipient#encoding() encoding} attribute.
     * @param encoding The value for encoding 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("encoding")
    @CanIgnoreReturnValue
    public final MtBatchDryRunResult.PerRecipient.Builder encoding(String encoding) {
      this.encoding = requireNonNull(encoding, "encoding");
      initBits &= ~INIT_BIT_ENCODING;
      return (MtBatchDryRunResult.PerRecipient.Builder) this;
    }

    /**
     * Builds a new {@link MtBatchDryRunResult.PerRecipient PerRecipient}.
     * @return An immutable instance of PerRecipient
     * @throws IllegalStateException if any required attributes are missing
     */
    public MtBatchDryRunResult.PerRecipient build() {
      // Example: with only recipient and body set, 0xf & ~0x1 & ~0x4 = 0xA, so build throws
      // listing numberOfParts and encoding.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new PerRecipientImpl(recipient, numberOfParts, body, encoding);
    }

    /**
     * Bits are checked in declaration order, so the message always lists missing attributes in the
     * same order.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_RECIPIENT) != 0) attributes.add("recipient");
      if ((initBits & INIT_BIT_NUMBER_OF_PARTS) != 0) attributes.add("numberOfParts");
      if ((initBits & INIT_BIT_BODY) != 0) attributes.add("body");
      if ((initBits & INIT_BIT_ENCODING) != 0) attributes.add("encoding");
      return "Cannot build PerRecipient, some of required attributes are not set " + attributes;
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }
}
