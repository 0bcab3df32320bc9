package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
@Immutable
final class GroupResultImpl extends GroupResult {
  private final GroupId id;
  @Nullable
  private final String name;
  private final int size;
  private final Set<GroupId> childGroups;
  @Nullable
  private final AutoUpdate autoUpdate;
  private final OffsetDateTime createdAt;
  private final OffsetDateTime modifiedAt;

  private GroupResultImpl(
      GroupId id,
      @Nullable String name,
      int size,
      Set<GroupId> childGroups,
      @Nullable AutoUpdate autoUpdate,
      OffsetDateTime createdAt,
      OffsetDateTime modifiedAt) {
    this.id = id;
    this.name = name;
    this.size = size;
    this.childGroups = childGroups;
    this.autoUpdate = autoUpdate;
    this.createdAt = createdAt;
    this.modifiedAt = modifiedAt;
  }

  /**
   * ID of a group
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public GroupId id() {
    return id;
  }

  /**
   * Name of the group
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  @Nullable
  public String name() {
    return name;
  }

  /**
   * The size of the group
   * @return The value of the {@code size} attribute
   */
  @JsonProperty("size")
  @Override
  public int size() {
    return size;
  }

  /**
   * The groups used to create a parent group
   * @return The value of the {@code childGroups} attribute
   */
  @JsonProperty("child_groups")
  @Override
  public Set<GroupId> childGroups() {
    return childGroups;
  }

  /**
   * Auto-update configuration of the group.
   * @return The value of the {@code autoUpdate} attribute
   */
  @JsonProperty("auto_update")
  @Override
  @Nullable
  public AutoUpdate autoUpdate() {
    return autoUpdate;
  }

  /**
   * Timestamp for the creation of the group
   * @return The value of the {@code createdAt} attribute
   */
  @JsonProperty("created_at")
  @Override
  public OffsetDateTime createdAt() {
    return createdAt;
  }

