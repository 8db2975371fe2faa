package me.evtedex.jvisualizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.evtedex.jvisualizer.exceptions.NoMainClassFoundException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectConfigTest {

  private static final String FIXTURE_CLASS = "me/evtedex/jvisualizer/fixture/Fixture.class";

  @Test
  void projectFolderYieldsSourceRootClassesAndMainClass(@TempDir final Path project)
          throws Exception {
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
  void classesWithoutMainMethodThrow() {
    assertThrows(NoMainClassFoundException.class,
            () -> ProjectConfig.getMainClassesFor(List.of(Path.of("target/classes"))));
  }
}
