package me.evtedex.jvisualizer;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import me.evtedex.jvisualizer.exceptions.NoMainClassFoundException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates everything relevant to the visualizee project.
 *
 */
public class ProjectConfig {

  private static final Logger LOG = LoggerFactory.getLogger(ProjectConfig.class);

  private final Path sourceRoot;

  private final List<Path> classpathElements;

  private final String mainClass;

  private final ClassLoader classLoader;

  /**
   * Creates a ProjectConfig instance with the given parameters.
   *
   * @param sourceRoot
   *     see {@link #getSourceRoot()}
   *
   * @param classpathElements
   *     see {@link #getClasspathElements()}
   *
   * @param mainClass
   *     see {@link #getMainClass()}
   */
  public ProjectConfig(final Path sourceRoot, final List<Path> classpathElements,
          final String mainClass) {
    this.sourceRoot = sourceRoot;
    this.classpathElements = classpathElements;
    this.mainClass = mainClass;
    this.classLoader = getClassLoaderFor(classpathElements);
  }

  /**
   * Creates a ProjectConfig instance with the given parameters and auto-discovers the main class.
   *
   * @param sourceRoot
   *     see {@link #getSourceRoot()}
   *
   * @param classpathElements
   *     see {@link #getClasspathElements()}
   *
   * @throws NoMainClassFoundException
   *     if no main class was detected
   *
   * @see #getMainClassesFor(List)
   */
  public ProjectConfig(final Path sourceRoot, final List<Path> classpathElements)
          throws NoMainClassFoundException {
    this.sourceRoot = sourceRoot;
    this.classpathElements = classpathElements;
    this.classLoader = getClassLoaderFor(classpathElements);
    // The class loader is built first because discovery loads classes through it. When several
    // main classes exist, the first one found wins, and that order comes from the directory
    // listing.
    this.mainClass = getMainClassesFor(classpathElements, this.classLoader).get(0);
  }

  /**
   * Auto-discovers all elements needed for the ProjectConfig just from the base path of the
   * project.
   *
   * @param basePath
   *     the project root for which the ProjectConfig instance should be created
   *
   * @throws NoMainClassFoundException
   *     if no main class was detected
   *
   * @see #getSourceRootFor(Path)
   * @see #getClasspathElementsFor(Path)
   * @see #getMainClassesFor(List)
   */
  public ProjectConfig(final Path basePath) throws NoMainClassFoundException {
    // The source root may end up null and the classpath empty. An empty classpath makes main class
    // discovery throw NoMainClassFoundException.
    this(getSourceRootFor(basePath), getClasspathElementsFor(basePath));
  }

  /**
   * Creates a new {@link ClassLoader} for all <a
   * href="https://docs.oracle.com/javase/8/docs/technotes/tools/windows/classpath.html#a1100761">directories
   * to look in for class files</a>.
   *
   * @param classpathElements
   *     the classpath to create the classloader from
   *
   * @return {@link URLClassLoader} which can search all supplied locations for classes
   *
   * @implNote If an entry of the classpath cannot be converted to an absolute {@link URL}, it is
   * ignored.
   */
  private static URLClassLoader getClassLoaderFor(final List<Path> classpathElements) {
    LOG.debug("Constructing custom class loader from classpath elements");

    LOG.trace("Classpath elements are: {}", classpathElements);

    // A classpath element that cannot become a URL is dropped and logged; it does not fail the
    // constructor.
    final URL[] urls = classpathElements.stream().map(path -> {
      try {
        return path.toUri().toURL();
      } catch (final MalformedURLException ex) {
        LOG.atDebug().setMessage(
                        "Encountered malformed classpath element \"{}\". Malformed element will be " +
                                "removed from class loader").addArgument(path)
                .setCause(ex).log();
        return null;
      }
    }).filter(Objects::nonNull).toArray(URL[]::new);

    // The system class loader is the parent, so it is asked first. A project class whose name also
    // exists on the visualizer's own classpath is loaded from there.
    return new URLClassLoader(urls, ClassLoader.getSystemClassLoader());
  }

