/*
 * A code position in the debugged program: the source file resolved under the configured source
 * root, plus line number, declaring type and method. fromJdi reads all four from a JDI location.
 * Serialization adds the full source text and the root-relative path, both computed at
 * serialization time.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.AbsentInformationException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import me.evtedex.jvisualizer.Visualizer;
import me.evtedex.jvisualizer.backend.vm.types.ReferenceType;
import me.evtedex.jvisualizer.backend.vm.types.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Location {

    private static final Logger LOG = LoggerFactory.getLogger(Location.class);

    private final Path sourceFile;

    @JsonProperty
    private final int line;
    @JsonProperty
    private final ReferenceType declaringType;
    @JsonProperty
    private final Method method;

    private Location(Path sourceFile, int line, ReferenceType declaringType, Method method) {
        this.sourceFile = sourceFile;
        this.line = line;
        this.declaringType = declaringType;
        this.method = method;
    }

    /**
     * Throws AbsentInformationException when the class carries no source path. The cast relies on
     * Type.fromJdi returning a ReferenceType for a JDI declaring type.
     */
    public static Location fromJdi(com.sun.jdi.Location jdiLocation) throws AbsentInformationException {
        return new Location(getSourceRoot().resolve(jdiLocation.sourcePath()),
                jdiLocation.lineNumber(),
                (ReferenceType) Type.fromJdi(jdiLocation.declaringType()),
                Method.fromJdi(jdiLocation.method()));
    }

    /**
     * Reads the whole file on every call. Any read failure, including running out of memory, is
     * logged and yields null, so the JSON then carries a null source code.
     */
    @JsonProperty
    public String getSourceCode() {
        try {
            return Files.readString(sourceFile);
        } catch (FileNotFoundException e) {
            LOG.error("Source file {} not found", sourceFile.toAbsolutePath(), e);
        } catch (IOException e) {
            LOG.error("Could not load source code from file {}", sourceFile, e);
        } catch (OutOfMemoryError e) {
            LOG.error("Source file {} is too large", sourceFile, e);
        }
        return null;
    }

    public Path getSourceFile() {
        return sourceFile;
    }

    /**
     * Example: root /proj/src and source path pkg/A.java resolve to /proj/src/pkg/A.java, which
     * relativizes back to pkg/A.java. The root is read again here, so it must match the one used
     * in fromJdi.
     */
    @JsonProperty("sourceFile")
    public String getRelativeSourceFile() {
        return getSourceRoot().relativize(sourceFile).toString();
    }

    // a project without source root keeps the source paths relative
    private static Path getSourceRoot() {
        return Objects.requireNonNullElse(Visualizer.getConfig().getSourceRoot(), Path.of(""));
    }

    public int getLine() {
        return line;
    }

    public ReferenceType getDeclaringType() {
        return declaringType;
    }

    public Method getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return declaringType + "::" + method.getName() + "#" + line;
    }

}
