package com.sinch.xms;

import com.sinch.xms.api.ValueStylePackage;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.http.NameValuePair;
import org.immutables.value.Value;

/**
 * Which groups a listing returns, and how many on a page.
 */
@Value.Immutable
@ValueStylePackage
public abstract class GroupFilter {
  /**
   * The number of groups on a page. Defaults to 30.
   * @return pageSize
   */
  @Value.Default
  public int pageSize() {
    return 30;
  }

  /**
   * Only groups with any of these tags; all groups when empty.
   * @return tags
   */
  public abstract Set<String> tags();

  @Value.Check
  protected void check() {
    ApiConnection.checkPageSize(pageSize());
  }

  List<NameValuePair> toQueryParams(int page) {
    List<NameValuePair> params = ApiConnection.pageParams(page, pageSize());
    ApiConnection.addParam(params, "tags", tags());
    return params;
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends GroupFilterImpl.Builder {
    Builder() {
    }
  }
}
