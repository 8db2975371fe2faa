/*
 * A readable snapshot of a JDI method: declaring type, name, argument variables, return type and
 * constructor flag, all written to JSON. fromJdi converts each argument through LocalVariable and
 * renames the JVM's internal initializer names. When the return type's class is not loaded, it
 * uses an anonymous Type that holds just the type name.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ClassNotLoadedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.evtedex.jvisualizer.backend.vm.types.Type;

public class Method {

    @JsonProperty
    private final Type declaringType;
    @JsonProperty
    private final String name;
    @JsonProperty
    private final List<LocalVariable> arguments = new ArrayList<>();
    @JsonProperty
    private final Type returnType;
    @JsonProperty
    private final boolean isConstructor;

    private Method(Type declaringType, String name, List<LocalVariable> arguments, Type returnType, boolean isConstructor) {
        this.declaringType = declaringType;
        this.name = name;
        this.arguments.addAll(arguments);
        this.returnType = returnType;
        this.isConstructor = isConstructor;
    }

    /**
     * jdiMethod.arguments() throws AbsentInformationException for classes compiled without local
     * variable information, and the exception reaches the caller.
     */
    public static Method fromJdi(com.sun.jdi.Method jdiMethod) throws AbsentInformationException {
        List<LocalVariable> arguments = new ArrayList<>();
        for (com.sun.jdi.LocalVariable argument : jdiMethod.arguments()) {
            arguments.add(LocalVariable.fromJdi(argument));
        }

        // replace JVM-internal names with readable ones
        String methodName = jdiMethod.name().replace("<init>", "(constructor)")
                .replace("<clinit>", "(static initializer)");

        try {
            return new Method(Type.fromJdi(jdiMethod.declaringType()),
                    methodName,
                    arguments,
                    Type.fromJdi(jdiMethod.returnType()),
                    jdiMethod.isConstructor());
        } catch (ClassNotLoadedException ex) {
            // Only the return type differs from the branch above; the declaring type is read the
            // same way in both.
            return new Method(Type.fromJdi(jdiMethod.declaringType()),
                    methodName,
                    arguments,
                    new Type(jdiMethod.returnTypeName()) {
                    },
                    jdiMethod.isConstructor());
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Read-only view, so callers cannot change the argument list.
     */
    public List<LocalVariable> getArguments() {
        return Collections.unmodifiableList(arguments);
    }

    public Type getReturnType() {
        return returnType;
    }

    public Type getDeclaringType() {
        return declaringType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    /**
     * Example: return type void, name add and argument types int and int give "void add (int,
     * int)", with a space before the parenthesis.
     */
    @Override
    public String toString() {
        return returnType.getName() + " " + name + " ("
                + arguments.stream()
                .map(arg -> arg.getType().getName())
                .collect(Collectors.joining(", "))
                + ")";
    }

}
