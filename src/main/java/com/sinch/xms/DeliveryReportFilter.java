package com.sinch.xms;

import com.sinch.xms.api.FinalizedDeliveryStatus;
import com.sinch.xms.api.ValueStylePackage;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.NameValuePair;
import org.immutables.value.Value;

/**
 * Which recipient delivery reports a listing returns, and how many on a page.
 */
@Value.Immutable
@ValueStylePackage
public abstract class DeliveryReportFilter {
  /**
   * The number of reports on a page. Defaults to 30.
   * @return pageSize
   */
  @Value.Default
  public int pageSize() {
    return 30;
  }

  /**
   * Only reports from this time on.
   * @return startDate
   */
  public abstract @Nullable OffsetDateTime startDate();

  /**
   * Only reports from before this time.
   * @return endDate
   */
  public abstract @Nullable OffsetDateTime endDate();

  /**
   * Only reports with any of these statuses.
   * @return statuses
   */
  public abstract Set<FinalizedDeliveryStatus> statuses();

  /**
   * Only reports with any of these codes.
   * @return codes
   */
  public abstract Set<Integer> codes();

  public abstract @Nullable String clientReference();

  List<NameValuePair> toQueryParams(int page) {
    List<NameValuePair> params = ApiConnection.pageParams(page, pageSize());
    ApiConnection.addParam(params, "start_date", startDate());
    ApiConnection.addParam(params, "end_date", endDate());
    ApiConnection.addParam(params, "status",
        statuses().stream().map(FinalizedDeliveryStatus::status).collect(Collectors.toList()));
    ApiConnection.addParam(params, "code", codes());
    ApiConnection.addParam(params, "client_reference", clientReference());
    return params;
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends DeliveryReportFilterImpl.Builder {
    Builder() {
    }
  }
}
