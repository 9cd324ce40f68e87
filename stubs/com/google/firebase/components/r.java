package com.google.firebase.components;

/** Stand-in for the provider made from a component factory and its container: each a() calls q.access$000. */
final class r implements com.google.firebase.c.a_2 {
    private final c component;
    private final b_2 container;

    private r(c component, b_2 container) {
        this.component = component;
        this.container = container;
    }

    static com.google.firebase.c.a_2 a(c component, b_2 container) {
        return new r(component, container);
    }

    @Override
    public Object a() {
        return q.access$000(component, container);
    }
}
