/*
 * Maps a JDI primitive type to the matching primitive type by testing its JDI interface in turn.
 * Each branch goes through that class's create(), so repeated calls share one instance per
 * primitive.
 */
package me.evtedex.jvisualizer.backend.vm.types;

import com.sun.jdi.CharType;

public abstract class PrimitiveType extends Type {
    protected PrimitiveType(final String name) {
        super(name);
    }

    public static PrimitiveType fromJdi(final com.sun.jdi.PrimitiveType jdiPrimitiveType) {
        if (jdiPrimitiveType instanceof com.sun.jdi.IntegerType)
            return IntegerType.create();
        else if (jdiPrimitiveType instanceof com.sun.jdi.BooleanType)
            return BooleanType.create();
        else if (jdiPrimitiveType instanceof com.sun.jdi.ByteType)
            return ByteType.create();
        else if (jdiPrimitiveType instanceof CharType)
            return CharacterType.create();
        else if (jdiPrimitiveType instanceof com.sun.jdi.DoubleType)
            return DoubleType.create();
        else if (jdiPrimitiveType instanceof com.sun.jdi.FloatType)
            return FloatType.create();
        else if (jdiPrimitiveType instanceof com.sun.jdi.LongType)
            return LongType.create();
        else if (jdiPrimitiveType instanceof com.sun.jdi.ShortType)
            return ShortType.create();
        else {
            // An unmatched JDI primitive gets an anonymous subclass under a placeholder name. It
            // is cached under that name, so each new fallback replaces the previous one in the
            // cache.
            var newType = new PrimitiveType("%unknownPrimitiveType%") {
            };
            newType.cache();
            return newType;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
