package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * The kind of delivery report asked for a batch, written in JSON as the bare string.
 */
@Value.Immutable
@ValueStylePackage
public abstract class ReportType {
  public static final ReportType NONE = of("none");
  public static final ReportType SUMMARY = of("summary");
  public static final ReportType FULL = of("full");
  public static final ReportType PER_RECIPIENT = of("per_recipient");

  /**
   * The report type as the service names it
   * @return type
   */
  @JsonValue
  @Value.Parameter
  public abstract String type();

  @JsonCreator
  public static @Nonnull ReportType of(String type) {
    return ReportTypeImpl.of(type);
  }
}
