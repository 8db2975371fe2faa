/*
 * Wraps one char read from the target VM together with the shared "char" type. The value reaches
 * JSON through getValue, and toString prints the bare character, so 'a' gives "a".
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.CharValue;

import me.evtedex.jvisualizer.backend.vm.types.CharacterType;

public class CharacterValue extends PrimitiveValue {
    private final char value;

    public CharacterValue(final char value) {
        super(CharacterType.create());

        this.value = value;
    }

    public static CharacterValue fromJdi(CharValue jdiCharValue) {
        return new CharacterValue(jdiCharValue.value());
    }

    @JsonProperty
    public char getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Character.toString(this.value);
    }
}
