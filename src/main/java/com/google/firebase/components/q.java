package com.google.firebase.components;

final class q<T> implements com.google.firebase.c.a_2<T> {
    // Marks that the value has not been created yet
    private static final Object a = new Object();

    private volatile Object b = q.a;
    private volatile com.google.firebase.c.a_2<T> c;

    q(c<T> component, b_2 container) {
        this.c = r.a(component, container);
    }

    static Object access$000(c component, b_2 container) {
        return component.a(container);
    }

    @Override // com.google.firebase.c.a_2
    public final T a() {
        Object result = b;
        // Fast path: once the value is published, reads skip the lock; both fields are volatile so
        // the double check is valid.
        if (result == a) {
            synchronized (this) {
                Object current = b;
                if (current == a) {
                    current = c.a();
                    b = current;
                    // Dropping the provider after first use lets it be collected; it is never read
                    // again because b no longer holds the marker.
                    c = null;
                }
                return (T) current;
            }
        }
        return (T) result;
    }
}
