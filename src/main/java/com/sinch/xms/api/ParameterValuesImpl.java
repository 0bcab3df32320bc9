package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Instances never change after construction. Every with-method returns either this or a new
 * instance that shares the unchanged attribute.
 */
@CheckReturnValue
@Immutable
@ParametersAreNonnullByDefault
final class ParameterValuesImpl extends ParameterValues {
  /**
   * Always an unmodifiable map produced by createUnmodifiableMap, either from the builder or from
   * withSubstitutions.
   */
  private final Map<String, String> substitutions;
  private final @Nullable String defaultValue;

  private ParameterValuesImpl(
      Map<String, String> substitutions,
      @Nullable String defaultValue) {
    this.substitutions = substitutions;
    this.defaultValue = defaultValue;
  }

  /**
   * A mapping of substitutions
   * where <code>key</code> is the {@link SubscriberParameter parameter} name
   * and <code>value</code> is the value-representation for substitution.
   * @return the substitutions
   */
  @Override
  @JsonProperty("substitutions")
  public Map<String, String> substitutions() {
    return substitutions;
  }

  /**
   * Default value for parameters where {@link #substitutions()} does not match.
   * <p/>
   * Defaults to <code>null</code>.
   * @return The default value
   */
  @Override
  @JsonProperty("defaultValue")
  public @Nullable String defaultValue() {
    return defaultValue;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ParameterValues#substitutions() substitutions} map.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param entries The entries in the substitutions map
   * @return A modified copy or the {@code this} object
   */
  public final ParameterValuesImpl withSubstitutions(Map<String, ? extends String> entries) {
    // Only reference identity returns early here. An equal but distinct map is still copied, so
    // later changes to the caller's map cannot reach this instance.
    if (this.substitutions == entries) return this;
    // A null key or value throws NullPointerException here rather than at first use.
    Map<String, String> newValue = createUnmodifiableMap(true, false, entries);
    return new ParameterValuesImpl(newValue, this.defaultValue);
  }

  /**
   * Copy the current immutable object by replacing the {@link ParameterValues#defaultValue() defaultValue} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for defaultValue (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final ParameterValuesImpl withDefaultValue(@Nullable String value) {
    // The comparison handles null, so replacing null with null also returns this.
    if (equals(this.defaultValue, value)) return this;
    return new ParameterValuesImpl(this.substitutions, value);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Any other ParameterValues subclass, including Json, never equals this class, even with the
    // same contents.
    return another instanceof ParameterValuesImpl
        && equalTo((ParameterValuesImpl) another);
  }

  private boolean equalTo(ParameterValuesImpl another) {
    return substitutions.equals(another.substitutions)
        && equals(defaultValue, another.defaultValue);
  }

  /**
   * Computes a hash code from attributes: {@code substitutions}, {@code defaultValue}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Example: an empty map (hash 0) and a null default give (31 * 17 + 0) * 17 + 0 = 8959. Int
    // overflow wraps silently.
    int h = 31;
    h = h * 17 + substitutions.hashCode();
    h = h * 17 + hashCode(defaultValue);
    return h;
  }

  @Override
  public String toString() {
    return "ParameterValues{"
        + "substitutions=" + substitutions
        + ", defaultValue=" + defaultValue
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ParameterValues ParameterValues} value.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ParameterValues instance
   */
  public static ParameterValues copyOf(ParameterValues instance) {
    // An instance of this class is returned as is. Anything else is rebuilt through its accessors.
    if (instance instanceof ParameterValuesImpl) {
      return instance;
    }
    return new ParameterValues.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ParameterValues ParameterValues}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {

    /**
     * The map keeps insertion order, so the built map lists entries in the order they were put. A
     * repeated key keeps its first position but takes the latest value.
     */
    private Map<String, String> substitutions = new LinkedHashMap<String, String>();
    private @Nullable String defaultValue;

    Builder() {
      // This check backs the casts to ParameterValues.Builder in every setter, which a direct
      // instance of this class would fail.
      if (!(this instanceof ParameterValues.Builder)) {
        throw new UnsupportedOperationException("Use: new ParameterValues.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ParameterValues} instance.
     * Substitutions are added to the existing ones.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ParameterValues.Builder using(ParameterValues instance) {
      requireNonNull(instance, "instance");
      // Entries are merged into those already present, and keys from the instance overwrite equal
      // keys. A null default never clears one that is already set.
      putAllSubstitutions(instance.substitutions());
      @Nullable String defaultValueValue = instance.defaultValue();
      if (defaultValueValue != null) {
        defaultValue(defaultValueValue);
      }
      return (ParameterValues.Builder) this;
    }

    /**
     * Put one entry to the {@link ParameterValues#substitutions() substitutions} map.
     * @param key The key in the substitutions map
     * @param value The associated value in the substitutions map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ParameterValues.Builder putSubstitution(String key, String value) {
      substitutions.put(
          requireNonNull(key, "substitutions key"),
          requireNonNull(value, "substitutions value"));
      return (ParameterValues.Builder) this;
    }

    /**
     * Put one entry to the {@link ParameterValues#substitutions() substitutions} map. Nulls are not permitted
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ParameterValues.Builder putSubstitution(Map.Entry<String, ? extends String> entry) {
      String k = entry.getKey();
      String v = entry.getValue();
      substitutions.put(
          requireNonNull(k, "substitutions key"),
          requireNonNull(v, "substitutions value"));
      return (ParameterValues.Builder) this;
    }

    /**
     * Sets or replaces all mappings for the {@link ParameterValues#substitutions() substitutions} map. Nulls are not permitted
     * @param substitutions The substitutions map
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("substitutions")
    @CanIgnoreReturnValue
    public final ParameterValues.Builder substitutions(Map<String, ? extends String> substitutions) {
      // Clearing first makes this a replacement, unlike putAllSubstitutions, which merges.
      this.substitutions.clear();
      return putAllSubstitutions(substitutions);
    }

    /**
     * Put all mappings from the provided map to the {@link ParameterValues#substitutions() substitutions} map. Nulls are not permitted
     * @param substitutions The substitutions map
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ParameterValues.Builder putAllSubstitutions(Map<String, ? extends String> substitutions) {
      // Entries before a null key or value are already stored when the NullPointerException is
      // thrown, so the builder is left partly updated.
      for (Map.Entry<String, ? extends String> entry : substitutions.entrySet()) {
        String k = entry.getKey();
        String v = entry.getValue();
        this.substitutions.put(
            requireNonNull(k, "substitutions key"),
            requireNonNull(v, "substitutions value"));
      }
      return (ParameterValues.Builder) this;
    }

    /**
     * Initializes the value for the {@link ParameterValues#defaultValue() defaultValue} attribute.
     * @param defaultValue The value for defaultValue (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("defaultValue")
    @CanIgnoreReturnValue
    public final ParameterValues.Builder defaultValue(@Nullable String defaultValue) {
      this.defaultValue = defaultValue;
      return (ParameterValues.Builder) this;
    }

    /**
     * Builds a new {@link ParameterValues ParameterValues}.
     * @return An immutable instance of ParameterValues
     */
    public ParameterValues build() {
      // Every put already rejected nulls, so no null check is repeated here. The map is copied, so
      // later use of this builder does not change the built instance.
      return new ParameterValuesImpl(createUnmodifiableMap(false, false, substitutions), defaultValue);
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  /**
   * This class is a binding target for Jackson. Field auto-detection is off, so only the two
   * annotated setters receive values. Its accessors always throw, so fromJson reads its fields
   * directly.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends ParameterValues {
    @Nullable Map<String, String> substitutions;
    @Nullable String defaultValue;

    Json() {
    }

    @JsonProperty("substitutions")
    public void setSubstitutions(Map<String, String> substitutions) {
      this.substitutions = substitutions;
    }

    @JsonProperty("defaultValue")
    public void setDefaultValue(@Nullable String defaultValue) {
      this.defaultValue = defaultValue;
    }

    @Override
    public Map<String, String> substitutions() { throw new UnsupportedOperationException(); }

    @Override
    public String defaultValue() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ParameterValuesImpl fromJson(Json json) {
    // An absent property leaves its field null and is skipped, which gives an empty map or a null
    // default. A null key or value inside the map throws NullPointerException.
    ParameterValues.Builder builder = new ParameterValues.Builder();
    if (json.substitutions != null) {
      builder.putAllSubstitutions(json.substitutions);
    }
    if (json.defaultValue != null) {
      builder.defaultValue(json.defaultValue);
    }
    return (ParameterValuesImpl) builder.build();
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object left, Object right) {
    //noinspection ObjectEquality
    return left == right || (left != null && left.equals(right));
  }

  /**
   * Returns a read-only map: the shared empty map for size 0, a singleton for size 1, otherwise an
   * insertion-ordered copy. skipNulls drops null entries and takes precedence over checkNulls,
   * which throws on them.
   */
  private static <K, V> Map<K, V> createUnmodifiableMap(
      boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
      case 0:
        return Collections.emptyMap();
      case 1: {
        Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
        K k = e.getKey();
        V v = e.getValue();
        if (checkNulls) {
          requireNonNull(k, "key");
          requireNonNull(v, "value");
        }
        if (skipNulls && (k == null || v == null)) {
          return Collections.emptyMap();
        }
        return Collections.singletonMap(k, v);
      }
      default: {
        // Copying before wrapping detaches the result from the source map, which the caller may
        // still modify.
        Map<K, V> linkedMap = new LinkedHashMap<K, V>(map.size());
        if (skipNulls || checkNulls) {
          for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
            K k = e.getKey();
            V v = e.getValue();
            if (skipNulls) {
              if (k == null || v == null) continue;
            } else if (checkNulls) {
              requireNonNull(k, "key");
              requireNonNull(v, "value");
            }
            linkedMap.put(k, v);
          }
        } else {
          linkedMap.putAll(map);
        }
        return Collections.unmodifiableMap(linkedMap);
      }
    }
  }
}
