/*
 * Single shared factory whose create builds a c_2 from the container's set of e_2 values and from
 * d_2.b().
 */
package com.google.firebase.u;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class b_2 implements ComponentFactory {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static ComponentFactory a() {
        return a;
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        return new c_2(componentContainer.b(e_2.class), d_2.b());
    }
}
