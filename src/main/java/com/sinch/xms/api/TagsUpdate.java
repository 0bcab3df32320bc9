package com.sinch.xms.api;

import java.util.Set;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * Tags to add to and remove from a group or a batch.
 */
@Value.Immutable
@ValueStylePackage
public abstract class TagsUpdate {
  public abstract Set<String> tagInsertions();

  public abstract Set<String> tagRemovals();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends TagsUpdateImpl.Builder {
    Builder() {
    }
  }
}
