package com.sinch.xms;

import com.sinch.xms.api.ValueStylePackage;

import java.util.ArrayList;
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
    if (pageSize() < 1) {
      throw new IllegalArgumentException("pageSize must be at least 1");
    }
  }

  List<NameValuePair> toQueryParams(int page) {
    List<NameValuePair> params = new ArrayList<>();
    ApiConnection.addParam(params, "page", page);
    ApiConnection.addParam(params, "page_size", pageSize());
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
