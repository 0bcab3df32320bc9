package com.sinch.xms.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Substitute value-representation for a parameter.
 */
@Value.Immutable
@ValueStylePackage
@JsonSerialize(using = JacksonUtils.ParameterValuesSerializer.class)
@JsonDeserialize(using = JacksonUtils.ParameterValuesDeserializer.class)
public abstract class ParameterValues {
    /**
     * A mapping of substitutions
     * where <code>key</code> is the {@link SubscriberParameter parameter} name
     * and <code>value</code> is the value-representation for substitution.
     *
     * @return the substitutions
     */
    abstract public Map<String, String> substitutions();

    /**
     * Default value for parameters where {@link #substitutions()} does not match.
     * <p/>
     * Defaults to <code>null</code>.
     *
     * @return The default value
     */
    @Nullable
    abstract public String defaultValue();

    /**
     * Callers use this subclass. Every builder setter casts this to it, so it must stay the only
     * concrete builder type.
     */
    public static class Builder extends ParameterValuesImpl.Builder {
        Builder() {
        }
    }

    /**
     * Each call returns a new builder with an empty substitutions map and a null default value.
     */
    public static final @Nonnull
    Builder builder() {
        return new Builder();
    }
}
