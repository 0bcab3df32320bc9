package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * Identifier of a group, written in JSON as the bare string.
 */
@Value.Immutable
@ValueStylePackage
public abstract class GroupId {
  /**
   * The identifier
   * @return id
   */
  @JsonValue
  @Value.Parameter
  public abstract String id();

  @JsonCreator
  public static @Nonnull GroupId of(String id) {
    return GroupIdImpl.of(id);
  }
}
