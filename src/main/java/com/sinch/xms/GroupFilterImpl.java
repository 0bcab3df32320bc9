package com.sinch.xms;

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

/**
 * Immutable value whose tags are held as an unmodifiable set. Every instance from the builder or
 * from a with method passes through validate.
 */
@CheckReturnValue
@Immutable
@ParametersAreNonnullByDefault
final class GroupFilterImpl extends GroupFilter {
    private final int pageSize;

    private final Set<String> tags;

    private GroupFilterImpl(GroupFilterImpl.Builder builder) {
        this.tags = createUnmodifiableSet(builder.tags);
        // An unset page size, as opposed to an explicit 0, falls back to the default from
        // super.pageSize().
        this.pageSize = builder.pageSizeIsSet()
                        ? builder.pageSize
                        : super.pageSize();
    }

    /**
     * Used by the with methods. The set is stored as given, so it must already be unmodifiable.
     */
    private GroupFilterImpl(
            int pageSize,
            Set<String> tags) {
        this.pageSize = pageSize;
        this.tags = tags;
    }

    /**
     * @return The value of the {@code pageSize} attribute
     */
    @Override
    public int pageSize() {
        return pageSize;
    }

    /**
     * The tags to filter on.
     * @return A set of tags
     */
    @Override
    public Set<String> tags() {
        return tags;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link GroupFilter#pageSize() pageSize} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for the {@code pageSize} attribute
     * @return A modified copy of the {@code this} object
     */
    public final GroupFilterImpl withPageSize(int value) {
        if (this.pageSize == value) return this;
        // The copy is passed to check() before it is returned, so an invalid value can throw here.
        return validate(new GroupFilterImpl(value, this.tags));
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link GroupFilter#tags() tags} set.
     * @param elements The elements to set
     * @return A modified copy of {@code this} object
     */
    public final GroupFilterImpl withTags(String... elements) {
        // Null tags throw NullPointerException("element") and duplicate tags collapse.
        Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return validate(new GroupFilterImpl(this.pageSize, newValue));
    }

    /**
     * Copy the current immutable object with elements that replace the content of {@link GroupFilter#tags() tags} set.
     * A tags equality check is used to prevent copying of the same value by returning {@code this}.
     * @param elements An iterable of tags elements to set
     * @return A modified copy of {@code this} object
     */
    public final GroupFilterImpl withTags(Iterable<String> elements) {
        // The shortcut only applies when the very set returned by tags() is passed back.
        if (this.tags == elements) return this;
        Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return validate(new GroupFilterImpl(this.pageSize, newValue));
    }

    /**
     * This instance is equal to all instances of {@code GroupFilterImpl} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof GroupFilterImpl
                && equalTo((GroupFilterImpl) another);
    }

    private boolean equalTo(GroupFilterImpl another) {
        // Tag order never affects equality, since sets compare by content.
        return pageSize == another.pageSize
                && tags.equals(another.tags);
    }

    /**
     * Computes a hash code from attributes: {@code pageSize}, {@code tags}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Seeded with 31 and multiplied by 17 per field. For example, pageSize 20 with no tags
        // gives (31*17+20)*17 + 0 = 9299.
        int h = 31;
        h = h * 17 + pageSize;
        h = h * 17 + tags.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code GroupFilterImpl} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "GroupFilter{"
                + "pageSize=" + pageSize
                + ", tags=" + tags
                + "}";
    }

    /**
     * Runs check() on the new instance and returns it unchanged when check() does not throw.
     */
    private static GroupFilterImpl validate(GroupFilterImpl instance) {
        instance.check();
        return instance;
    }

    /**
     * Creates an immutable copy of a {@link GroupFilter} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable GroupFilter instance
     */
    public static GroupFilter copyOf(GroupFilter instance) {
        // An instance of this class is returned as is, with no copy and no new check.
        if (instance instanceof GroupFilterImpl) {
            return instance;
        }
        return new GroupFilter.Builder()
                .using(instance)
                .build();
    }


    /**
     * Builds instances of {@code GroupFilterImpl} type.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     * @see GroupFilterImpl#copyOf(GroupFilter)
     */
    @NotThreadSafe
    static class Builder {
        private static final long OPT_BIT_PAGE_SIZE = 0x1L;
        private long optBits;

        private int pageSize;
        private List<String> tags = new ArrayList<>();

        Builder() {
            // Only the GroupFilter.Builder subclass may be created. Direct instantiation of this
            // class throws.
            if (!(this instanceof GroupFilter.Builder)) {
                throw new UnsupportedOperationException("Use: new GroupFilter.Builder()");
            }
        }

        /**
         * Fill a builder with attribute values from the provided {@code GroupFilter} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final GroupFilter.Builder using(GroupFilter instance) {
            // pageSize is replaced and marked as set. Tags are appended to any already in the
            // builder.
            requireNonNull(instance, "instance");
            pageSize(instance.pageSize());
            addAllTags(instance.tags());
            return (GroupFilter.Builder) this;
        }

        /**
         * Initializes the value for the {@link GroupFilter#pageSize() pageSize} attribute.
         * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link GroupFilter#pageSize() pageSize}.</em>
         * @param pageSize The value for pageSize 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final GroupFilter.Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            optBits |= OPT_BIT_PAGE_SIZE;
            return (GroupFilter.Builder) this;
        }

        /**
         * Adds one element to {@link GroupFilter#tags() tags} set.
         * @param element A tags element
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final GroupFilter.Builder addTag(String element) {
            this.tags.add(requireNonNull(element, "tags element"));
            return (GroupFilter.Builder) this;
        }

        /**
         * Adds elements to {@link GroupFilter#tags() tags} set.
         * @param elements An array of tags elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final GroupFilter.Builder addTag(String... elements) {
            for (String element : elements) {
                this.tags.add(requireNonNull(element, "tags element"));
            }

            return (GroupFilter.Builder) this;
        }


        /**
         * Sets or replaces all elements for {@link GroupFilter#tags() tags} set.
         * @param elements An Iterable of tags elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final GroupFilter.Builder tags(Iterable<String> elements) {
            // Clears first. A null element then throws partway, leaving only the tags added before
            // it.
            this.tags.clear();
            return addAllTags(elements);
        }

        /**
         * Adds elements to {@link GroupFilter#tags() tags} set.
         * @param elements An iterable of tags elements
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final GroupFilter.Builder addAllTags(Iterable<String> elements) {
            for (String element : elements) {
                this.tags.add(requireNonNull(element, "tags element"));
            }
            return (GroupFilter.Builder) this;
        }

        /**
         * Builds a new {@link GroupFilterImpl GroupFilterImpl}.
         * @return An immutable instance of GroupFilter
         */
        public GroupFilter build() {
            // Unlike the with methods, this always builds a new instance and validates it.
            return GroupFilterImpl.validate(new GroupFilterImpl(this));
        }

        private boolean pageSizeIsSet() {
            return (optBits & OPT_BIT_PAGE_SIZE) != 0;
        }
    }

    private static <T> T requireNonNull(@Nullable T object, String message) {
        if (object == null) throw new NullPointerException(message);
        return object;
    }

    /**
     * An empty Collection returns the shared immutable empty list. With checkNulls a null element
     * throws.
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
     * Sizes 0 and 1 use immutable library sets. Larger lists keep first-occurrence order and drop
     * duplicates.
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
