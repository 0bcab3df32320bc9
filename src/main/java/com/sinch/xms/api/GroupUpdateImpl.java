package com.sinch.xms.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.sinch.xms.UpdateValue;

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
 * Immutable value of one group update. Each with-method returns a new instance, or this one when
 * the argument is the very object already held. The four set fields are never null and never
 * modifiable.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class GroupUpdateImpl extends GroupUpdate {

    /**
     * Null when no name was supplied; the builder, using() and fromJson all leave it null in that
     * case.
     */
    private final @Nullable UpdateValue<String> name;
    /**
     * Never null: every construction path passes either a createUnmodifiableSet result or another
     * instance's field. equalTo and hashCode rely on this.
     */
    private final Set<String> memberInsertions;
    private final Set<String> memberRemovals;
    private final Set<GroupId> childGroupInsertions;
    private final Set<GroupId> childGroupRemovals;
    private final @Nullable GroupId addFromGroup;
    private final @Nullable GroupId removeFromGroup;
    private final @Nullable UpdateValue<AutoUpdate> autoUpdate;

    /**
     * Private, and it stores the sets as given. Callers must pass sets from createUnmodifiableSet
     * or fields of an existing instance, which every shown caller does.
     */
    private GroupUpdateImpl(
            @Nullable UpdateValue<String> name, Set<String> memberInsertions,
            Set<String> memberRemovals, Set<GroupId> childGroupInsertions,
            Set<GroupId> childGroupRemovals, @Nullable GroupId addFromGroup,
            @Nullable GroupId removeFromGroup,
            @Nullable UpdateValue<AutoUpdate> autoUpdate) {
        this.name = name;
        this.memberInsertions = memberInsertions;
        this.memberRemovals = memberRemovals;
        this.childGroupInsertions = childGroupInsertions;
        this.childGroupRemovals = childGroupRemovals;
        this.addFromGroup = addFromGroup;
        this.removeFromGroup = removeFromGroup;
        this.autoUpdate = autoUpdate;
    }

    /**
     * These JSON names must match the Json setters and the Builder annotations, or a value will
     * not read back into the same field.
     */
    @JsonProperty("name") @Override public @Nullable UpdateValue<String> name() { return name; }

    @JsonProperty("add") @Override public Set<String> memberInsertions() { return memberInsertions; }

    @JsonProperty("remove") @Override public Set<String> memberRemovals() { return memberRemovals; }

    @JsonProperty("child_groups_add") @Override public Set<GroupId> childGroupInsertions() { return childGroupInsertions; }

    @JsonProperty("child_groups_remove") @Override public Set<GroupId> childGroupRemovals() { return childGroupRemovals; }

    @JsonProperty("add_from_group") @Override public @Nullable GroupId addFromGroup() { return addFromGroup; }

    @JsonProperty("remove_from_group") @Override public @Nullable GroupId removeFromGroup() { return removeFromGroup; }

    @JsonProperty("auto_update") @Override public @Nullable UpdateValue<AutoUpdate> autoUpdate() { return autoUpdate; }

    public final GroupUpdateImpl withName(@Nullable UpdateValue<String> value) {
        // Reference check, not equals, so an equal but distinct UpdateValue still produces a new
        // instance.
        if (this.name == value) return this;
        return new GroupUpdateImpl(value, this.memberInsertions, this.memberRemovals, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    /**
     * The varargs form has no identity shortcut and always builds a new instance. A null element
     * throws NullPointerException("element"), and duplicates collapse, so ("a", "b", "a") stores
     * {a, b}.
     */
    public final GroupUpdateImpl withMemberInsertions(String... elements) {
        Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return new GroupUpdateImpl(this.name, newValue, this.memberRemovals, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withMemberInsertions(Iterable<String> elements) {
        // Reference check, not equals: passing this instance's own set returns this, while an
        // equal but distinct collection still builds a new instance.
        if (this.memberInsertions == elements) return this;
        Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new GroupUpdateImpl(this.name, newValue, this.memberRemovals, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withMemberRemovals(String... elements) {
        Set<String> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return new GroupUpdateImpl(this.name, this.memberInsertions, newValue, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withMemberRemovals(Iterable<String> elements) {
        if (this.memberRemovals == elements) return this;
        Set<String> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new GroupUpdateImpl(this.name, this.memberInsertions, newValue, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withChildGroupInsertions(GroupId... elements) {
        Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, newValue, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withChildGroupInsertions(Iterable<? extends GroupId> elements) {
        if (this.childGroupInsertions == elements) return this;
        Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, newValue, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withChildGroupRemovals(GroupId... elements) {
        Set<GroupId> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, this.childGroupInsertions, newValue, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withChildGroupRemovals(Iterable<? extends GroupId> elements) {
        if (this.childGroupRemovals == elements) return this;
        Set<GroupId> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, this.childGroupInsertions, newValue, this.addFromGroup, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withAddFromGroup(@Nullable GroupId value) {
        if (this.addFromGroup == value) return this;
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, this.childGroupInsertions, this.childGroupRemovals, value, this.removeFromGroup, this.autoUpdate);
    }

    public final GroupUpdateImpl withRemoveFromGroup(@Nullable GroupId value) {
        if (this.removeFromGroup == value) return this;
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, value, this.autoUpdate);
    }

    public final GroupUpdateImpl withAutoUpdate(@Nullable UpdateValue<AutoUpdate> value) {
        if (this.autoUpdate == value) return this;
        return new GroupUpdateImpl(this.name, this.memberInsertions, this.memberRemovals, this.childGroupInsertions, this.childGroupRemovals, this.addFromGroup, this.removeFromGroup, value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        // Only GroupUpdateImpl can be equal, so a Json holder or any other GroupUpdate subtype
        // never equals an instance of this class.
        return another instanceof GroupUpdateImpl
            && equalTo((GroupUpdateImpl) another);
    }

    private boolean equalTo(GroupUpdateImpl another) {
        // Nullable fields go through the null-tolerant equals helper; the sets are compared
        // directly because they are never null.
        return equals(name, another.name)
            && memberInsertions.equals(another.memberInsertions)
            && memberRemovals.equals(another.memberRemovals)
            && childGroupInsertions.equals(another.childGroupInsertions)
            && childGroupRemovals.equals(another.childGroupRemovals)
            && equals(addFromGroup, another.addFromGroup)
            && equals(removeFromGroup, another.removeFromGroup)
            && equals(autoUpdate, another.autoUpdate);
    }

    @Override
    public int hashCode() {
        // Must combine exactly the fields that equalTo compares. Null contributes 0, so with name
        // null the first step gives 31 * 17 + 0 = 527. Later steps overflow int and wrap, which
        // Java defines.
        int h = 31;
        h = h * 17 + hashCode(name);
        h = h * 17 + memberInsertions.hashCode();
        h = h * 17 + memberRemovals.hashCode();
        h = h * 17 + childGroupInsertions.hashCode();
        h = h * 17 + childGroupRemovals.hashCode();
        h = h * 17 + hashCode(addFromGroup);
        h = h * 17 + hashCode(removeFromGroup);
        h = h * 17 + hashCode(autoUpdate);
        return h;
    }

    @Override
    public String toString() {
        // The label is the public type name, not this class's name.
        return "GroupUpdate{"
            + "name=" + name
            + ", memberInsertions=" + memberInsertions
            + ", memberRemovals=" + memberRemovals
            + ", childGroupInsertions=" + childGroupInsertions
            + ", childGroupRemovals=" + childGroupRemovals
            + ", addFromGroup=" + addFromGroup
            + ", removeFromGroup=" + removeFromGroup
            + ", autoUpdate=" + autoUpdate
            + "}";
    }

    /**
    * @deprecated Do not use this type, for use by Jackson only.
    */
    @Deprecated
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json extends GroupUpdate {
        /**
         * Mutable holder that Jackson fills through the setters only, because field auto-detection
         * is off.
         */
        @Nullable UpdateValue<String> name;
        /**
         * Starts as an empty set, so a missing JSON key yields an empty set. An explicit JSON null
         * calls the setter with null, and fromJson then skips that field.
         */
        Set<String> memberInsertions = Collections.emptySet();
        Set<String> memberRemovals = Collections.emptySet();
        Set<GroupId> childGroupInsertions = Collections.emptySet();
        Set<GroupId> childGroupRemovals = Collections.emptySet();
        @Nullable GroupId addFromGroup;
        @Nullable GroupId removeFromGroup;
        @Nullable UpdateValue<AutoUpdate> autoUpdate;

        @JsonProperty("name") public void setName(@Nullable UpdateValue<String> name) { this.name = name; }

        @JsonProperty("add") public void setMemberInsertions(Set<String> memberInsertions) { this.memberInsertions = memberInsertions; }

        @JsonProperty("remove") public void setMemberRemovals(Set<String> memberRemovals) { this.memberRemovals = memberRemovals; }

        @JsonProperty("child_groups_add") public void setChildGroupInsertions(Set<GroupId> childGroupInsertions) { this.childGroupInsertions = childGroupInsertions; }

        @JsonProperty("child_groups_remove") public void setChildGroupRemovals(Set<GroupId> childGroupRemovals) { this.childGroupRemovals = childGroupRemovals; }

        @JsonProperty("add_from_group") public void setAddFromGroup(@Nullable GroupId addFromGroup) { this.addFromGroup = addFromGroup; }

        @JsonProperty("remove_from_group") public void setRemoveFromGroup(@Nullable GroupId removeFromGroup) { this.removeFromGroup = removeFromGroup; }

        @JsonProperty("auto_update") public void setAutoUpdate(@Nullable UpdateValue<AutoUpdate> autoUpdate) { this.autoUpdate = autoUpdate; }

        /**
         * Json only carries parsed values into fromJson, so every accessor throws. Passing a Json
         * to copyOf or Builder.using throws UnsupportedOperationException.
         */
        @Override public UpdateValue<String> name() { throw new UnsupportedOperationException(); }
        @Override public Set<String> memberInsertions() { throw new UnsupportedOperationException(); }
        @Override public Set<String> memberRemovals() { throw new UnsupportedOperationException(); }
        @Override public Set<GroupId> childGroupInsertions() { throw new UnsupportedOperationException(); }
        @Override public Set<GroupId> childGroupRemovals() { throw new UnsupportedOperationException(); }
        @Override public GroupId addFromGroup() { throw new UnsupportedOperationException(); }
        @Override public GroupId removeFromGroup() { throw new UnsupportedOperationException(); }
        @Override public UpdateValue<AutoUpdate> autoUpdate() { throw new UnsupportedOperationException(); }
    }

    /**
    * @deprecated Do not use this method, for use by Jackson only.
    */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static GroupUpdateImpl fromJson(Json json) {
        // Jackson binds the input into Json first, then this method converts it. Null fields are
        // skipped, so the builder keeps its defaults: empty lists and null scalars.
        GroupUpdate.Builder builder = new GroupUpdate.Builder();
        if (json.name != null) {
            builder.name(json.name);
        }
        if (json.memberInsertions != null) {
            builder.addAllMemberInsertions(json.memberInsertions);
        }
        if (json.memberRemovals != null) {
            builder.addAllMemberRemovals(json.memberRemovals);
        }
        if (json.childGroupInsertions != null) {
            builder.addAllChildGroupInsertions(json.childGroupInsertions);
        }
        if (json.childGroupRemovals != null) {
            builder.addAllChildGroupRemovals(json.childGroupRemovals);
        }
        if (json.addFromGroup != null) {
            builder.addFromGroup(json.addFromGroup);
        }
        if (json.removeFromGroup != null) {
            builder.removeFromGroup(json.removeFromGroup);
        }
        if (json.autoUpdate != null) {
            builder.autoUpdate(json.autoUpdate);
        }
        // The cast holds because Builder.build always returns a GroupUpdateImpl.
        return (GroupUpdateImpl) builder.build();
    }

    /**
    * Creates an immutable copy of a {@link GroupUpdate} value.
    * Uses accessors to get values to initialize the new immutable instance.
    * If an instance is already immutable, it is returned as is.
    * @param instance The instance to copy
    * @return A copied immutable GroupUpdate instance
    */
    public static GroupUpdate copyOf(GroupUpdate instance) {
        // Already immutable, so the same instance comes back and no copy is made.
        if (instance instanceof GroupUpdateImpl) {
            return instance;
        }
        // Any other implementation is read through its accessors, and its sets are copied into new
        // unmodifiable sets.
        return new GroupUpdate.Builder()
            .using(instance)
            .build();
    }

    /**
    * Builds instances of type {@link GroupUpdate GroupUpdate}.
    * Initialize attributes and then invoke the {@link #build()} method to create an
    * immutable instance.
    * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
    * but instead used immediately to create instances.</em>
    */
    @NotThreadSafe
    static class Builder {
        /**
         * Collections are gathered in lists, so duplicates are kept until build() collapses them
         * into sets.
         */
        private @Nullable UpdateValue<String> name;
        private List<String> memberInsertions = new ArrayList<String>();
        private List<String> memberRemovals = new ArrayList<String>();
        private List<GroupId> childGroupInsertions = new ArrayList<GroupId>();
        private List<GroupId> childGroupRemovals = new ArrayList<GroupId>();
        private @Nullable GroupId addFromGroup;
        private @Nullable GroupId removeFromGroup;
        private @Nullable UpdateValue<AutoUpdate> autoUpdate;

        /** Creates a builder for {@link GroupUpdate GroupUpdate} instances. */
        Builder() {
            // Only the GroupUpdate.Builder subclass may be created. That is what makes every
            // (GroupUpdate.Builder) this cast below hold.
            if (!(this instanceof GroupUpdate.Builder)) {
                throw new UnsupportedOperationException("Use: new GroupUpdate.Builder()");
            }
        }

        /**
        * Fill a builder with attribute values from the provided {@code GroupUpdate} instance.
        * @param instance The instance from which to copy values
        * @return this {@code GroupUpdate.Builder} instance
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder using(GroupUpdate instance) {
            requireNonNull(instance, "instance");
            @Nullable UpdateValue<String> nameValue = instance.name();
            // A null source value leaves whatever this builder already held in place; it does not
            // clear it.
            if (nameValue != null) {
                this.name(nameValue);
            }
            // Appends rather than replaces, so calling using() on a builder that already has
            // elements merges the two.
            this.addAllMemberInsertions(instance.memberInsertions());
            this.addAllMemberRemovals(instance.memberRemovals());
            this.addAllChildGroupInsertions(instance.childGroupInsertions());
            this.addAllChildGroupRemovals(instance.childGroupRemovals());
            @Nullable GroupId addFromGroupValue = instance.addFromGroup();
            if (addFromGroupValue != null) {
                this.addFromGroup(addFromGroupValue);
            }
            @Nullable GroupId removeFromGroupValue = instance.removeFromGroup();
            if (removeFromGroupValue != null) {
                this.removeFromGroup(removeFromGroupValue);
            }
            @Nullable UpdateValue<AutoUpdate> autoUpdateValue = instance.autoUpdate();
            if (autoUpdateValue != null) {
                this.autoUpdate(autoUpdateValue);
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Initializes the value for the {@link GroupUpdate#name() name} attribute.
        * @param name The value for name (can be {@code null})
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("name")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder name(@Nullable UpdateValue<String> name) {
            this.name = name;
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds one element to {@link GroupUpdate#memberInsertions() memberInsertions} set.
        * @param element A String element
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addMemberInsertion(String element) {
            // A null element is rejected with a message that names the set.
            this.memberInsertions.add(requireNonNull(element, "memberInsertions element"));
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds elements to {@link GroupUpdate#memberInsertions() memberInsertions} set.
        * @param elements An array of String elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addMemberInsertion(String... elements) {
            // A null array throws NullPointerException in the loop. A null element throws after
            // the elements before it were already added.
            for (String element : elements) {
                this.memberInsertions.add(requireNonNull(element, "memberInsertions element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Returns {@code this} builder for use in a chained invocation.</p>
        * Sets or replaces all elements for {@link GroupUpdate#memberInsertions() memberInsertions} set.
        * @param elements An iterable of memberInsertions elements
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("add")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder memberInsertions(Iterable<String> elements) {
            // Clears, then appends, so this call replaces the contents. A null element part way
            // through leaves the list cleared and only partly refilled.
            this.memberInsertions.clear();
            return addAllMemberInsertions(elements);
        }

        /**
        * Adds elements to {@link GroupUpdate#memberInsertions() memberInsertions} set.
        * @param elements An iterable of memberInsertions elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addAllMemberInsertions(Iterable<String> elements) {
            // Elements are appended in iteration order, and duplicates stay in the list until
            // build.
            for (String element : elements) {
                this.memberInsertions.add(requireNonNull(element, "memberInsertions element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds one element to {@link GroupUpdate#memberRemovals() memberRemovals} set.
        * @param element A String element
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addMemberRemoval(String element) {
            this.memberRemovals.add(requireNonNull(element, "memberRemovals element"));
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds elements to {@link GroupUpdate#memberRemovals() memberRemovals} set.
        * @param elements An array of String elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addMemberRemoval(String... elements) {
            for (String element : elements) {
                this.memberRemovals.add(requireNonNull(element, "memberRemovals element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Returns {@code this} builder for use in a chained invocation.</p>
        * Sets or replaces all elements for {@link GroupUpdate#memberRemovals() memberRemovals} set.
        * @param elements An iterable of memberRemovals elements
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("remove")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder memberRemovals(Iterable<String> elements) {
            this.memberRemovals.clear();
            return addAllMemberRemovals(elements);
        }

        /**
        * Adds elements to {@link GroupUpdate#memberRemovals() memberRemovals} set.
        * @param elements An iterable of memberRemovals elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addAllMemberRemovals(Iterable<String> elements) {
            for (String element : elements) {
                this.memberRemovals.add(requireNonNull(element, "memberRemovals element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds one element to {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
        * @param element A GroupId element
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addChildGroupInsertion(GroupId element) {
            this.childGroupInsertions.add(requireNonNull(element, "childGroupInsertions element"));
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds elements to {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
        * @param elements An array of GroupId elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addChildGroupInsertion(GroupId... elements) {
            for (GroupId element : elements) {
                this.childGroupInsertions.add(requireNonNull(element, "childGroupInsertions element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Returns {@code this} builder for use in a chained invocation.</p>
        * Sets or replaces all elements for {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
        * @param elements An iterable of childGroupInsertions elements
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("child_groups_add")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder childGroupInsertions(Iterable<? extends GroupId> elements) {
            this.childGroupInsertions.clear();
            return addAllChildGroupInsertions(elements);
        }

        /**
        * Adds elements to {@link GroupUpdate#childGroupInsertions() childGroupInsertions} set.
        * @param elements An iterable of childGroupInsertions elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addAllChildGroupInsertions(Iterable<? extends GroupId> elements) {
            for (GroupId element : elements) {
                this.childGroupInsertions.add(requireNonNull(element, "childGroupInsertions element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds one element to {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
        * @param element A GroupId element
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addChildGroupRemoval(GroupId element) {
            this.childGroupRemovals.add(requireNonNull(element, "childGroupRemovals element"));
            return (GroupUpdate.Builder) this;
        }

        /**
        * Adds elements to {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
        * @param elements An array of GroupId elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addChildGroupRemoval(GroupId... elements) {
            for (GroupId element : elements) {
                this.childGroupRemovals.add(requireNonNull(element, "childGroupRemovals element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Returns {@code this} builder for use in a chained invocation.</p>
        * Sets or replaces all elements for {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
        * @param elements An iterable of childGroupRemovals elements
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("child_groups_remove")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder childGroupRemovals(Iterable<? extends GroupId> elements) {
            this.childGroupRemovals.clear();
            return addAllChildGroupRemovals(elements);
        }

        /**
        * Adds elements to {@link GroupUpdate#childGroupRemovals() childGroupRemovals} set.
        * @param elements An iterable of childGroupRemovals elements
        * @return {@code this} builder for use in a chained invocation
        */
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addAllChildGroupRemovals(Iterable<? extends GroupId> elements) {
            for (GroupId element : elements) {
                this.childGroupRemovals.add(requireNonNull(element, "childGroupRemovals element"));
            }
            return (GroupUpdate.Builder) this;
        }

        /**
        * Initializes the value for the {@link GroupUpdate#addFromGroup() addFromGroup} attribute.
        * @param addFromGroup The value for addFromGroup (can be {@code null})
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("add_from_group")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder addFromGroup(@Nullable GroupId addFromGroup) {
            this.addFromGroup = addFromGroup;
            return (GroupUpdate.Builder) this;
        }

        /**
        * Initializes the value for the {@link GroupUpdate#removeFromGroup() removeFromGroup} attribute.
        * @param removeFromGroup The value for removeFromGroup (can be {@code null})
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("remove_from_group")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder removeFromGroup(@Nullable GroupId removeFromGroup) {
            this.removeFromGroup = removeFromGroup;
            return (GroupUpdate.Builder) this;
        }

        /**
        * Initializes the value for the {@link GroupUpdate#autoUpdate() autoUpdate} attribute.
        * @param autoUpdate The value for autoUpdate (can be {@code null})
        * @return {@code this} builder for use in a chained invocation
        */
        @JsonProperty("auto_update")
        @CanIgnoreReturnValue 
        public final GroupUpdate.Builder autoUpdate(@Nullable UpdateValue<AutoUpdate> autoUpdate) {
            this.autoUpdate = autoUpdate;
            return (GroupUpdate.Builder) this;
        }

        /**
        * Builds a new {@link GroupUpdateImpl GroupUpdate}.
        * @return An immutable instance of GroupUpdate
        */
        public GroupUpdate build() {
            // Each list is copied into a fresh set, so later changes to this builder never reach
            // the built instance, and the builder can go on being used.
            return new GroupUpdateImpl(
                this.name,
                createUnmodifiableSet(memberInsertions),
                createUnmodifiableSet(memberRemovals),
                createUnmodifiableSet(childGroupInsertions),
                createUnmodifiableSet(childGroupRemovals),
                this.addFromGroup,
                this.removeFromGroup,
                this.autoUpdate);
        }
    }

    /**
     * The message names the field or set that got the null, which helps trace the failing input.
     */
    private static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Null hashes to 0, so an absent nullable field still adds a fixed term.
     */
    private static int hashCode(Object object) {
        return object != null ? object.hashCode() : 0;
    }

    /**
     * True when both are null or left.equals(right); a null left with a non-null right is false.
     */
    private static boolean equals(Object left, Object right) {
        return (left == right) || (left != null && left.equals(right));
    }

    /**
     * All shown callers pass checkNulls = true and skipNulls = false, so any null element throws
     * and nothing is dropped silently.
     */
    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
        ArrayList<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            // An empty Collection returns the shared empty list without iterating. An empty
            // non-Collection Iterable goes through the loop and yields a new empty list, with the
            // same end result.
            if (size == 0) {
                return Collections.emptyList();
            }
            list = new ArrayList<T>(size);
        } else {
            list = new ArrayList<T>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) {
                continue;
            }
            // Checked per element, so a failure comes after the list has already received the
            // earlier elements. The partial list is discarded because the exception propagates.
            if (checkNulls) {
                requireNonNull(element, "element");
            }
            list.add(element);
        }
        return list;
    }

    /**
     * Size 0 gives the shared empty set and size 1 a singleton; both are already unmodifiable.
     * Example: [] → {}, [x] → {x}, [a, b, a] → {a, b}.
     */
    private static <T> Set<T> createUnmodifiableSet(List<T> list) {
        switch(list.size()) {
            case 0: return Collections.emptySet();
            case 1: return Collections.singleton(list.get(0));
            default:
                // LinkedHashSet keeps the first-seen order, so toString and JSON output list
                // elements in the order the caller gave them. The set is private to this call, so
                // the unmodifiable view cannot change under the instance.
                Set<T> set = new LinkedHashSet<T>(list.size());
                set.addAll(list);
                return Collections.unmodifiableSet(set);
        }
    }
}
