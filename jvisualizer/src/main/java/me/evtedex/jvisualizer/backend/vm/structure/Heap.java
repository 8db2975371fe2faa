/*
 * Holds one snapshot's heap objects as reference values copied in at construction. getObjects
 * returns a read-only view, and the list is written to JSON as "objects".
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;

public class Heap {

    @JsonProperty
    private final List<ReferenceValue> objects = new ArrayList<>();

    public Heap(Collection<ReferenceValue> objects) {
        this.objects.addAll(objects);
    }

    public List<ReferenceValue> getObjects() {
        return Collections.unmodifiableList(objects);
    }

}
