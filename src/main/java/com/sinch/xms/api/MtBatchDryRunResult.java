package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import javax.annotation.Nonnull;

import org.immutables.value.Value;

/**
 * What a batch would give if it were sent.
 */
@Value.Immutable
@ValueStylePackage
@JsonDeserialize(builder = MtBatchDryRunResult.Builder.class)
public abstract class MtBatchDryRunResult {
  @JsonProperty("number_of_recipients")
  public abstract int numberOfRecipients();

  /**
   * The number of message parts over all recipients
   * @return numberOfMessages
   */
  @JsonProperty("number_of_messages")
  public abstract int numberOfMessages();

  /**
   * The message of each of the first recipients
   * @return perRecipient
   */
  @JsonProperty("per_recipient")
  public abstract List<PerRecipient> perRecipient();

  /**
   * The message that one recipient would get.
   */
  @Value.Immutable
  @ValueStylePackage
  @JsonDeserialize(builder = PerRecipient.Builder.class)
  public abstract static class PerRecipient {
    public abstract String recipient();

    public abstract int numberOfParts();

    public abstract String body();

    public abstract String encoding();

    public static final @Nonnull Builder builder() {
      return new Builder();
    }

    public static final class Builder extends PerRecipientImpl.Builder {
      Builder() {
      }
    }
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends MtBatchDryRunResultImpl.Builder {
    Builder() {
    }
  }
}
