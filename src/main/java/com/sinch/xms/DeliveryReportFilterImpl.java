package com.sinch.xms;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.sinch.xms.api.FinalizedDeliveryStatus;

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
 * Immutable value; statuses and codes are held as unmodifiable sets. Each with method returns this
 * when the shortcut test passes, and otherwise a new instance with only that attribute replaced.
 */
@CheckReturnValue
@Immutable
@ParametersAreNonnullByDefault
final class DeliveryReportFilterImpl extends DeliveryReportFilter {
    private final int pageSize;

    private final @Nullable OffsetDateTime startDate;

    private final @Nullable OffsetDateTime endDate;

    private final Set<FinalizedDeliveryStatus> statuses;

    private final Set<Integer> codes;

    private final @Nullable String clientReference;

    private DeliveryReportFilterImpl(DeliveryReportFilterImpl.Builder builder) {
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        // The builder's lists may hold duplicates. Turning them into sets keeps the first
        // occurrence of each element in insertion order, and the builder's lists are never shared
        // with the instance.
        this.statuses = createUnmodifiableSet(builder.statuses);
        this.codes = createUnmodifiableSet(builder.codes);
        this.clientReference = builder.clientReference;
        // The bit flag tells an explicit value, including 0, apart from an unset one. Only an
        // unset page size falls back to the default from super.pageSize().
        this.pageSize = builder.pageSizeIsSet()
                        ? builder.pageSize
                        : super.pageSize();
    }

    /**
     * Used by the with methods. The sets are stored as given, so callers must pass sets that are
     * already unmodifiable.
     */
    private DeliveryReportFilterImpl(
            int pageSize,
            @Nullable OffsetDateTime startDate,
            @Nullable OffsetDateTime endDate,
            Set<FinalizedDeliveryStatus> statuses,
            Set<Integer> codes,
            @Nullable String clientReference) {
        this.pageSize = pageSize;
        this.startDate = startDate;
        this.endDate = endDate;
        this.statuses = statuses;
        this.codes = codes;
        this.clientReference = clientReference;
    }

    @Override
    public int pageSize() {
        return pageSize;
    }

    @Override
    public @Nullable OffsetDateTime startDate() {
        return startDate;
    }

    @Override
    public @Nullable OffsetDateTime endDate() {
        return endDate;
    }

    @Override
    public Set<FinalizedDeliveryStatus> statuses() {
        return statuses;
    }

    @Override
    public Set<Integer> codes() {
        return codes;
    }

    @Override
    public @Nullable String clientReference() {
        return clientReference;
    }

    public final DeliveryReportFilterImpl withPageSize(int value) {
        if (this.pageSize == value) return this;
        return new DeliveryReportFilterImpl(
                value,
                this.startDate,
                this.endDate,
                this.statuses,
                this.codes,
                this.clientReference);
    }

    public final DeliveryReportFilterImpl withStartDate(@Nullable OffsetDateTime value) {
        // This is a reference comparison, so an equal but distinct OffsetDateTime still produces a
        // new instance.
        if (this.startDate == value) return this;
        return new DeliveryReportFilterImpl(
                this.pageSize, value, this.endDate, this.statuses, this.codes, this.clientReference);
    }

    public final DeliveryReportFilterImpl withEndDate(@Nullable OffsetDateTime value) {
        if (this.endDate == value) return this;
        return new DeliveryReportFilterImpl(
                this.pageSize, this.startDate, value, this.statuses, this.codes, this.clientReference);
    }

    public final DeliveryReportFilterImpl withStatuses(FinalizedDeliveryStatus... elements) {
        // Null elements throw NullPointerException("element") and duplicates collapse. No
        // arguments give the empty set.
        Set<FinalizedDeliveryStatus> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return new DeliveryReportFilterImpl(
                this.pageSize, this.startDate, this.endDate, newValue, this.codes, this.clientReference);
    }

    public final DeliveryReportFilterImpl withStatuses(Iterable<? extends FinalizedDeliveryStatus> elements) {
        // The shortcut only applies when the very set returned by statuses() is passed back. An
        // equal but different iterable is still copied.
        if (this.statuses == elements) return this;
        Set<FinalizedDeliveryStatus> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new DeliveryReportFilterImpl(
                this.pageSize, this.startDate, this.endDate, newValue, this.codes, this.clientReference);
    }

    /**
     * Primitive ints cannot be null, so no null check is needed. Duplicates collapse in the set.
     */
    public final DeliveryReportFilterImpl withCodes(int... elements) {
        ArrayList<Integer> wrappedList = new ArrayList<>(elements.length);
        for (int element : elements) {
            wrappedList.add(element);
        }

        Set<Integer> newValue = createUnmodifiableSet(wrappedList);
        return new DeliveryReportFilterImpl(
                this.pageSize, this.startDate, this.endDate, this.statuses, newValue, this.clientReference);
    }

