/*
 * The tag set of a group or batch, read by Jackson through Builder from an object with a single
 * "tags" array. updateBatchTags returns it with the tags after the change.
 */
package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * The tags of a group or a batch.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = Tags.Builder.class)
public abstract class Tags {
  @JsonProperty("tags")
  public abstract Set<String> tags();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends TagsImpl.Builder {
    Builder() {
    }
  }
}
