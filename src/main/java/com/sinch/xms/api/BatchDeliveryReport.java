/*
 * Holds the delivery report of one batch: the total message count and a list of entries, each with
 * a status, a code, a count and a set of recipients. Jackson reads both this class and Status from
 * JSON through the nested builders named in their @JsonDeserialize annotations.
 */
package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * The delivery of a batch: its messages counted by status and code.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = BatchDeliveryReport.Builder.class)
public abstract class BatchDeliveryReport {
  @JsonProperty("batch_id")
  public abstract BatchId batchId();

  @JsonProperty("total_message_count")
  public abstract int totalMessageCount();

  @JsonProperty("statuses")
  public abstract List<Status> statuses();

  /**
   * The messages of one status and code; the recipients are listed in a full report only.
   */
  @Value.Immutable
  @ValueStylePackage
  @JsonDeserialize(builder = Status.Builder.class)
  public abstract static class Status {
    /**
     * The code and the status together identify one entry of the report.
     */
    @JsonProperty("code")
    public abstract int code();

    @JsonProperty("status")
    public abstract DeliveryStatus status();

    @JsonProperty("count")
    public abstract int count();

    @JsonProperty("recipients")
    public abstract Set<String> recipients();

    public static final @Nonnull Builder builder() {
      return new Builder();
    }

    public static final class Builder extends StatusImpl.Builder {
      Builder() {
      }
    }
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  /**
   * Code outside this package can get a builder only through builder(), since the constructor is
   * package-private.
   */
  public static final class Builder extends BatchDeliveryReportImpl.Builder {
    Builder() {
    }
  }
}
