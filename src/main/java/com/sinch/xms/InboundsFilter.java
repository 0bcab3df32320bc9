package com.sinch.xms;

import com.sinch.xms.api.ValueStylePackage;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.NameValuePair;
import org.immutables.value.Value;

/**
 * Which inbound messages a listing returns, and how many on a page.
 */
@Value.Immutable
@ValueStylePackage
public abstract class InboundsFilter {
  /**
   * Max size of the page to be returned. Defaults to 30.
   * @return pageSize
   */
  @Value.Default
  public int pageSize() {
    return 30;
  }

  /**
   * Only messages received on this day or later.
   * @return startDate
   */
  public abstract @Nullable LocalDate startDate();

  /**
   * Only messages received before this day.
   * @return endDate
   */
  public abstract @Nullable LocalDate endDate();

  /**
   * Only messages sent to any of these numbers.
   * @return recipients
   */
  public abstract Set<String> recipients();

  public abstract @Nullable String clientReference();

  @Value.Check
  protected void check() {
    ApiConnection.checkPageSize(pageSize());
  }

  List<NameValuePair> toQueryParams(int page) {
    List<NameValuePair> params = ApiConnection.pageParams(page, pageSize());
    ApiConnection.addParam(params, "to", recipients());
    ApiConnection.addParam(params, "start_date", startDate());
    ApiConnection.addParam(params, "end_date", endDate());
    ApiConnection.addParam(params, "client_reference", clientReference());
    return params;
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends InboundsFilterImpl.Builder {
    Builder() {
    }
  }
}
