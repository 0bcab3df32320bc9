package com.sinch.xms;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.LocalDate;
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
 * Immutable filter value: the builder and every with* copy end in validate(), so every instance
 * returned by them has passed check().
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class InboundsFilterImpl extends InboundsFilter {
  private final int pageSize;
  private final @Nullable LocalDate startDate;
  private final @Nullable LocalDate endDate;
  private final Set<String> recipients;
  private final @Nullable String clientReference;

  private InboundsFilterImpl(InboundsFilterImpl.Builder builder) {
    this.startDate = builder.startDate;
    this.endDate = builder.endDate;
    // Recipients are deduplicated in first-seen order, e.g. ["a", "b", "a"] becomes {a, b}.
    this.recipients = createUnmodifiableSet(builder.recipients);
    this.clientReference = builder.clientReference;
    // The default from super.pageSize() applies only when the builder never set a size; a flag is
    // used because 0 is a valid int and cannot mean "unset".
    this.pageSize = builder.pageSizeIsSet()
        ? builder.pageSize
        : super.pageSize();
  }

  /**
   * Used by the with* copies; it stores recipients as passed, so callers must hand in a set that
   * is already unmodifiable.
   */
  private InboundsFilterImpl(
      int pageSize,
      @Nullable LocalDate startDate,
      @Nullable LocalDate endDate,
      Set<String> recipients,
      @Nullable String clientReference) {
    this.pageSize = pageSize;
    this.startDate = startDate;
    this.endDate = endDate;
    this.recipients = recipients;
    this.clientReference = clientReference;
  }

  /**
   * Max size of the page to be returned.
   * @return pageSize
   */
  @Override
  public int pageSize() {
    return pageSize;
  }

  /**
   * @return startDate
   */
  @Override
  public @Nullable LocalDate startDate() {
    return startDate;
  }

  /**
   * @return endDate
   */
  @Override
  public @Nullable LocalDate endDate() {
    return endDate;
  }

  /**
   * List of phone numbers that an inbound was sent to.
   * @return an immutable set of recipient numbers
   */
  @Override
  public Set<String> recipients() {
    return recipients;
  }

  /**
   * @return clientReference
   */
  @Override
  public @Nullable String clientReference() {
    return clientReference;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InboundsFilter#pageSize() pageSize} attribute.
   * A shallow reference equality check is used to prevent copying if the value is the same.
   *
   * @param value A new value for pageSize
   * @return A modified copy of the {@code this} object
   */
  public final InboundsFilterImpl withPageSize(int value) {
    // Returning this skips validate(), which is fine because this instance was already checked.
    if (this.pageSize == value) return this;
    return validate(new InboundsFilterImpl(value, this.startDate, this.endDate, this.recipients, this.clientReference));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InboundsFilter#startDate() startDate} attribute.
   * A shallow reference equality check is used to prevent copying if the value is the same.
   *
   * @param value A new value for startDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final InboundsFilterImpl withStartDate(@Nullable LocalDate value) {
    // Reference comparison: an equal but distinct LocalDate still produces a new, validated copy.
    if (this.startDate == value) return this;
    return validate(new InboundsFilterImpl(this.pageSize, value, this.endDate, this.recipients, this.clientReference));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InboundsFilter#endDate() endDate} attribute.
   * A shallow reference equality check is used to prevent copying if the value is the same.
   *
   * @param value A new value for endDate (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final InboundsFilterImpl withEndDate(@Nullable LocalDate value) {
    if (this.endDate == value) return this;
    return validate(new InboundsFilterImpl(this.pageSize, this.startDate, value, this.recipients, this.clientReference));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link InboundsFilter#recipients() recipients}.
   *
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final InboundsFilterImpl withRecipients(String... elements) {
    // Always copies; a null element throws NullPointerException("element") and duplicates
    // collapse.
    Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return validate(new InboundsFilterImpl(this.pageSize, this.startDate, this.endDate, newValue, this.clientReference));
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link InboundsFilter#recipients() recipients}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   *
   * @param elements An iterable of recipients elements to set
   * @return A modified copy of {@code this} object
   */
  public final InboundsFilterImpl withRecipients(Iterable<String> elements) {
    // Only the very set returned by recipients() short-circuits; an equal but different iterable
    // still copies.
    if (this.recipients == elements) return this;
    Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return validate(new InboundsFilterImpl(this.pageSize, this.startDate, this.endDate, newValue, this.clientReference));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InboundsFilter#clientReference() clientReference} attribute.
   * An equality check is used to prevent copying if the value is the same.
   *
   * @param value A new value for clientReference (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final InboundsFilterImpl withClientReference(@Nullable String value) {
    // Unlike the date setters, this compares by value, so an equal string returns this.
    if (equals(this.clientReference, value)) return this;
    return validate(new InboundsFilterImpl(this.pageSize, this.startDate, this.endDate, this.recipients, value));
  }

  /**
   * This instance is equal to all instances of {@code InboundsFilterImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof InboundsFilterImpl
        && equalTo((InboundsFilterImpl) another);
  }

  private boolean equalTo(InboundsFilterImpl another) {
    // Recipients are compared as sets, so insertion order does not affect equality.
    return pageSize == another.pageSize
        && equals(startDate, another.startDate)
        && equals(endDate, another.endDate)
        && recipients.equals(another.recipients)
        && equals(clientReference, another.clientReference);
  }

  /**
   * Computes a hash code from attributes: {@code pageSize}, {@code startDate}, {@code endDate}, {@code recipients}, {@code clientReference}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Example with pageSize 0, no dates or reference and no recipients: 31, 527, 8959, 152303,
    // 2589151, 44015567. Larger values wrap on overflow, which is harmless for a hash.
    int h = 31;
    h = h * 17 + pageSize;
    h = h * 17 + hashCode(startDate);
    h = h * 17 + hashCode(endDate);
    h = h * 17 + recipients.hashCode();
    h = h * 17 + hashCode(clientReference);
    return h;
  }

  /**
   * Returns string representation of {@code InboundsFilter} object.
   * @return string representation {@code InboundsFilter}
   */
  @Override
  public String toString() {
    return "InboundsFilter{"
        + "pageSize=" + pageSize
        + ", startDate=" + startDate
        + ", endDate=" + endDate
        + ", recipients=" + recipients
        + ", clientReference=" + clientReference
        + "}";
  }

  /**
   * check() is the superclass hook; keeping it here means no creation path can bypass it.
   */
  private static InboundsFilterImpl validate(InboundsFilterImpl instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates an immutable copy of a {@link InboundsFilter} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable InboundsFilter instance
   */
  public static InboundsFilter copyOf(InboundsFilter instance) {
    // Other implementations are rebuilt through a fresh builder, so their null optional fields
    // stay null and pageSize is always copied.
    if (instance instanceof InboundsFilterImpl) {
      return instance;
    }
    return new InboundsFilter.Builder()
        .using(instance)
        .build();
  }

  /**
   * Builds instances of type {@link InboundsFilter InboundsFilter}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    /**
     * Marks that pageSize was set explicitly; without it the constructor could not tell 0 from
     * "not given".
     */
    private static final long OPT_BIT_PAGE_SIZE = 0x1L;
    private long optBits;

    private int pageSize;
    private @Nullable LocalDate startDate;
    private @Nullable LocalDate endDate;
    private List<String> recipients = new ArrayList<String>();
    private @Nullable String clientReference;

    Builder() {
      // Only InboundsFilter.Builder may be created, which is what makes the
      // (InboundsFilter.Builder) this casts below succeed.
      if (!(this instanceof InboundsFilter.Builder)) {
        throw new UnsupportedOperationException("Use: new InboundsFilter.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code InboundsFilter} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder using(InboundsFilter instance) {
      // pageSize is always overwritten and flagged as set, while null dates and reference leave
      // current builder values in place.
      requireNonNull(instance, "instance");

      pageSize(instance.pageSize());
      @Nullable LocalDate startDateValue = instance.startDate();
      if (startDateValue != null) {
        startDate(startDateValue);
      }
      @Nullable LocalDate endDateValue = instance.endDate();
      if (endDateValue != null) {
        endDate(endDateValue);
      }
      // Appends rather than replaces, so calling using() twice doubles the list, though the built
      // set drops the duplicates.
      addAllRecipients(instance.recipients());
      @Nullable String clientReferenceValue = instance.clientReference();
      if (clientReferenceValue != null) {
        clientReference(clientReferenceValue);
      }
      return (InboundsFilter.Builder) this;
    }

    /**
     * Initializes the value for the {@link InboundsFilter#pageSize() pageSize} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link InboundsFilter#pageSize() pageSize}.</em>
     * @param pageSize The value for pageSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder pageSize(int pageSize) {
      this.pageSize = pageSize;
      optBits |= OPT_BIT_PAGE_SIZE;
      return (InboundsFilter.Builder) this;
    }

    /**
     * Initializes the value for the {@link InboundsFilter#startDate() startDate} attribute.
     * @param startDate The value for startDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder startDate(@Nullable LocalDate startDate) {
      this.startDate = startDate;
      return (InboundsFilter.Builder) this;
    }

    /**
     * Initializes the value for the {@link InboundsFilter#endDate() endDate} attribute.
     * @param endDate The value for endDate (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder endDate(@Nullable LocalDate endDate) {
      this.endDate = endDate;
      return (InboundsFilter.Builder) this;
    }

    /**
     * Adds one element to {@link InboundsFilter#recipients() recipients} list.
     * @param element A recipients element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder addRecipient(String element) {
      // Nulls are rejected at add time, so build() never sees a null recipient.
      this.recipients.add(requireNonNull(element, "recipients element"));
      return (InboundsFilter.Builder) this;
    }

    /**
     * Adds elements to {@link InboundsFilter#recipients() recipients} list.
     * @param elements An array of recipients elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder addRecipient(String... elements) {
      // A null midway throws after earlier elements of the same call were already added.
      for (String element : elements) {
        this.recipients.add(requireNonNull(element, "recipients element"));
      }
      return (InboundsFilter.Builder) this;
    }

    /**
     * Sets or replaces all elements for {@link InboundsFilter#recipients() recipients} list.
     * @param elements An iterable of recipients elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder recipients(Iterable<String> elements) {
      // Clears first, so this replaces whatever using() or earlier add calls put in.
      this.recipients.clear();
      return addAllRecipients(elements);
    }

    /**
     * Adds elements to {@link InboundsFilter#recipients() recipients} list.
     * @param elements An iterable of recipients elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder addAllRecipients(Iterable<String> elements) {
      for (String element : elements) {
        this.recipients.add(requireNonNull(element, "recipients element"));
      }
      return (InboundsFilter.Builder) this;
    }

    /**
     * Initializes the value for the {@link InboundsFilter#clientReference() clientReference} attribute.
     * @param clientReference The value for clientReference (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final InboundsFilter.Builder clientReference(@Nullable String clientReference) {
      this.clientReference = clientReference;
      return (InboundsFilter.Builder) this;
    }

    /**
     * Builds a new {@link InboundsFilter InboundsFilter}.
     * @return An immutable instance of InboundsFilter
     */
    public InboundsFilter build() {
      // The constructor copies recipients into a new set, so later builder changes do not affect
      // the built instance.
      return InboundsFilterImpl.validate(new InboundsFilterImpl(this));
    }

    private boolean pageSizeIsSet() {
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
    return object != null
        ? object.hashCode()
        : 0;
  }

  /**
   * Null-safe: two nulls are equal, and a null left never equals a non-null right.
   */
  private static boolean equals(Object left, Object right) {
    return left == right
        || (left != null
        && left.equals(right));
  }

  /**
   * An empty collection returns the shared empty list; skipNulls drops nulls before checkNulls can
   * reject them.
   */
  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) {
        return Collections.emptyList();
      }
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

  /**
   * Zero and one element use the JDK's compact immutable sets; larger lists keep first-seen order
   * and drop repeats, e.g. [b, a, b] becomes [b, a].
   */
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