  /**
   * Attempts to find all main-classes of a classpath. The list will contain all entries that would
   * be successfully started by the respective JVM command <code>java --class-path
   * ${classpathElements} ${mainClass}</code>.
   *
   * @param classpathElements
   *     to search for a main class
   *
   * @param classLoader
   *     to use for loading the classes
   *
   * @return the fully qualified names of all classes with a static main method
   *
   * @throws NoMainClassFoundException
   *     if the classpath does not contain any main class
   */
  public static List<String> getMainClassesFor(final List<Path> classpathElements,
          final ClassLoader classLoader) throws NoMainClassFoundException {
    LOG.debug("Auto-discovering main class");

    LOG.trace("Classpath elements are: {}", classpathElements);

    final List<String> possibleMainClasses = new ArrayList<>();
    for (final Path classpathElement : classpathElements) {
      // Every directory below each element is walked recursively, and only files ending in
      // ".class" are returned.
      for (final File file : FileUtils.listFiles(classpathElement.toFile(),
              new String[] { "class" }, true)) {
        // For example, "<element>/me/evtedex/Foo.class" relativizes to "me/evtedex/Foo.class" and
        // ends as "me.evtedex.Foo". Nested classes keep their "$", as in "Outer$Inner", which is
        // the form loadClass expects.
        String className = classpathElement.relativize(file.toPath()).toString();

        // Remove file suffix ".class", as well as make the path into a package path
        if (className.endsWith(".class")) {
          className = className.substring(0, className.lastIndexOf(".class"));
        }
        // Using File.separatorChar makes backslash paths on Windows turn into package dots as
        // well.
        className = className.replace(File.separatorChar, '.');

        try {
          // getMethod only finds public methods, including ones inherited from superclasses.
          // Resolving the class's method signatures can fail with NoClassDefFoundError when a type
          // they use is absent.
          Method method = classLoader.loadClass(className)
                  .getMethod("main", String[].class);

          // An instance method named main is not accepted. The return type is not checked.
          if (Modifier.isStatic(method.getModifiers())) {
            LOG.trace("Found main class \"{}\"", className);
            possibleMainClasses.add(className);
          }
        } catch (ClassNotFoundException | SecurityException | NoClassDefFoundError ex) {
          LOG.warn("Could not load class \"{}\"", className, ex);
        } catch (NoSuchMethodException ex) {
          LOG.trace("No main method found in \"{}\"", className);
        }
      }
    }

    // The result is therefore never empty.
    if (possibleMainClasses.isEmpty()) {
      throw new NoMainClassFoundException("No main class found when scanning the classpath.");
    }
    return possibleMainClasses;
  }

  /**
   * Attempts to find all main-classes of a classpath. The list will contain all entries that would
   * be successfully started by the respective JVM command <code>java --class-path
   * ${classpathElements} ${mainClass}</code>.
   *
   * @param classpathElements
   *     to search for a main class
   *
   * @return the fully qualified names of all classes with a static main method
   *
   * @throws NoMainClassFoundException
   *     if the classpath does not contain any main class
   *
   * @see #getMainClassesFor(List, ClassLoader)
   */
  public static List<String> getMainClassesFor(final List<Path> classpathElements)
          throws NoMainClassFoundException {
    return getMainClassesFor(classpathElements, getClassLoaderFor(classpathElements));
  }

  /**
   * Attempts to detect the root path of a project's Java sources.
   *
   * @param basePath
   *     the project root for which the source root should be guessed for
   *
   * @return the guessed source root, or {@code null} if no source root was detected
   */
  public static Path getSourceRootFor(final Path basePath) {
    LOG.debug("Auto-discovering source root based on the project directory \"{}\"", basePath);

    // This assumes the Maven directory layout. If the directory is absent the result is null, not
    // a missing path.
    final Path sourceRoot = basePath.resolve("src/main/java");

    if (sourceRoot.toFile().isDirectory()) {
      return sourceRoot;
    } else {
      return null;
    }
  }

  /**
   * Attempts to return all locations to look in for class files. Like {@link #getMainClassesFor(List,
   * ClassLoader)} it is just a guess.
   *
   * @param basePath
   *     the project root for which the classpathElements should be guessed for
   *
   * @return a list of classpath elements
   */
  public static List<Path> getClasspathElementsFor(final Path basePath) {
    LOG.debug("Auto-discovering classpath elements based on the project directory \"{}\"",
            basePath);

    final List<Path> classpathElementPaths = new ArrayList<>();
    // If target/classes does not exist, the returned list is empty.
    final Path classpathElement = basePath.resolve("target/classes");

    if (classpathElement.toFile().isDirectory()) {
      classpathElementPaths.add(classpathElement);
    }

    return classpathElementPaths;
  }

  /**
   * @return the {@link Path} to the project's source root, or {@code null} if the project the
   * ProjectConfig is for is not using a source root (e.g. the project solely consists of *.jar
   * files)
   */
  public Path getSourceRoot() {
    return this.sourceRoot;
  }

  /**
   * @return an unmodifiable list of all classpath elements
   */
  public List<Path> getClasspathElements() {
    // This is a view, not a copy. Later changes to the list passed to the constructor show through
    // it.
    return Collections.unmodifiableList(this.classpathElements);
  }

  /**
   * @return a string of all <a
   * href="https://docs.oracle.com/javase/8/docs/technotes/tools/windows/classpath.html#a1100761">directories
   * to look in for class files</a>, delimited by colons
   *
   * @see #getClasspathElements()
   */
  public String getClasspathString() {
    // Each element is normalized before joining, so "a/./b/../c" becomes "a/c". The delimiter is
    // always a colon.
    return String.join(":",
            this.classpathElements.stream().map(t -> t.normalize().toString()).toList());
  }

  /**
   * @return the fully qualified name of the class that will be/was executed
   */
  public String getMainClass() {
    return this.mainClass;
  }

  /**
   * @return the {@link ClassLoader} for the project's classpath elements
   */
  public ClassLoader getClassLoader() {
    return this.classLoader;
  }

  /**
   * Checks, whether the given path is part of the project associated with this config instance.
   *
   * @param path
   *     the path to check
   *
   * @return {@code true} if the path is within the project, {@code false} otherwise
   */
  public boolean isWithinProject(final Path path) {
    // Without a source root, every path counts as outside the project.
    if (this.sourceRoot == null) {
      return false;
    }
    // The path is expected relative to the source root, such as "me/evtedex/Foo.java". Membership
    // only means that a file exists there.
    final Path sourceFile = this.sourceRoot.resolve(path);
    return sourceFile.toFile().exists();
  }
}
