/*
 * A frame's local variable or method argument, built from its JDI counterpart with its name, type
 * and argument flag. The flag is written to JSON.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.ClassNotLoadedException;

import me.evtedex.jvisualizer.backend.vm.types.Type;

public class LocalVariable extends Variable {

    @JsonProperty
    private final boolean isArgument;

    private LocalVariable(String name, Type type, boolean isArgument) {
        super(name, type);
        this.isArgument = isArgument;
    }

    public static LocalVariable fromJdi(com.sun.jdi.LocalVariable jdiLocalVariable) {
        try {
            return new LocalVariable(jdiLocalVariable.name(),
                    Type.fromJdi(jdiLocalVariable.type()),
                    jdiLocalVariable.isArgument());
        } catch (ClassNotLoadedException ex) {
            // When the variable's type is not loaded in the target VM, an anonymous Type holding
            // only the type name is used, and the argument flag is still read.
            return new LocalVariable(jdiLocalVariable.name(),
                    new Type(jdiLocalVariable.typeName()) {
                    }, jdiLocalVariable.isArgument());
        }
    }

    public boolean isArgument() {
        return isArgument;
    }

}
