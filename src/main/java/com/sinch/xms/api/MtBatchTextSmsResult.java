/*
 * A text batch as the service returns it after creating or fetching it, read by Jackson through
 * Builder under the JSON keys named in the annotations. It repeats the fields sent in
 * MtBatchTextSmsCreate and adds the service's id and the creation and modification times; only
 * deliveryReport and clientReference may be absent.
 */
package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * A text batch as the service holds it.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = MtBatchTextSmsResult.Builder.class)
public abstract class MtBatchTextSmsResult {
  @JsonProperty("id")
  public abstract BatchId id();

  @JsonProperty("from")
  public abstract String sender();

  @JsonProperty("to")
  public abstract List<String> recipients();

  @JsonProperty("body")
  public abstract String body();

  /**
   * Same per-parameter shape as on creation; BatchesTest expects it back equal to what was sent.
   */
  @JsonProperty("parameters")
  public abstract Map<String, ParameterValues> parameters();

  @JsonProperty("delivery_report")
  public abstract @Nullable ReportType deliveryReport();

  @JsonProperty("client_reference")
  public abstract @Nullable String clientReference();

  @JsonProperty("created_at")
  public abstract OffsetDateTime createdAt();

  /**
   * For a batch never changed since creation this equals createdAt, as BatchesTest checks.
   */
  @JsonProperty("modified_at")
  public abstract OffsetDateTime modifiedAt();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends MtBatchTextSmsResultImpl.Builder {
    Builder() {
    }
  }
}
