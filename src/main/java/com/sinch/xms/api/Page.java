package com.sinch.xms.api;

import java.util.List;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * One page of a list that the service answers page by page.
 *
 * @param <T> the type of the items
 */
@Value.Immutable
@ValueStylePackage
public abstract class Page<T> {
  /**
   * The number of this page, counted from 0
   * @return page
   */
  public abstract int page();

  /**
   * The number of items on this page
   * @return size
   */
  public abstract int size();

  /**
   * The number of items on all pages together
   * @return totalSize
   */
  public abstract int totalSize();

  /**
   * The items on this page
   * @return content
   */
  public abstract List<T> content();

  public static final @Nonnull <T> Builder<T> builder() {
    return new Builder<>();
  }

  public static final class Builder<T> extends PageImpl.Builder<T> {
    Builder() {
    }
  }
}
