package com.sinch.xms;

import com.sinch.xms.api.DeliveryStatus;
import com.sinch.xms.api.ValueStylePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.NameValuePair;
import org.immutables.value.Value;

/**
 * What a batch's delivery report holds.
 */
@Value.Immutable
@ValueStylePackage
public abstract class BatchDeliveryReportParams {
  /**
   * A summary counts the messages of each status; a full report also lists their recipients.
   */
  public enum ReportType {
    SUMMARY, FULL
  }

  /**
   * The kind of report; the service gives a summary when it is not set.
   * @return reportType
   */
  public abstract @Nullable ReportType reportType();

  /**
   * Only messages with any of these statuses.
   * @return statuses
   */
  public abstract Set<DeliveryStatus> statuses();

  /**
   * Only messages with any of these codes.
   * @return codes
   */
  public abstract Set<Integer> codes();

  List<NameValuePair> toQueryParams() {
    List<NameValuePair> params = new ArrayList<>();
    ReportType type = reportType();
    ApiConnection.addParam(params, "type", type == null ? null : type.name().toLowerCase(Locale.ROOT));
    ApiConnection.addParam(params, "status",
        statuses().stream().map(DeliveryStatus::status).collect(Collectors.toList()));
    ApiConnection.addParam(params, "code", codes());
    return params;
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends BatchDeliveryReportParamsImpl.Builder {
    Builder() {
    }
  }
}
