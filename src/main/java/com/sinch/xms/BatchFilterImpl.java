package com.sinch.xms;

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

/**
 * Immutable value behind BatchFilter. Every instance passes BatchFilter's check() before it is
 * handed out, through build() or a with-method. Sets keep first-seen order and hold no duplicates
 * or nulls.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class BatchFilterImpl extends BatchFilter {
  private final int pageSize;
  private final @Nullable OffsetDateTime startDate;
  private final @Nullable OffsetDateTime endDate;
  private final Set<String> senders;
  private final Set<String> tags;
  private final @Nullable String clientReference;

  // Stores values as given, with no copying and no check. Every caller wraps the result in
  // validate.
  private BatchFilterImpl(
      int pageSize,
      @Nullable OffsetDateTime startDate,
      @Nullable OffsetDateTime endDate,
      Set<String> senders,
      Set<String> tags,
      @Nullable String clientReference) {
    this.pageSize = pageSize;
    this.startDate = startDate;
    this.endDate = endDate;
    this.senders = senders;
    this.tags = tags;
    this.clientReference = clientReference;
  }

  // Builder lists are copied into new sets, so later builder changes do not reach this instance.
  private BatchFilterImpl(BatchFilterImpl.Builder builder) {
    this.startDate = builder.startDate;
    this.endDate = builder.endDate;
    this.senders = createUnmodifiableSet(builder.senders);
    this.tags = createUnmodifiableSet(builder.tags);
    this.clientReference = builder.clientReference;
    // falls back to the default page size of BatchFilter when none was given
    this.pageSize = builder.pageSizeIsSet() ? builder.pageSize : super.pageSize();
  }

  /**
   * @return The value of the {@code pageSize} attribute
   */
  @Override
  public int pageSize() {
    return pageSize;
  }

  /**
   * @return The value of the {@code startDate} attribute
   */
  @Override
  public @Nullable OffsetDateTime startDate() {
    return startDate;
  }

  /**
   * @return The value of the {@code endDate} attribute
   */
  @Override
  public @Nullable OffsetDateTime endDate() {
    return endDate;
  }

  /**
   * @return The value of the {@code senders} attribute
   */
  @Override
  public Set<String> senders() {
    return senders;
  }

  /**
   * @return The value of the {@code tags} attribute
   */
  @Override
  public Set<String> tags() {
    return tags;
  }

  /**
   * @return The value of the {@code clientReference} attribute
   */
  @Override
  public @Nullable String clientReference() {
    return clientReference;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchFilter#pageSize() pageSize} attribute.
   * A value strict bits equality used to compare values.
   * @param value A new value for pageSize
   * @return A modified copy of the {@code this} object
   */
  public final BatchFilterImpl withPageSize(int value) {
    // Plain int comparison. An unchanged value returns this without running check() again.
    if (this.pageSize == value) return this;
    return validate(new BatchFilterImpl(value, this.startDate, this.endDate, this.senders, this.tags, this.clientReference));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchFilter#startDate() startDate} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for startDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final BatchFilterImpl withStartDate(@Nullable OffsetDateTime value) {
    // Compared by reference. An OffsetDateTime equal to the current one but held in another object
    // still makes and checks a new copy.
    if (this.startDate == value) return this;
    return validate(new BatchFilterImpl(this.pageSize, value, this.endDate, this.senders, this.tags, this.clientReference));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchFilter#endDate() endDate} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for endDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final BatchFilterImpl withEndDate(@Nullable OffsetDateTime value) {
    if (this.endDate == value) return this;
    return validate(new BatchFilterImpl(this.pageSize, this.startDate, value, this.senders, this.tags, this.clientReference));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchFilter#senders() senders}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchFilterImpl withSenders(String... elements) {
    // Varargs get no identity shortcut. A null sender throws NullPointerException before any copy
    // is made.
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return validate(new BatchFilterImpl(this.pageSize, this.startDate, this.endDate, newValue, this.tags, this.clientReference));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchFilter#senders() senders}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of senders elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchFilterImpl withSenders(Iterable<String> elements) {
    // Only the very same set object returns this; an equal but distinct collection is copied and
    // checked.
    if (this.senders == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return validate(new BatchFilterImpl(this.pageSize, this.startDate, this.endDate, newValue, this.tags, this.clientReference));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchFilter#tags() tags}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchFilterImpl withTags(String... elements) {
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return validate(new BatchFilterImpl(this.pageSize, this.startDate, this.endDate, this.senders, newValue, this.clientReference));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchFilter#tags() tags}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of tags elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchFilterImpl withTags(Iterable<String> elements) {
    if (this.tags == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return validate(new BatchFilterImpl(this.pageSize, this.startDate, this.endDate, this.senders, newValue, this.clientReference));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchFilter#clientReference() clientReference} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for clientReference (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final BatchFilterImpl withClientReference(@Nullable String value) {
    // Unlike the dates, this compares with equals, so an equal string held in another object
    // returns this.
    if (equals(this.clientReference, value)) return this;
    return validate(new BatchFilterImpl(this.pageSize, this.startDate, this.endDate, this.senders, this.tags, value));
  }

  /**
   * This instance is equal to all instances of {@code BatchFilterImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only another BatchFilterImpl can compare equal, never another BatchFilter implementation.
    return another instanceof BatchFilterImpl
        && equalTo((BatchFilterImpl) another);
  }

  private boolean equalTo(BatchFilterImpl another) {
    return pageSize == another.pageSize
        && equals(startDate, another.startDate)
        && equals(endDate, another.endDate)
        && senders.equals(another.senders)
        && tags.equals(another.tags)
        && equals(clientReference, another.clientReference);
  }

  /**
   * Computes a hash code from attributes: {@code pageSize}, {@code startDate}, {@code endDate}, {@code senders}, {@code tags}, {@code clientReference}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 31;
    // pageSize is added as is, and the nullable attributes add 0 when null. Arithmetic wraps on
    // overflow. With pageSize 10 and everything else null or empty, h runs 537, 9129, 155193,
    // 2638281, 44850777, 762463209.
    h = h * 17 + pageSize;
    h = h * 17 + hashCode(startDate);
    h = h * 17 + hashCode(endDate);
    h = h * 17 + senders.hashCode();
    h = h * 17 + tags.hashCode();
    h = h * 17 + hashCode(clientReference);
    return h;
  }

  /**
   * Prints the immutable value {@code BatchFilter} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "BatchFilter{"
        + "pageSize=" + pageSize
        + ", startDate=" + startDate
        + ", endDate=" + endDate
        + ", senders=" + senders
        + ", tags=" + tags
        + ", clientReference=" + clientReference
        + "}";
  }

  private static BatchFilterImpl validate(BatchFilterImpl instance) {
    // If check() throws, the exception reaches the caller and no instance is returned.
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link BatchFilter} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable BatchFilter instance
   */
  public static BatchFilter copyOf(BatchFilter instance) {
    // Returned without copying or rechecking, since every BatchFilterImpl already passed check()
    // when it was made.
    if (instance instanceof BatchFilterImpl) {
      return instance;
    }
    return new BatchFilter.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of {@link BatchFilter BatchFilter}.
   * <pre>
   * new BatchFilter.Builder()
   *    .pageSize(int) // optional {@link BatchFilter#pageSize() pageSize}
   *    .startDate(java.time.OffsetDateTime | null) // nullable {@link BatchFilter#startDate() startDate}
   *    .endDate(java.time.OffsetDateTime | null) // nullable {@link BatchFilter#endDate() endDate}
   *    .addSender|addAllSenders(String) // {@link BatchFilter#senders() senders} elements
   *    .addTag|addAllTags(String) // {@link BatchFilter#tags() tags} elements
   *    .clientReference(String | null) // nullable {@link BatchFilter#clientReference() clientReference}
   *    .build();
   * </pre>
   */
  @NotThreadSafe
  static class Builder {
    /**
     * pageSize is an int, so 0 cannot mean unset. This bit records whether pageSize(int) was
     * called, letting the constructor fall back to the default otherwise.
     */
    private static final long OPT_BIT_PAGE_SIZE = 0x1L;
    private long optBits;

    private int pageSize;
    private @Nullable OffsetDateTime startDate;
    private @Nullable OffsetDateTime endDate;
    private List<String> senders = new ArrayList<String>();
    private List<String> tags = new ArrayList<String>();
    private @Nullable String clientReference;
    
    Builder() {
      if (!(this instanceof BatchFilter.Builder)) {
        throw new UnsupportedOperationException("Use: new BatchFilter.Builder()");
      }
    }
    
    /**
     * Fill a builder with attribute values from the provided {@code BatchFilter} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder using(BatchFilter instance) {
      BatchFilterImpl.requireNonNull(instance, "instance");
      // pageSize is always taken, so it counts as set even when the instance holds the default.
      // Null dates and a null clientReference leave the builder's values alone; senders and tags
      // are appended.
      pageSize(instance.pageSize());
      @Nullable OffsetDateTime startDateValue = instance.startDate();
      if (startDateValue != null) {
        startDate(startDateValue);
      }
      @Nullable OffsetDateTime endDateValue = instance.endDate();
      if (endDateValue != null) {
        endDate(endDateValue);
      }
      addAllSenders(instance.senders());
      addAllTags(instance.tags());
      @Nullable String clientReferenceValue = instance.clientReference();
      if (clientReferenceValue != null) {
        clientReference(clientReferenceValue);
      }
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Initializes the value for the {@link BatchFilter#pageSize() pageSize} attribute.
     * If not set, this attribute will have a default value as returned by the initializer of {@link BatchFilter#pageSize() pageSize}.
     * @param pageSize The value for pageSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder pageSize(int pageSize) {
      this.pageSize = pageSize;
      // Marks pageSize as set even when the value equals the default, so build keeps it.
      optBits |= OPT_BIT_PAGE_SIZE;
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Initializes the value for the {@link BatchFilter#startDate() startDate} attribute.
     * @param startDate The value for startDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder startDate(@Nullable OffsetDateTime startDate) {
      this.startDate = startDate;
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Initializes the value for the {@link BatchFilter#endDate() endDate} attribute.
     * @param endDate The value for endDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder endDate(@Nullable OffsetDateTime endDate) {
      this.endDate = endDate;
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Adds one element to {@link BatchFilter#senders() senders} set.
     * @param element A senders element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder addSender(String element) {
      senders.add(BatchFilterImpl.requireNonNull(element, "senders element"));
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Adds elements to {@link BatchFilter#senders() senders} set.
     * @param elements An array of senders elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder addSender(String... elements) {
      for (String element : elements) {
        senders.add(BatchFilterImpl.requireNonNull(element, "senders element"));
      }
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Sets or replaces all elements for {@link BatchFilter#senders() senders} set.
     * @param elements An iterable of senders elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder senders(Iterable<String> elements) {
      // Clearing comes first, so a null element met later throws with the earlier elements of this
      // call already added.
      senders.clear();
      return addAllSenders(elements);
    }

    /**
     * Adds elements to {@link BatchFilter#senders() senders} set.
     * @param elements An iterable of senders elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder addAllSenders(Iterable<String> elements) {
      for (String element : elements) {
        senders.add(BatchFilterImpl.requireNonNull(element, "senders element"));
      }
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Adds one element to {@link BatchFilter#tags() tags} set.
     * @param element A tags element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder addTag(String element) {
      tags.add(BatchFilterImpl.requireNonNull(element, "tags element"));
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Adds elements to {@link BatchFilter#tags() tags} set.
     * @param elements An array of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder addTag(String... elements) {
      for (String element : elements) {
        tags.add(BatchFilterImpl.requireNonNull(element, "tags element"));
      }
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Sets or replaces all elements for {@link BatchFilter#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder tags(Iterable<String> elements) {
      // As with senders, a null element met after the clear leaves earlier elements of this call
      // in place.
      tags.clear();
      return addAllTags(elements);
    }

    /**
     * Adds elements to {@link BatchFilter#tags() tags} set.
     * @param elements An iterable of tags elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder addAllTags(Iterable<String> elements) {
      for (String element : elements) {
        tags.add(BatchFilterImpl.requireNonNull(element, "tags element"));
      }
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Initializes the value for the {@link BatchFilter#clientReference() clientReference} attribute.
     * @param clientReference The value for clientReference (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final BatchFilter.Builder clientReference(@Nullable String clientReference) {
      this.clientReference = clientReference;
      return (BatchFilter.Builder) this;
    }
    
    /**
     * Builds a new {@link BatchFilter BatchFilter}.
     * @return An immutable instance of BatchFilter
     */
    public BatchFilter build() {
      // The builder stays usable afterwards. Each call makes a new, checked instance from the
      // current state.
      return BatchFilterImpl.validate(new BatchFilterImpl(this));
    }

    private boolean pageSizeIsSet() {
      // True once pageSize(int) has been called, directly or through using.
      return (optBits & OPT_BIT_PAGE_SIZE) != 0;
    }
  }

  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  private static int hashCode(Object object) {
    return object != null ? object.hashCode() : 0;
  }

  private static boolean equals(Object left, Object right) {
    // Two nulls are equal. A null left side never calls equals.
    return left == right || (left != null && left.equals(right));
  }

  // An empty collection returns a shared immutable empty list without iterating. With checkNulls a
  // null throws; skipNulls drops it first. Every caller here passes checkNulls only.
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

  // Sizes 0 and 1 get compact immutable sets. Larger lists pass through a LinkedHashSet, which
  // drops duplicates and keeps first-seen order, e.g. tags a, b, a give {a, b}.
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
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
