/*
 * One frame of a suspended thread: its location, the object it runs on and its visible local
 * variables with their values. fromJdi reads all of these from JDI. In JSON the this-object
 * becomes a reference id, and the variables become a name-keyed object via VariableMapSerializer.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ObjectReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.evtedex.jvisualizer.backend.vm.json.ReferenceValueSerializer;
import me.evtedex.jvisualizer.backend.vm.json.VariableMapSerializer;
import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.Value;

public class StackFrame {

    @JsonProperty
    @JsonSerialize(using = ReferenceValueSerializer.class)
    private final ReferenceValue thisObject;
    /**
     * LinkedHashMap keeps the order in which JDI lists the visible variables, so getVariables and
     * getValues return lists that line up index by index.
     */
    @JsonProperty
    @JsonSerialize(using = VariableMapSerializer.class)
    private final Map<LocalVariable, Value> variables = new LinkedHashMap<>();
    @JsonProperty
    private final Location location;

    private StackFrame(Location location, ReferenceValue thisObject,
                       Map<LocalVariable, Value> variables) {
        this.location = location;
        this.thisObject = thisObject;
        this.variables.putAll(variables);
    }

    public static StackFrame fromJdi(com.sun.jdi.StackFrame jdiStackFrame) throws AbsentInformationException {
        Map<LocalVariable, Value> variables = new LinkedHashMap<>();
        // visibleVariables throws AbsentInformationException for code compiled without local
        // variable information. It returns only the variables in scope at the current location.
        for (com.sun.jdi.LocalVariable variable : jdiStackFrame.visibleVariables()) {
            variables.put(LocalVariable.fromJdi(variable), Value.fromJdi(jdiStackFrame.getValue(variable)));
        }

        // static and native methods have no "this"
        ObjectReference jdiThisObject = jdiStackFrame.thisObject();
        // The cast relies on Value.fromJdi returning a ReferenceValue for an object reference.
        return new StackFrame(Location.fromJdi(jdiStackFrame.location()),
                jdiThisObject != null ? (ReferenceValue) Value.fromJdi(jdiThisObject) : null,
                variables);
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Each call builds a new unmodifiable list from the map's keys.
     */
    public List<LocalVariable> getVariables() {
        return variables.keySet().stream().toList();
    }

    public List<Value> getValues() {
        return variables.values().stream().toList();
    }

    public Value getValue(LocalVariable variable) {
        return variables.get(variable);
    }

    public ReferenceValue getThisObject() {
        return thisObject;
    }

}
