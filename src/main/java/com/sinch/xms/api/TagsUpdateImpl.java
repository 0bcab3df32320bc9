/*
 * Holds an immutable pair of tag sets, one to add and one to remove, which Jackson maps to the
 * JSON keys "add" and "remove". Instances come either from the nested Builder, which gathers tags
 * into lists and freezes them as sets in build, or from the with-methods, which rebuild one set
 * and keep the other. Both paths end in createUnmodifiableSet, so duplicate tags collapse while
 * first-occurrence order is kept. copyOf returns an existing TagsUpdateImpl as it is and routes
 * any other TagsUpdate through the Builder.
 */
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

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class TagsUpdateImpl extends TagsUpdate {
  // Each constructor call shown passes either a set from createUnmodifiableSet or a field of an
  // existing instance, so both fields hold unmodifiable, non-null sets.
  private final Set<String> tagInsertions;
  private final Set<String> tagRemovals;

  private TagsUpdateImpl(
      Set<String> tagInsertions,
      Set<String> tagRemovals) {
    this.tagInsertions = tagInsertions;
    this.tagRemovals = tagRemovals;
  }

  @JsonProperty("add")
  @Override
  public Set<String> tagInsertions() { return tagInsertions; }

  @JsonProperty("remove")
  @Override
  public Set<String> tagRemovals() { return tagRemovals; }

  // A null element throws NullPointerException with message "element", and duplicates collapse, so
  // ("a", "b", "a") gives {a, b}; an empty array yields the empty set.
  public final TagsUpdateImpl withTagInsertions(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new TagsUpdateImpl(newValue, tagRemovals);
  }

  public final TagsUpdateImpl withTagInsertions(Iterable<String> elements) {
    // Only the exact set object this instance already holds short-circuits to this; any other
    // iterable, even an equal one, produces a new instance.
    if (this.tagInsertions == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new TagsUpdateImpl(newValue, this.tagRemovals);
  }

  public final TagsUpdateImpl withTagRemovals(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new TagsUpdateImpl(this.tagInsertions, newValue);
  }

  public final TagsUpdateImpl withTagRemovals(Iterable<String> elements) {
    if (this.tagRemovals == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new TagsUpdateImpl(this.tagInsertions, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof TagsUpdateImpl
        && equalTo((TagsUpdateImpl) another);
  }

  private boolean equalTo(TagsUpdateImpl another) {
    return tagInsertions.equals(another.tagInsertions)
        && tagRemovals.equals(another.tagRemovals);
  }

  @Override
  public int hashCode() {
    // Seeds with 31 and folds in each set as h * 17 + hash, so two empty sets (hash 0) give 31 *
    // 17 * 17 = 8959.
    int h = 31;
    h = h * 17 + tagInsertions.hashCode();
    h = h * 17 + tagRemovals.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TagsUpdate{"
        + "tagInsertions=" + tagInsertions
        + ", tagRemovals=" + tagRemovals
        + "}";
  }


  public static TagsUpdate copyOf(TagsUpdate instance) {
    // An existing TagsUpdateImpl is already immutable and is returned unchanged; other
    // implementations are copied set by set through Builder.using.
    if (instance instanceof TagsUpdateImpl) {
      return instance;
    }
    return new TagsUpdate.Builder()
        .using(instance)
        .build();
  }

  @NotThreadSafe
  static class Builder {
    private List<String> tagInsertions = new ArrayList<>();
    private List<String> tagRemovals = new ArrayList<>();

    Builder() {
      // Direct instantiation is refused unless the object is a TagsUpdate.Builder, which is why
      // every method can cast this to TagsUpdate.Builder.
      if (!(this instanceof TagsUpdate.Builder)) throw new UnsupportedOperationException("Use: new TagsUpdate.Builder()");
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder using(TagsUpdate instance) {
      // using appends to whatever the builder already holds rather than replacing it.
      requireNonNull(instance, "instance");
      addAllTagInsertions(instance.tagInsertions());
      addAllTagRemovals(instance.tagRemovals());
      return (TagsUpdate.Builder) this;
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder addTagInsertion(String element) {
      this.tagInsertions.add(requireNonNull(element, "tagInsertions element"));
      return (TagsUpdate.Builder) this;
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder addTagInsertion(String... elements) {
      for (String element : elements) {
        this.tagInsertions.add(requireNonNull(element, "tagInsertions element"));
      }
      return (TagsUpdate.Builder) this;
    }


    @JsonProperty("add")
    @CanIgnoreReturnValue
    public final TagsUpdate.Builder tagInsertions(Iterable<String> elements) {
      // Clearing first makes this a replacing setter, which Jackson calls for "add"; if a null
      // element appears partway, the list keeps only the elements before it.
      this.tagInsertions.clear();
      return addAllTagInsertions(elements);
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder addAllTagInsertions(Iterable<String> elements) {
      for (String element : elements) {
        this.tagInsertions.add(requireNonNull(element, "tagInsertions element"));
      }
      return (TagsUpdate.Builder) this;
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder addTagRemoval(String element) {
      this.tagRemovals.add(requireNonNull(element, "tagRemovals element"));
      return (TagsUpdate.Builder) this;
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder addTagRemoval(String... elements) {
      for (String element : elements) {
        this.tagRemovals.add(requireNonNull(element, "tagRemovals element"));
      }
      return (TagsUpdate.Builder) this;
    }


    @JsonProperty("remove")
    @CanIgnoreReturnValue
    public final TagsUpdate.Builder tagRemovals(Iterable<String> elements) {
      this.tagRemovals.clear();
      return addAllTagRemovals(elements);
    }

    @CanIgnoreReturnValue
    public final TagsUpdate.Builder addAllTagRemovals(Iterable<String> elements) {
      for (String element : elements) {
        this.tagRemovals.add(requireNonNull(element, "tagRemovals element"));
      }
      return (TagsUpdate.Builder) this;
    }

    public TagsUpdate build() {
      // The lists may hold duplicates, which collapse here; each set is built from the list's
      // current contents, so later builder calls do not change an instance already built.
      return new TagsUpdateImpl(createUnmodifiableSet(tagInsertions), createUnmodifiableSet(tagRemovals));
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }

  // A Collection of size zero returns the shared empty list at once, and other collections get a
  // pre-sized list; skipNulls is tested before checkNulls, so it wins when both are set, but every
  // caller here passes (true, false) and nulls throw.
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>(size);
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    // The switch looks at list size, not distinct count, so [x, x] takes the default branch and
    // still yields a one-element set; [b, a, b] becomes [b, a] in first-occurrence order.
    switch (list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
