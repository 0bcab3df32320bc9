package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * The delivery status of a message, written in JSON as the bare string. Not an enum, so a status
 * that the service adds later still reads.
 */
@Value.Immutable
@ValueStylePackage
public abstract class DeliveryStatus {
  public static final DeliveryStatus QUEUED = of("Queued");
  public static final DeliveryStatus DISPATCHED = of("Dispatched");
  public static final DeliveryStatus ABORTED = of("Aborted");
  public static final DeliveryStatus REJECTED = of("Rejected");
  public static final DeliveryStatus DELIVERED = of("Delivered");
  public static final DeliveryStatus FAILED = of("Failed");
  public static final DeliveryStatus EXPIRED = of("Expired");
  public static final DeliveryStatus UNKNOWN = of("Unknown");

  /**
   * The status as the service names it
   * @return status
   */
  @JsonValue
  @Value.Parameter
  public abstract String status();

  @JsonCreator
  public static @Nonnull DeliveryStatus of(String status) {
    return DeliveryStatusImpl.of(status);
  }
}
