/*
 * Lazily creates a single CharacterType named "char" and keeps it in the shared Type cache, so
 * later create() calls return that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class CharacterType extends PrimitiveType {
    private CharacterType() {
        super("char");
    }

    public static CharacterType create() {
        if (cachedInstanceExists("char"))
            return (CharacterType) getCachedInstance("char");

        var newType = new CharacterType();
        newType.cache();
        return newType;
    }
}
