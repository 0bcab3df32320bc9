package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * A text batch to send: one body to many recipients, with {@code ${name}} in the body replaced
 * per recipient from {@link #parameters()}.
 */
@Value.Immutable
@ValueStylePackage
public abstract class MtBatchTextSmsCreate {
  @JsonProperty("from")
  public abstract String sender();

  @JsonProperty("to")
  public abstract List<String> recipients();

  @JsonProperty("body")
  public abstract String body();

  /**
   * The values of each parameter of the body, by parameter name
   * @return parameters
   */
  @JsonProperty("parameters")
  public abstract Map<String, ParameterValues> parameters();

  @JsonProperty("delivery_report")
  public abstract @Nullable ReportType deliveryReport();

  @JsonProperty("client_reference")
  public abstract @Nullable String clientReference();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends MtBatchTextSmsCreateImpl.Builder {
    Builder() {
    }
  }
}
