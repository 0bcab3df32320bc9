package com.sinch.xms;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.sinch.xms.api.DeliveryStatus;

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
 * Immutable value behind BatchDeliveryReportParams. Each set keeps first-seen order and holds no
 * duplicates or nulls. Only reportType may be null.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class BatchDeliveryReportParamsImpl extends BatchDeliveryReportParams {
  private final @Nullable BatchDeliveryReportParams.ReportType reportType;
  private final Set<DeliveryStatus> statuses;
  private final Set<Integer> codes;

  // Stores the sets as given, without copying. Every caller passes a set already made unmodifiable
  // by createUnmodifiableSet or taken from another instance.
  private BatchDeliveryReportParamsImpl(
      @Nullable BatchDeliveryReportParams.ReportType reportType,
      Set<DeliveryStatus> statuses,
      Set<Integer> codes) {
    this.reportType = reportType;
    this.statuses = statuses;
    this.codes = codes;
  }

  @NotThreadSafe
  static class Builder {
    private @Nullable BatchDeliveryReportParams.ReportType reportType;
    private List<DeliveryStatus> statuses = new ArrayList<DeliveryStatus>();
    private List<Integer> codes = new ArrayList<Integer>();
    
    /**
     * Only BatchDeliveryReportParams.Builder may extend this, which is what lets the casts of this
     * in every setter succeed.
     */
    Builder() {
      if (!(this instanceof BatchDeliveryReportParams.Builder)) {
        throw new UnsupportedOperationException("Use: new BatchDeliveryReportParams.Builder()");
      }
    }
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder using(BatchDeliveryReportParams instance) {
      // Merges rather than replaces. A null reportType in the instance leaves the builder's value
      // alone, and its statuses and codes are appended to those already added.
      BatchDeliveryReportParamsImpl.requireNonNull(instance, "instance");
      @Nullable BatchDeliveryReportParams.ReportType reportTypeValue = instance.reportType();
      if (reportTypeValue != null) {
        reportType(reportTypeValue);
      }
      addAllStatuses(instance.statuses());
      addAllCodes(instance.codes());
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder reportType(@Nullable BatchDeliveryReportParams.ReportType reportType) {
      this.reportType = reportType;
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder addStatus(DeliveryStatus element) {
      statuses.add(BatchDeliveryReportParamsImpl.requireNonNull(element, "statuses element"));
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder addStatus(DeliveryStatus... elements) {
      for (DeliveryStatus element : elements) {
        statuses.add(BatchDeliveryReportParamsImpl.requireNonNull(element, "statuses element"));
      }
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder statuses(Iterable<? extends DeliveryStatus> elements) {
      // Clearing comes first, so a null element met later throws with the earlier elements of the
      // same call already in the list.
      statuses.clear();
      return addAllStatuses(elements);
    }

    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder addAllStatuses(Iterable<? extends DeliveryStatus> elements) {
      for (DeliveryStatus element : elements) {
        statuses.add(BatchDeliveryReportParamsImpl.requireNonNull(element, "statuses element"));
      }
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder addCode(int element) {
      // A primitive int cannot be null, so no check is needed here.
      codes.add(element);
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder addCode(int... elements) {
      for (int element : elements) {
        codes.add(element);
      }
      return (BatchDeliveryReportParams.Builder) this;
    }
    
    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder codes(Iterable<Integer> elements) {
      codes.clear();
      return addAllCodes(elements);
    }

    
    @CanIgnoreReturnValue 
    public final BatchDeliveryReportParams.Builder addAllCodes(Iterable<Integer> elements) {
      // The loop unboxes each element to int, so a null element throws NullPointerException there.
      for (int element : elements) {
        codes.add(BatchDeliveryReportParamsImpl.requireNonNull(element, "codes element"));
      }
      return (BatchDeliveryReportParams.Builder) this;
    }
    

    /**
     * Lists become sets here: duplicates drop out and first-seen order stays, e.g. codes 400, 401,
     * 400 give {400, 401}. The sets are new objects, so adding to the builder afterwards does not
     * change the built instance.
     */
    public BatchDeliveryReportParams build() {
      return new BatchDeliveryReportParamsImpl(
          reportType,
          BatchDeliveryReportParamsImpl.createUnmodifiableSet(statuses),
          BatchDeliveryReportParamsImpl.createUnmodifiableSet(codes));
    }
  }

  /**
   * @return The value of the {@code reportType} attribute
   */
  @Override
  public @Nullable BatchDeliveryReportParams.ReportType reportType() {
    return reportType;
  }

  /**
   * @return The value of the {@code statuses} attribute
   */
  @Override
  public Set<DeliveryStatus> statuses() {
    return statuses;
  }

  /**
   * @return The value of the {@code codes} attribute
   */
  @Override
  public Set<Integer> codes() {
    return codes;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link BatchDeliveryReportParams#reportType() reportType} attribute.
   * A reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for reportType (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withReportType(@Nullable BatchDeliveryReportParams.ReportType value) {
    // Compared by reference; passing the current value returns this.
    if (this.reportType == value) return this;
    return new BatchDeliveryReportParamsImpl(value, this.statuses, this.codes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#statuses() statuses}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withStatuses(DeliveryStatus... elements) {
    // Varargs get no identity shortcut. A null element throws NullPointerException.
    Set<DeliveryStatus> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new BatchDeliveryReportParamsImpl(this.reportType, newValue, this.codes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#statuses() statuses}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of statuses elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withStatuses(Iterable<? extends DeliveryStatus> elements) {
    // Only the very same set object returns this; an equal but distinct collection still makes a
    // copy.
    if (this.statuses == elements) return this;
    Set<DeliveryStatus> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new BatchDeliveryReportParamsImpl(this.reportType, newValue, this.codes);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#codes() codes}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withCodes(int... elements) {
    // Boxing ints cannot produce nulls, so no null check is made.
    List<Integer> wrappedList = new ArrayList<Integer>(elements.length);
    for (int element : elements) {
      wrappedList.add(element);
    }
    Set<Integer> newValue = createUnmodifiableSet(wrappedList);
    return new BatchDeliveryReportParamsImpl(this.reportType, this.statuses, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link BatchDeliveryReportParams#codes() codes}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of codes elements to set
   * @return A modified copy of {@code this} object
   */
  public final BatchDeliveryReportParamsImpl withCodes(Iterable<Integer> elements) {
    if (this.codes == elements) return this;
    Set<Integer> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new BatchDeliveryReportParamsImpl(this.reportType, this.statuses, newValue);
  }

  /**
   * This instance is equal to all instances of {@code BatchDeliveryReportParamsImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only another BatchDeliveryReportParamsImpl can compare equal, never another
    // BatchDeliveryReportParams implementation.
    return another instanceof BatchDeliveryReportParamsImpl
        && equalTo((BatchDeliveryReportParamsImpl) another);
  }

  private boolean equalTo(BatchDeliveryReportParamsImpl another) {
    // Set equality ignores order, so {400, 401} equals {401, 400}.
    return equals(reportType, another.reportType)
        && statuses.equals(another.statuses)
        && codes.equals(another.codes);
  }

  /**
   * Computes a hash code from attributes: {@code reportType}, {@code statuses}, {@code codes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each attribute is folded in as h * 17 + part, wrapping on overflow, and a null reportType
    // adds 0. With all three parts 0 the steps give 31, 527, 8959, 152303.
    int h = 31;
    h = h * 17 + hashCode(reportType);
    h = h * 17 + statuses.hashCode();
    h = h * 17 + codes.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code BatchDeliveryReportParams} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "BatchDeliveryReportParams{"
        + "reportType=" + reportType
        + ", statuses=" + statuses
        + ", codes=" + codes
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link BatchDeliveryReportParams} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable BatchDeliveryReportParams instance
   */
  public static BatchDeliveryReportParams copyOf(BatchDeliveryReportParams instance) {
    // Returns the argument itself, without copying, because this type cannot change after
    // construction.
    if (instance instanceof BatchDeliveryReportParamsImpl) {
      return instance;
    }
    return new BatchDeliveryReportParams.Builder()
        .using(instance)
        .build();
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
    return left == right || (left != null && left.equals(right));
  }

  // An empty collection returns a shared immutable empty list without iterating. With checkNulls a
  // null throws; skipNulls drops it first and wins if both are set. Every caller here passes
  // checkNulls only.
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

  // Sizes 0 and 1 get compact immutable sets. Larger lists go through a LinkedHashSet to drop
  // duplicates while keeping order. The size counts duplicates, so [5, 5] reaches the default
  // branch and yields a one-element set.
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
