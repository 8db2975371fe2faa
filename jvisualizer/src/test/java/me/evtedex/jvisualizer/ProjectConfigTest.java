/*
 * Checks how ProjectConfig derives a source root, a classpath and a main class from a project
 * folder, and how getMainClassesFor scans folders of compiled classes. Each test builds its layout
 * in a JUnit temporary folder by copying the compiled Fixture class from target/test-classes, so
 * the tests must run from the module directory after the test classes are compiled.
 */
package me.evtedex.jvisualizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import me.evtedex.jvisualizer.exceptions.NoMainClassFoundException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectConfigTest {

  private static final String FIXTURE_CLASS = "me/evtedex/jvisualizer/fixture/Fixture.class";

  @Test
  void projectFolderYieldsSourceRootClassesAndMainClass(@TempDir final Path project)
          throws Exception {
    // The fixture goes into a target/classes layout, so the test expects src/main/java as the
    // source root and target/classes as the only classpath element.
    final Path classFile = project.resolve("target/classes").resolve(FIXTURE_CLASS);
    Files.createDirectories(classFile.getParent());
    Files.copy(Path.of("target/test-classes").resolve(FIXTURE_CLASS), classFile);
    Files.createDirectories(project.resolve("src/main/java"));

    final ProjectConfig config = new ProjectConfig(project);

    assertEquals(project.resolve("src/main/java"), config.getSourceRoot());
    assertEquals(List.of(project.resolve("target/classes")), config.getClasspathElements());
    assertEquals("me.evtedex.jvisualizer.fixture.Fixture", config.getMainClass());
  }

  @Test
  void classesReferringToMissingTypesAreSkipped(@TempDir final Path classes) throws Exception {
    Files.writeString(classes.resolve("Missing.java"), "class Missing { }");
    Files.writeString(classes.resolve("Uses.java"),
            "public class Uses { public static Missing missing() { return null; } }");
    // javac returns 0 on success; deleting Missing.class afterwards leaves Uses referring to a
    // type that can no longer be loaded, and the scan must skip Uses and still return only the
    // fixture.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
            classes.toString(), classes.resolve("Uses.java").toString(),
            classes.resolve("Missing.java").toString()));
    Files.delete(classes.resolve("Missing.class"));
    Files.createDirectories(classes.resolve(FIXTURE_CLASS).getParent());
    Files.copy(Path.of("target/test-classes").resolve(FIXTURE_CLASS),
            classes.resolve(FIXTURE_CLASS));

    assertEquals(List.of("me.evtedex.jvisualizer.fixture.Fixture"),
            ProjectConfig.getMainClassesFor(List.of(classes)));
  }

  @Test
  void classesWithoutMainMethodThrow() {
    // The test expects that no class in the module's own target/classes declares a main method.
    assertThrows(NoMainClassFoundException.class,
            () -> ProjectConfig.getMainClassesFor(List.of(Path.of("target/classes"))));
  }
}
