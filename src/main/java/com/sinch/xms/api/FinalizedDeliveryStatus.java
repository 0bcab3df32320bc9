package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * A delivery status after which the status of a message no longer changes, written in JSON as the
 * bare string.
 */
@Value.Immutable
@ValueStylePackage
public abstract class FinalizedDeliveryStatus {
  public static final FinalizedDeliveryStatus ABORTED = of("Aborted");
  public static final FinalizedDeliveryStatus REJECTED = of("Rejected");
  public static final FinalizedDeliveryStatus DELIVERED = of("Delivered");
  public static final FinalizedDeliveryStatus FAILED = of("Failed");
  public static final FinalizedDeliveryStatus EXPIRED = of("Expired");
  public static final FinalizedDeliveryStatus UNKNOWN = of("Unknown");

  /**
   * The status as the service names it
   * @return status
   */
  @JsonValue
  @Value.Parameter
  public abstract String status();

  @JsonCreator
  public static @Nonnull FinalizedDeliveryStatus of(String status) {
    return FinalizedDeliveryStatusImpl.of(status);
  }
}