    public final DeliveryReportFilterImpl withCodes(Iterable<Integer> elements) {
        // Only the identical set object returns this. A null element throws on iteration into
        // createSafeList.
        if (this.codes == elements) return this;
        Set<Integer> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new DeliveryReportFilterImpl(
                this.pageSize, this.startDate, this.endDate, this.statuses, newValue, this.clientReference);
    }

    public final DeliveryReportFilterImpl withClientReference(@Nullable String value) {
        // Value equality here, unlike the date methods, so an equal string returns this.
        if (equals(this.clientReference, value)) return this;
        return new DeliveryReportFilterImpl(
                this.pageSize, this.startDate, this.endDate, this.statuses, this.codes, value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof DeliveryReportFilterImpl
                && equalTo((DeliveryReportFilterImpl) another);
    }

    /**
     * Sets compare by content, so element order never affects equality. Nullable attributes use
     * the null-safe helper.
     */
    private boolean equalTo(DeliveryReportFilterImpl another) {
        return pageSize == another.pageSize
                && equals(startDate, another.startDate)
                && equals(endDate, another.endDate)
                && statuses.equals(another.statuses)
                && codes.equals(another.codes)
                && equals(clientReference, another.clientReference);
    }

    @Override
    public int hashCode() {
        // Seeded with 31 and multiplied by 17 before each field, so field order matters and int
        // overflow simply wraps. For example, pageSize 10 gives 31*17+10 = 537 after the first
        // step.
        int h = 31;
        h = h * 17 + pageSize;
        h = h * 17 + hashCode(startDate);
        h = h * 17 + hashCode(endDate);
        h = h * 17 + statuses.hashCode();
        h = h * 17 + codes.hashCode();
        h = h * 17 + hashCode(clientReference);
        return h;
    }

    @Override
    public String toString() {
        return "DeliveryReportFilter{"
                + "pageSize=" + pageSize
                + ", startDate=" + startDate
                + ", endDate=" + endDate
                + ", statuses=" + statuses
                + ", codes=" + codes
                + ", clientReference=" + clientReference
                + "}";
    }

    /**
     * Creates an immutable copy of a {@link DeliveryReportFilter} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable DeliveryReportFilter instance
     */
    public static DeliveryReportFilter copyOf(DeliveryReportFilter instance) {
        // No copy is made for an instance of this class; the same object is returned.
        if (instance instanceof DeliveryReportFilterImpl) {
            return instance;
        }
        // Other implementations are rebuilt through the builder, which rejects null collection
        // elements.
        return new DeliveryReportFilter.Builder()
                .using(instance)
                .build();
    }


    /**
     * Builds instances of {@code DeliveryReportFilterImpl} type.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     * @see DeliveryReportFilterImpl#copyOf(DeliveryReportFilter)
     */
    @NotThreadSafe
    static class Builder {
        /**
         * Marks that pageSize was set explicitly, since 0 cannot mean unset.
         */
        private static final long OPT_BIT_PAGE_SIZE = 0x1L;
        private long optBits;

        private int pageSize;
        private @Nullable OffsetDateTime startDate;
        private @Nullable OffsetDateTime endDate;
        private List<FinalizedDeliveryStatus> statuses = new ArrayList<>();

        private List<Integer> codes = new ArrayList<>();

        private @Nullable String clientReference;

        Builder() {
            // Only the DeliveryReportFilter.Builder subclass may be created. Direct instantiation
            // of this class throws.
            if (!(this instanceof DeliveryReportFilter.Builder)) {
                throw new UnsupportedOperationException("Use: new DeliveryReportFilter.Builder()");
            }
        }

        /**
         * Fill a builder with attribute values from the provided {@code DeliveryReportFilter} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder using(DeliveryReportFilter instance) {
            // Merges into the current state. Null optional values from the instance leave existing
            // builder values alone, and statuses and codes are appended.
            requireNonNull(instance, "instance");
            // Always marks pageSize as set, so a copy keeps the source's page size even if the
            // source only used the default.
            pageSize(instance.pageSize());
            OffsetDateTime startDateValue = instance.startDate();
            if (startDateValue != null) {
                startDate(startDateValue);
            }
            OffsetDateTime endDateValue = instance.endDate();
            if (endDateValue != null) {
                endDate(endDateValue);
            }
            addAllStatuses(instance.statuses());
            addAllCodes(instance.codes());
            String clientReferenceValue = instance.clientReference();
            if (clientReferenceValue != null) {
                clientReference(clientReferenceValue);
            }
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Initializes the value for the {@link DeliveryReportFilter#pageSize() pageSize} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link DeliveryReportFilter#pageSize() pageSize}.</em>
         * @param pageSize The value for pageSize 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            optBits |= OPT_BIT_PAGE_SIZE;
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Initializes the value for the {@link DeliveryReportFilter#startDate() startDate} attribute.
         * @param startDate The value for startDate (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder startDate(@Nullable OffsetDateTime startDate) {
            this.startDate = startDate;
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Initializes the value for the {@link DeliveryReportFilter#endDate() endDate} attribute.
         * @param endDate The value for endDate (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder endDate(@Nullable OffsetDateTime endDate) {
            this.endDate = endDate;
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Adds one element to {@link DeliveryReportFilter#statuses() statuses} set.
         * @param element A statuses element
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder addStatus(FinalizedDeliveryStatus element) {
            this.statuses.add(requireNonNull(element, "statuses element"));
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Adds elements to {@link DeliveryReportFilter#statuses() statuses} set.
         * @param elements An array of statuses elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder addStatus(FinalizedDeliveryStatus... elements) {
            for (FinalizedDeliveryStatus element : elements) {
                this.statuses.add(requireNonNull(element, "statuses element"));
            }

            return (DeliveryReportFilter.Builder) this;
        }


        /**
         * Sets or replaces all elements for {@link DeliveryReportFilter#statuses() statuses} set.
         * @param elements An Iterable of statuses elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder statuses(Iterable<? extends FinalizedDeliveryStatus> elements) {
            // Clears first. A null element then throws partway, leaving only the elements added
            // before it.
            this.statuses.clear();
            return addAllStatuses(elements);
        }

        /**
         * Adds elements to {@link DeliveryReportFilter#statuses() statuses} set.
         * @param elements An iterable of statuses elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder addAllStatuses(Iterable<? extends FinalizedDeliveryStatus> elements) {
            // Each element is checked as it is added. A null aborts the loop with the earlier
            // elements already added.
            for (FinalizedDeliveryStatus element : elements) {
                this.statuses.add(requireNonNull(element, "statuses element"));
            }
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Adds one element to {@link DeliveryReportFilter#codes() codes} set.
         * @param element A codes element
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder addCode(int element) {
            this.codes.add(element);
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Adds elements to {@link DeliveryReportFilter#codes() codes} set.
         * @param elements An array with primitive codes elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder addCode(int... elements) {
            for (int element : elements) {
                this.codes.add(element);
            }
            return (DeliveryReportFilter.Builder) this;
        }


        /**
         * Sets or replaces all elements for {@link DeliveryReportFilter#codes() codes} set.
         * @param elements An Iterable of codes elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder codes(Iterable<Integer> elements) {
            this.codes.clear();
            return addAllCodes(elements);
        }

        /**
         * Adds elements to {@link DeliveryReportFilter#codes() codes} set.
         * @param elements An iterable of codes elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder addAllCodes(Iterable<Integer> elements) {
            // A null Integer throws NullPointerException while being unboxed into int.
            for (int element : elements) {
                this.codes.add(requireNonNull(element, "codes element"));
            }
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Initializes the value for the {@link DeliveryReportFilter#clientReference() clientReference} attribute.
         * @param clientReference The value for clientReference (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeliveryReportFilter.Builder clientReference(@Nullable String clientReference) {
            this.clientReference = clientReference;
            return (DeliveryReportFilter.Builder) this;
        }

        /**
         * Builds a new {@link DeliveryReportFilterImpl DeliveryReportFilterImpl}.
         * @return An immutable instance of DeliveryReportFilter
         */
        public DeliveryReportFilter build() {
            // Sets are built from copies of the lists, so the builder can go on being changed
            // without affecting the built instance.
            return new DeliveryReportFilterImpl(this);
        }

        private boolean pageSizeIsSet() {
            return (optBits & OPT_BIT_PAGE_SIZE) != 0;
        }
    }

    private static <T> T requireNonNull(@Nullable T object, String message) {
        if (object == null) throw new NullPointerException(message);
        return object;
    }

    private static int hashCode(@Nullable Object object) {
        return object != null ? object.hashCode() : 0;
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    private static boolean equals(@Nullable Object left, @Nullable Object right) {
        return (left == right) || (left != null && left.equals(right));
    }

    /**
     * An empty Collection returns the shared immutable empty list without iterating. Other
     * iterables are always walked. With checkNulls a null throws; with skipNulls it is dropped
     * first.
     */
    private static <T> List<T> createSafeList(
            Iterable<? extends T> iterable,
            boolean checkNulls,
            boolean skipNulls) {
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

    /**
     * Sizes 0 and 1 use the library's immutable sets. Larger lists go through a LinkedHashSet that
     * keeps first-occurrence order, so [3, 1, 3] becomes {3, 1}.
     */
    private static <T> Set<T> createUnmodifiableSet(List<T> list) {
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
