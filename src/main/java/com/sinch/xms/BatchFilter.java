package com.sinch.xms;

import com.sinch.xms.api.ValueStylePackage;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.NameValuePair;
import org.immutables.value.Value;

/**
 * Which batches a listing returns, and how many on a page.
 */
@Value.Immutable
@ValueStylePackage
public abstract class BatchFilter {
  /**
   * The number of batches on a page. Defaults to 30.
   * @return pageSize
   */
  @Value.Default
  public int pageSize() {
    return 30;
  }

  /**
   * Only batches created at or after this time.
   * @return startDate
   */
  public abstract @Nullable OffsetDateTime startDate();

  /**
   * Only batches created before this time.
   * @return endDate
   */
  public abstract @Nullable OffsetDateTime endDate();

  /**
   * Only batches sent from any of these numbers.
   * @return senders
   */
  public abstract Set<String> senders();

  /**
   * Only batches with any of these tags.
   * @return tags
   */
  public abstract Set<String> tags();

  public abstract @Nullable String clientReference();

  @Value.Check
  protected void check() {
    ApiConnection.checkPageSize(pageSize());
  }

  List<NameValuePair> toQueryParams(int page) {
    List<NameValuePair> params = ApiConnection.pageParams(page, pageSize());
    ApiConnection.addParam(params, "from", senders());
    ApiConnection.addParam(params, "start_date", startDate());
    ApiConnection.addParam(params, "end_date", endDate());
    ApiConnection.addParam(params, "tags", tags());
    ApiConnection.addParam(params, "client_reference", clientReference());
    return params;
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends BatchFilterImpl.Builder {
    Builder() {
    }
  }
}
