// Stand-in for ProtocolLib, which runs only inside a live server: only the members that NorvitiaAIBase calls.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

/** The fields of one type in a packet, by index. */
public class StructureModifier<T> {
    private final List<T> values = new ArrayList<>();

    public StructureModifier<T> write(int index, T value) {
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
        return this;
    }

    public T read(int index) {
        return index < values.size() ? values.get(index) : null;
    }
}
