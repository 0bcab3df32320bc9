package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * How a group changes by itself when a message arrives: a message to {@link #to()} whose keywords
 * match {@link #add()} adds the sender to the group, one matching {@link #remove()} removes it.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = AutoUpdate.Builder.class)
public abstract class AutoUpdate {
  /**
   * The number that the messages are sent to
   * @return to
   */
  @JsonProperty("to")
  public abstract String to();

  /**
   * The keywords that add the sender
   * @return add
   */
  @JsonProperty("add")
  public abstract @Nullable Keywords add();

  /**
   * The keywords that remove the sender
   * @return remove
   */
  @JsonProperty("remove")
  public abstract @Nullable Keywords remove();

  /**
   * The first word, and optionally the second word, that a message must start with.
   */
  @Value.Immutable
  @ValueStylePackage
  @JsonDeserialize(builder = Keywords.Builder.class)
  public abstract static class Keywords {
    @JsonProperty("first_word")
    public abstract String firstWord();

    @JsonProperty("second_word")
    public abstract @Nullable String secondWord();

    public static final @Nonnull Builder builder() {
      return new Builder();
    }

    public static final class Builder extends KeywordsImpl.Builder {
      Builder() {
      }
    }
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends AutoUpdateImpl.Builder {
    Builder() {
    }
  }
}
