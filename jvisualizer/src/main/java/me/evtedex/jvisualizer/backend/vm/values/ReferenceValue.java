/*
 * Wraps objects from the debugged VM as serializable values keyed by their JDI unique ID, and
 * keeps one static ID-to-value map shared by every subclass. fromJdi returns the stored value when
 * the ID is already present; otherwise it sends arrays and other objects to their own subclass
 * factories. fromJdi never calls cache() itself, so an entry appears only when a factory or caller
 * does. The map is a plain HashMap that grows until clearCachedInstances empties it.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ObjectReference;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.evtedex.jvisualizer.backend.vm.types.ReferenceType;

public abstract class ReferenceValue extends Value {

    /**
     * One namespace for all reference kinds: a string, a wrapper and an array with the same unique
     * ID would replace one another.
     */
    private static final Map<Long, ReferenceValue> cachedInstances = new HashMap<>();

    @JsonProperty
    private final long id;

    protected ReferenceValue(ReferenceType type, long id) {
        super(type);
        this.id = id;
    }

    public static ReferenceValue fromJdi(ObjectReference jdiObjectReference) {
        // The lookup comes before any construction, so repeated reads of one VM object yield the
        // same Java instance once it is cached.
        if(cachedInstanceExists(jdiObjectReference.uniqueID())) {
            return getCachedInstance(jdiObjectReference.uniqueID());
        }

        ReferenceValue newValue;
        if(jdiObjectReference instanceof ArrayReference jdiArrayReference) {
            newValue = ArrayReferenceValue.fromJdi(jdiArrayReference);
        } else {
            newValue = ObjectReferenceValue.fromJdi(jdiObjectReference);
        }
        return newValue;
    }

    protected static boolean cachedInstanceExists(long id) {
        return cachedInstances.containsKey(id);
    }

    protected static ReferenceValue getCachedInstance(long id) {
        return cachedInstances.get(id);
    }

    /**
     * put replaces any earlier entry with the same ID, so the last value cached for an object
     * wins.
     */
    public void cache() {
        cachedInstances.put(getId(), this);
    }

    public long getId() {
        return id;
    }

    /**
     * The view is read-only but live: later cache() or clear calls show through it.
     */
    public static Collection<ReferenceValue> getCachedInstances() {
        return Collections.unmodifiableCollection(cachedInstances.values());
    }

    public static void clearCachedInstances() {
        cachedInstances.clear();
    }
}
