/*
 * Abstract base that pairs a variable's name with its type; Jackson writes both private fields
 * into the JSON because each carries @JsonProperty.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.Type;

public abstract class Variable {

    @JsonProperty
    private final String name;
    @JsonProperty
    private final Type type;

    protected Variable(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

}
