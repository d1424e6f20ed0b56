// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: an element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    String namespace;
    String name;
    Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return value == null ? null : value.toString();
    }
}