  /**
   * Timestamp for the last modification
   * @return The value of the {@code modifiedAt} attribute
   */
  @JsonProperty("modified_at")
  @Override
  public OffsetDateTime modifiedAt() {
    return modifiedAt;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#id() id} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withId(GroupId value) {
    if (this.id == value) return this;
    GroupId newValue = requireNonNull(value, "id");
    return new GroupResultImpl(newValue, this.name, this.size, this.childGroups, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link GroupResult#name() name} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withName(@Nullable String value) {
    if (equals(this.name, value)) return this;
    return new GroupResultImpl(this.id, value, this.size, this.childGroups, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#size() size} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for size
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withSize(int value) {
    if (this.size == value) return this;
    return new GroupResultImpl(this.id, this.name, value, this.childGroups, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupResult#childGroups() childGroups}.
   * The array is copied into unmodifiable set.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupResultImpl withChildGroups(GroupId... elements) {
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupResultImpl(this.id, this.name, this.size, newValue, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GroupResult#childGroups() childGroups}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of childGroups elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupResultImpl withChildGroups(Iterable<? extends GroupId> elements) {
    if (this.childGroups == elements) return this;
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupResultImpl(this.id, this.name, this.size, newValue, this.autoUpdate, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a <i>nullable</i> value for the {@link GroupResult#autoUpdate() autoUpdate} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for autoUpdate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withAutoUpdate(@Nullable AutoUpdate value) {
    if (this.autoUpdate == value) return this;
    return new GroupResultImpl(this.id, this.name, this.size, this.childGroups, value, this.createdAt, this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#createdAt() createdAt} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for createdAt
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withCreatedAt(OffsetDateTime value) {
    if (this.createdAt == value) return this;
    OffsetDateTime newValue = requireNonNull(value, "createdAt");
    return new GroupResultImpl(this.id, this.name, this.size, this.childGroups, this.autoUpdate, newValue, this.modifiedAt);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupResult#modifiedAt() modifiedAt} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for modifiedAt
   * @return A modified copy of the {@code this} object
   */
  public final GroupResultImpl withModifiedAt(OffsetDateTime value) {
    if (this.modifiedAt == value) return this;
    OffsetDateTime newValue = requireNonNull(value, "modifiedAt");
    return new GroupResultImpl(this.id, this.name, this.size, this.childGroups, this.autoUpdate, this.createdAt, newValue);
  }

  /**
   * This instance is equal to all instances of {@code GroupResultImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof GroupResultImpl
        && equalTo((GroupResultImpl) another);
  }

  private boolean equalTo(GroupResultImpl another) {
    return id.equals(another.id)
        && equals(name, another.name)
        && size == another.size
        && childGroups.equals(another.childGroups)
        && equals(autoUpdate, another.autoUpdate)
        && createdAt.equals(another.createdAt)
        && modifiedAt.equals(another.modifiedAt);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code name}, {@code size}, {@code childGroups}, {@code autoUpdate}, {@code createdAt}, {@code modifiedAt}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 31;
    h = h * 17 + id.hashCode();
    h = h * 17 + hashCode(name);
    h = h * 17 + size;
    h = h * 17 + childGroups.hashCode();
    h = h * 17 + hashCode(autoUpdate);
    h = h * 17 + createdAt.hashCode();
    h = h * 17 + modifiedAt.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GroupResult} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GroupResult{"
        + "id=" + id
        + ", name=" + name
        + ", size=" + size
        + ", childGroups=" + childGroups
        + ", autoUpdate=" + autoUpdate
        + ", createdAt=" + createdAt
        + ", modifiedAt=" + modifiedAt
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GroupResult} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GroupResult instance
   */
  public static GroupResult copyOf(GroupResult instance) {
    if (instance instanceof GroupResultImpl) {
      return instance;
    }
    return new GroupResult.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link GroupResult GroupResult}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
  @NotThreadSafe
  static class Builder {

    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_SIZE = 0x2L;
    private static final long INIT_BIT_CREATED_AT = 0x4L;
    private static final long INIT_BIT_MODIFIED_AT = 0x8L;
    private long initBits = 0xfL;

    private @Nullable GroupId id;
    private @Nullable String name;
    private int size;
    private List<GroupId> childGroups = new ArrayList<GroupId>();
    private @Nullable AutoUpdate autoUpdate;
    private @Nullable OffsetDateTime createdAt;
    private @Nullable OffsetDateTime modifiedAt;

    Builder() {
      if (!(this instanceof GroupResult.Builder)) {
        throw new UnsupportedOperationException("Use: new GroupResult.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroupResult} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupResult.Builder using(GroupResult instance) {
      requireNonNull(instance, "instance");
      id(instance.id());
      @Nullable String nameValue = instance.name();
      if (nameValue != null) {
        name(nameValue);
      }
      size(instance.size());
      addAllChildGroups(instance.childGroups());
      @Nullable AutoUpdate autoUpdateValue = instance.autoUpdate();
      if (autoUpdateValue != null) {
        autoUpdate(autoUpdateValue);
      }
      createdAt(instance.createdAt());
      modifiedAt(instance.modifiedAt());
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#id() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder id(GroupId id) {
      this.id = requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#name() name} attribute.
     * @param name The value for name (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder name(@Nullable String name) {
      this.name = name;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#size() size} attribute.
     * @param size The value for size 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("size")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder size(int size) {
      this.size = size;
      initBits &= ~INIT_BIT_SIZE;
      return (GroupResult.Builder) this;
    }

    /**
     * Adds one element to {@link GroupResult#childGroups() childGroups} set.
     * @param element A childGroups element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupResult.Builder addChildGroup(GroupId element) {
      childGroups.add(requireNonNull(element, "childGroups element"));
      return (GroupResult.Builder) this;
    }

    /**
     * Adds elements to {@link GroupResult#childGroups() childGroups} set.
     * @param elements An array of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupResult.Builder addChildGroup(GroupId... elements) {
      for (GroupId element : elements) {
        childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupResult.Builder) this;
    }

    /**
     * Sets or replaces all elements for {@link GroupResult#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("child_groups")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder childGroups(Iterable<? extends GroupId> elements) {
      childGroups.clear();
      return addAllChildGroups(elements);
    }

    /**
     * Adds elements to {@link GroupResult#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupResult.Builder addAllChildGroups(Iterable<? extends GroupId> elements) {
      for (GroupId element : elements) {
        childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#autoUpdate() autoUpdate} attribute.
     * @param autoUpdate The value for autoUpdate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("auto_update")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder autoUpdate(@Nullable AutoUpdate autoUpdate) {
      this.autoUpdate = autoUpdate;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#createdAt() createdAt} attribute.
     * @param createdAt The value for createdAt 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("created_at")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder createdAt(OffsetDateTime createdAt) {
      this.createdAt = requireNonNull(createdAt, "createdAt");
      initBits &= ~INIT_BIT_CREATED_AT;
      return (GroupResult.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupResult#modifiedAt() modifiedAt} attribute.
     * @param modifiedAt The value for modifiedAt 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("modified_at")
    @CanIgnoreReturnValue 
    public final GroupResult.Builder modifiedAt(OffsetDateTime modifiedAt) {
      this.modifiedAt = requireNonNull(modifiedAt, "modifiedAt");
      initBits &= ~INIT_BIT_MODIFIED_AT;
      return (GroupResult.Builder) this;
    }

    /**
     * Builds a new {@link GroupResult GroupResult}.
     * @return An immutable instance of GroupResult
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public GroupResult build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new GroupResultImpl(
          id,
          name,
          size,
          createUnmodifiableSet(childGroups),
          autoUpdate,
          createdAt,
          modifiedAt);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_SIZE) != 0) attributes.add("size");
      if ((initBits & INIT_BIT_CREATED_AT) != 0) attributes.add("createdAt");
      if ((initBits & INIT_BIT_MODIFIED_AT) != 0) attributes.add("modifiedAt");
      return "Cannot build GroupResult, some of required attributes are not set " + attributes;
    }
  }

  private static <T> T requireNonNull(@Nullable T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  /** Computes a hash code for a possibly absent value. */
  private static int hashCode(@Nullable Object object) {
    return object != null ? object.hashCode() : 0;
  }

  /** Returns {@code true} if the arguments are equal or both null. */
  private static boolean equals(@Nullable Object left, @Nullable Object right) {
    return (left == right) || (left != null && left.equals(right));
  }

  /** Returns a copy of the provided elements as a list, checking or skipping nulls as requested. */
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<T>(size);
    } else {
      list = new ArrayList<T>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  /** Returns an immutable set of the provided list, preserving the order, but removing duplicates. */
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<T>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
