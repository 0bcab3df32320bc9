/*
 * A group to create, held as an immutable value and built through Builder; the three sets start
 * empty when nothing is added, and name and autoUpdate may stay null.
 */
package com.sinch.xms.api;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * A group to create.
 */
@Value.Immutable
@ValueStylePackage
public abstract class GroupCreate {
  public abstract @Nullable String name();

  /**
   * The phone numbers in the group
   * @return members
   */
  public abstract Set<String> members();

  public abstract Set<GroupId> childGroups();

  public abstract @Nullable AutoUpdate autoUpdate();

  public abstract Set<String> tags();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  /**
   * The constructor is package-private, so code outside this package gets a builder only through
   * builder().
   */
  public static final class Builder extends GroupCreateImpl.Builder {
    Builder() {
    }
  }
}
