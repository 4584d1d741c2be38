// Stand-in for firebase-components' Component and its Builder (Firebase is not served by Maven
// Central). Obfuscated names as com.google.firebase.u uses them: Component.a(Class) = builder,
// Builder.a(Dependency) = add, Builder.a(ComponentFactory) = factory, Builder.b() = build.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Describes how to make one type: what it needs and the factory that makes it. */
public final class Component<T> {
    private final Class<T> type;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;

    private Component(Class<T> type, List<Dependency> dependencies, ComponentFactory<T> factory) {
        this.type = type;
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
    }

    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    public Class<T> getType() {
        return type;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /** Collects the parts of a Component. */
    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> a(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder<T> a(ComponentFactory<?> factory) {
            this.factory = (ComponentFactory<T>) factory;
            return this;
        }

        public Component<T> b() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(type, dependencies, factory);
        }
    }
}
