/*
 * The delivery of one batch's message to one recipient, read by Jackson through Builder from JSON
 * keyed as annotated. It pairs a numeric code with a DeliveryStatus and the time that status was
 * reached; only client_reference may be absent.
 */
package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.OffsetDateTime;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * The delivery of a batch's message to one recipient.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = RecipientDeliveryReport.Builder.class)
public abstract class RecipientDeliveryReport {
  @JsonProperty("batch_id")
  public abstract BatchId batchId();

  @JsonProperty("recipient")
  public abstract String recipient();

  /**
   * DeliveryTest expects 0 alongside Delivered and 402 alongside Failed.
   */
  @JsonProperty("code")
  public abstract int code();

  /**
   * DeliveryStatus is not an enum, so a status name not listed among its constants still reads.
   */
  @JsonProperty("status")
  public abstract DeliveryStatus status();

  /**
   * When the status was reached
   * @return at
   */
  @JsonProperty("at")
  public abstract OffsetDateTime at();

  @JsonProperty("client_reference")
  public abstract @Nullable String clientReference();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends RecipientDeliveryReportImpl.Builder {
    Builder() {
    }
  }
}
