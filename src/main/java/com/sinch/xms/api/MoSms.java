/*
 * An inbound text message as read from the service's JSON: Jackson builds it through Builder and
 * maps the snake_case keys to the attributes. Note that "from" fills sender and "to" fills
 * recipient. Only client_reference may be missing or null; the other attributes are required.
 */
package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.OffsetDateTime;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * An inbound text message: one that a phone sent to one of the service plan's numbers.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = MoSms.Builder.class)
public abstract class MoSms {
  @JsonProperty("id")
  public abstract String id();

  @JsonProperty("from")
  public abstract String sender();

  @JsonProperty("to")
  public abstract String recipient();

  @JsonProperty("body")
  public abstract String body();

  @JsonProperty("received_at")
  public abstract OffsetDateTime receivedAt();

  @JsonProperty("client_reference")
  public abstract @Nullable String clientReference();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  /**
   * The constructor is package-private, so outside this package MoSms values come only from JSON
   * or builder().
   */
  public static final class Builder extends MoSmsImpl.Builder {
    Builder() {
    }
  }
}
