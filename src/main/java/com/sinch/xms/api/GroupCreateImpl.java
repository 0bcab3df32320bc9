package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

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

@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class GroupCreateImpl extends GroupCreate {
  /**
   * Only name and autoUpdate may be null. The three sets are never null and are unmodifiable when
   * created through the builder or the with-methods.
   */
  private final @Nullable String name;
  private final Set<String> members;
  private final Set<GroupId> childGroups;
  private final @Nullable AutoUpdate autoUpdate;
  private final Set<String> tags;

  /**
   * Stores the sets as given without copying. Callers must pass sets that are already
   * unmodifiable.
   */
  private GroupCreateImpl(
      @Nullable String name,
      Set<String> members,
      Set<GroupId> childGroups,
      @Nullable AutoUpdate autoUpdate,
      Set<String> tags) {
    this.name = name;
    this.members = members;
    this.childGroups = childGroups;
    this.autoUpdate = autoUpdate;
    this.tags = tags;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public @Nullable String name() {
    return name;
  }

  /**
   * @return The value of the {@code members} attribute
   */
  @JsonProperty("members")
  @Override
  public Set<String> members() {
    return members;
  }

  /**
   * @return The value of the {@code childGroups} attribute
   */
  @JsonProperty("child_groups")
  @Override
  public Set<GroupId> childGroups() {
    return childGroups;
  }

  /**
   * Optional field.
   * 
   * @return The value of the {@code autoUpdate} attribute
   */
  @JsonProperty("auto_update")
  @Override
  public @Nullable AutoUpdate autoUpdate() {
    return autoUpdate;
  }

  /**
   * @return The value of the {@code tags} attribute
   */
  @JsonProperty("tags")
  @Override
  public Set<String> tags() {
    return tags;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupCreate#name() name}
   * attribute. An equals check used to prevent copying of the same value by returning
   * {@code this}.
   * 
   * @param value A new value for name (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final GroupCreateImpl withName(@Nullable String value) {
    // Compares by value, so an equal but distinct name still returns this.
    if (equals(this.name, value)) return this;
    return new GroupCreateImpl(value, this.members, this.childGroups, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object by replacing the {@link GroupCreate#members() members} set
   * with the specified elements. Elements are added in the same order.
   * 
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withMembers(String... elements) {
    // The varargs form always builds a new instance, even when the contents match. A null element
    // throws NullPointerException.
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupCreateImpl(this.name, newValue, this.childGroups, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object by replacing the {@link GroupCreate#members() members} set
   * with the specified elements. Elements are added in the same order. Returns {@code this} if
   * the given iterable is the current set itself.
   * 
   * @param elements An iterable of members elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withMembers(Iterable<String> elements) {
    // Identity check only. An equal but distinct iterable still produces a copy.
    if (this.members == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupCreateImpl(this.name, newValue, this.childGroups, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object by replacing the {@link GroupCreate#childGroups()
   * childGroups} set with the specified elements. Elements are added in the same order.
   * 
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withChildGroups(GroupId... elements) {
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupCreateImpl(this.name, this.members, newValue, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object by replacing the {@link GroupCreate#childGroups()
   * childGroups} set with the specified elements. Elements are added in the same order. Returns
   * {@code this} if the given iterable is the current set itself.
   * 
   * @param elements An iterable of childGroups elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withChildGroups(Iterable<? extends GroupId> elements) {
    if (this.childGroups == elements) return this;
    Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupCreateImpl(this.name, this.members, newValue, this.autoUpdate, this.tags);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GroupCreate#autoUpdate()
   * autoUpdate} attribute. An identity check used to prevent copying of the same value by
   * returning {@code this}.
   * 
   * @param value A new value for autoUpdate (can be {@code null})
   * @return A modified copy or the {@code this} object
   */
  public final GroupCreateImpl withAutoUpdate(@Nullable AutoUpdate value) {
    // Identity check, unlike withName. An equal but distinct AutoUpdate produces a new instance.
    if (this.autoUpdate == value) return this;
    return new GroupCreateImpl(this.name, this.members, this.childGroups, value, this.tags);
  }

  /**
   * Copy the current immutable object by replacing the {@link GroupCreate#tags() tags} set with the
   * specified elements. Elements are added in the same order.
   * 
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withTags(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new GroupCreateImpl(this.name, this.members, this.childGroups, this.autoUpdate, newValue);
  }

  /**
   * Copy the current immutable object by replacing the {@link GroupCreate#tags() tags} set with the
   * specified elements. Elements are added in the same order. Returns {@code this} if the given
   * iterable is the current set itself.
   * 
   * @param elements An iterable of tags elements to set
   * @return A modified copy of {@code this} object
   */
  public final GroupCreateImpl withTags(Iterable<String> elements) {
    if (this.tags == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new GroupCreateImpl(this.name, this.members, this.childGroups, this.autoUpdate, newValue);
  }

  /**
   * This instance is equal to all instances of {@code GroupCreateImpl} that have equal attribute
   * values.
   * 
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof GroupCreateImpl
        && equalTo((GroupCreateImpl) another);
  }

  private boolean equalTo(GroupCreateImpl another) {
    // Set equality ignores order, so sets with the same members in a different order compare
    // equal. Name and autoUpdate use the null-safe helper.
    return equals(name, another.name)
        && members.equals(another.members)
        && childGroups.equals(another.childGroups)
        && equals(autoUpdate, another.autoUpdate)
        && tags.equals(another.tags);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code members}, {@code childGroups},
   * {@code autoUpdate}, {@code tags}.
   * 
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Must cover the same five fields as equalTo, or equal instances could hash differently. Int
    // overflow wraps silently. With every field hashing to 0 the result is 31 * 17^5 = 31 *
    // 1419857 = 44015567.
    int h = 31;
    h = h * 17 + hashCode(name);
    h = h * 17 + members.hashCode();
    h = h * 17 + childGroups.hashCode();
    h = h * 17 + hashCode(autoUpdate);
    h = h * 17 + tags.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GroupCreate} with attribute values.
   * 
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "GroupCreate{"
        + "name=" + name
        + ", members=" + members
        + ", childGroups=" + childGroups
        + ", autoUpdate=" + autoUpdate
        + ", tags=" + tags
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link GroupCreate} value. Uses accessors to get values to
   * initialize the new immutable instance. If an instance is already immutable, it is returned as
   * is.
   * 
   * @param instance The instance to copy
   * @return A copied immutable GroupCreate instance
   */
  public static GroupCreate copyOf(GroupCreate instance) {
    // An existing GroupCreateImpl is returned unchanged. Any other implementation is rebuilt
    // through the builder, which removes duplicates and rejects null elements.
    if (instance instanceof GroupCreateImpl) {
      return instance;
    }
    return new GroupCreate.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link GroupCreate GroupCreate}. Initialize attributes and then invoke
   * the {@link #build()} method to create an immutable instance.
   * <p>
   * <em>{@code Builder} is not thread-safe and generally should not be stored in a field or
   * collection, but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    private @Nullable String name;
    private List<String> members = new ArrayList<String>();
    private List<GroupId> childGroups = new ArrayList<GroupId>();
    private @Nullable AutoUpdate autoUpdate;
    private List<String> tags = new ArrayList<String>();

    /**
     * Creates a builder for {@link GroupCreate GroupCreate} instances.
     */
    Builder() {
      // Only the GroupCreate.Builder subclass may be created. This guarantees that every
      // "(GroupCreate.Builder) this" cast below succeeds.
      if (!(this instanceof GroupCreate.Builder))
        throw new UnsupportedOperationException("Use: new GroupCreate.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code GroupCreate} instance.
     * 
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder using(GroupCreate instance) {
      // Null name and autoUpdate are skipped rather than copied, so a value already set on this
      // builder survives. Collections are appended to, not replaced.
      requireNonNull(instance, "instance");
      @Nullable String nameValue = instance.name();
      if (nameValue != null) {
        name(nameValue);
      }
      addAllMembers(instance.members());
      addAllChildGroups(instance.childGroups());
      @Nullable AutoUpdate autoUpdateValue = instance.autoUpdate();
      if (autoUpdateValue != null) {
        autoUpdate(autoUpdateValue);
      }
      addAllTags(instance.tags());
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#name() name} attribute (Optional).
     * @param name The value for name (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder name(@Nullable String name) {
      this.name = name;
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupCreate#members() members} set.
     * @param element A members element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder addMember(String element) {
      // A null element throws NullPointerException and the list is left unchanged.
      members.add(requireNonNull(element, "members element"));
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupCreate#members() members} set.
     * @param elements An array of members elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final GroupCreate.Builder addMember(String... elements) {
      // On a null element the loop stops with NullPointerException. Elements before it stay added.
      for (String element : elements) {
        members.add(requireNonNull(element, "members element"));
      }
      return (GroupCreate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupCreate#members() members} set.
     * @param elements An iterable of members elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("members")
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder members(Iterable<String> elements) {
      // Clears first, so a failure partway through leaves only the elements added before the null.
      members.clear();
      return addAllMembers(elements);
    }

    /**
     * Adds elements to {@link GroupCreate#members() members} set.
     * @param elements An iterable of members elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder addAllMembers(Iterable<String> elements) {
      for (String element : elements) {
        members.add(requireNonNull(element, "members element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupCreate#childGroups() childGroups} set.
     * @param element A childGroups element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder addChildGroup(GroupId element) {
      childGroups.add(requireNonNull(element, "childGroups element"));
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupCreate#childGroups() childGroups} set.
     * @param elements An array of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final GroupCreate.Builder addChildGroup(GroupId... elements) {
      for (GroupId element : elements) {
        childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupCreate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupCreate#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("child_groups")
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder childGroups(Iterable<? extends GroupId> elements) {
      childGroups.clear();
      return addAllChildGroups(elements);
    }

    /**
     * Adds elements to {@link GroupCreate#childGroups() childGroups} set.
     * @param elements An iterable of childGroups elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder addAllChildGroups(Iterable<? extends GroupId> elements) {
      for (GroupId element : elements) {
        childGroups.add(requireNonNull(element, "childGroups element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Initializes the value for the {@link GroupCreate#autoUpdate() autoUpdate} attribute (Optional).
     * @param autoUpdate The value for autoUpdate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("auto_update")
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder autoUpdate(@Nullable AutoUpdate autoUpdate) {
      this.autoUpdate = autoUpdate;
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds one element to {@link GroupCreate#tags() tags} set.
     * @param element A tags element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder addTag(String element) {
      tags.add(requireNonNull(element, "tags element"));
      return (GroupCreate.Builder) this;
    }

    /**
     * Adds elements to {@link GroupCreate#tags() tags} set.
     * @param elements An array of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final GroupCreate.Builder addTag(String... elements) {
      for (String element : elements) {
        tags.add(requireNonNull(element, "tags element"));
      }
      return (GroupCreate.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link GroupCreate#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("tags")
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder tags(Iterable<String> elements) {
      tags.clear();
      return addAllTags(elements);
    }

    /**
     * Adds elements to {@link GroupCreate#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final GroupCreate.Builder addAllTags(Iterable<String> elements) {
      for (String element : elements) {
        tags.add(requireNonNull(element, "tags element"));
      }
      return (GroupCreate.Builder) this;
    }

    /**
     * Builds a new {@link GroupCreateImpl GroupCreateImpl}.
     * @return An immutable instance of GroupCreate
     */
    public GroupCreate build() {
      // The builder lists may contain duplicates. They are removed here and the sets are copied,
      // so the builder can be reused or changed without affecting the built instance.
      return new GroupCreateImpl(
          name,
          createUnmodifiableSet(members),
          createUnmodifiableSet(childGroups),
          autoUpdate,
          createUnmodifiableSet(tags));
    }
  }

  /**
   * Throws NullPointerException carrying only the given label, so a failure shows which attribute
   * held the null element.
   */
  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  /**
   * Null hashes to 0, matching the null-safe equals below.
   */
  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object left, Object right) {
    return (left == right) || (left != null && left.equals(right));
  }

  /**
   * Copies any iterable into a new list. With checkNulls a null element throws
   * NullPointerException with the message "element"; with skipNulls it is dropped instead, because
   * that test runs first. Duplicates are kept here and removed by createUnmodifiableSet.
   */
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      // An empty collection returns the shared empty list without iterating. A non-collection
      // iterable is always walked, even if it yields nothing.
      if (size == 0) {
        return Collections.emptyList();
      }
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

  /**
   * Duplicates collapse to their first occurrence and keep input order: ["a", "b", "a"] becomes
   * {a, b}. The result is always a new or shared set, never the caller's list, so later changes to
   * the list do not reach it.
   */
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    // Sizes 0 and 1 return the lightweight empty and singleton sets. All three branches are
    // unmodifiable.
    switch(list.size()) {
    case 0: 
      return Collections.emptySet();
    case 1: 
      return Collections.singleton(list.get(0));
    default:
      // Make set ordered the same as list
      Set<T> set = new LinkedHashSet<T>(list.size());
      set.addAll(list);
      // Make set unmodifiable
      return Collections.unmodifiableSet(set);
    }
  }
}
