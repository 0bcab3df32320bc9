package com.sinch.xms.api;

import com.sinch.xms.UpdateValue;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Changes to a group. A {@code null} attribute leaves that part of the group alone; an
 * {@link UpdateValue} of {@code null} removes it.
 */
@Value.Immutable
@ValueStylePackage
public abstract class GroupUpdate {
  public abstract @Nullable UpdateValue<String> name();

  public abstract Set<String> memberInsertions();

  public abstract Set<String> memberRemovals();

  public abstract Set<GroupId> childGroupInsertions();

  public abstract Set<GroupId> childGroupRemovals();

  /**
   * A group whose members are added to this one
   * @return addFromGroup
   */
  public abstract @Nullable GroupId addFromGroup();

  /**
   * A group whose members are removed from this one
   * @return removeFromGroup
   */
  public abstract @Nullable GroupId removeFromGroup();

  public abstract @Nullable UpdateValue<AutoUpdate> autoUpdate();

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends GroupUpdateImpl.Builder {
    Builder() {
    }
  }
}
