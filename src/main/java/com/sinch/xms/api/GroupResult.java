package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.OffsetDateTime;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Information about a {@code Group}.
 */
@Value.Immutable
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize(builder = GroupResult.Builder.class)
@ValueStylePackage
public abstract class GroupResult {
  /**
   * Group ID
   * @return id
   */
  public abstract GroupId id();

  /**
   * Name of group
   * @return name
   */
  public abstract @Nullable String name();

  /**
   * Number of members in group
   * @return size
   */
  public abstract int size();

  /**
   * IDs of child groups
   * @return childGroups
   */
  @JsonProperty("child_groups")
  public abstract Set<GroupId> childGroups();

  /**
   * Auto update settings of the group
   * @return autoUpdate
   */
  @JsonProperty("auto_update")
  public abstract @Nullable AutoUpdate autoUpdate();

  /**
   * Timestamp, at which group was first created
   * @return createdAt
   */
  @JsonProperty("created_at")
  public abstract OffsetDateTime createdAt();

  /**
   * Timestamp, at which group was last modified
   * @return modifiedAt
   */
  @JsonProperty("modified_at")
  public abstract OffsetDateTime modifiedAt();

  /**
   * Entry point for building instances outside the package, since the Builder constructor is
   * package-private.
   */
  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends GroupResultImpl.Builder {
      Builder() {
          // empty
      }
  }
}
