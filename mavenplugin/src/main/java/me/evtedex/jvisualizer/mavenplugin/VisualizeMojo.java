/*
 * Builds a visualizer project configuration from the Maven project that the forced compile phase
 * produced, then starts the visualizer with it. The configuration holds the first compile source
 * root, the runtime classpath as paths, and a main class. The main class is the mainClass option
 * if given, else the first one found on the classpath. Setup failures are logged rather than
 * rethrown.
 */
package me.evtedex.jvisualizer.mavenplugin;

import java.nio.file.Path;
import java.util.List;

import me.evtedex.jvisualizer.ProjectConfig;
import me.evtedex.jvisualizer.Visualizer;
import me.evtedex.jvisualizer.exceptions.NoMainClassFoundException;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Execute;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * Maven plugin to start up application visualization from project sources.
 */
@Mojo(name = "visualize")
@Execute(phase = LifecyclePhase.COMPILE)
public class VisualizeMojo extends AbstractMojo {

    /** The executedProject. */
    @SuppressWarnings("PMD.UnusedPrivateField") // incorrect warning as field is used
    @Parameter(defaultValue = "${executedProject}", required = true, readonly = true)
    private MavenProject project;

    /** Main class option. */
    @Parameter(property = "mainClass")
    private String mainClass;

    /**
     * Appended to the visualizer's version string so the plugin build is identifiable.
     */
    private static final String VERSION = "0.1.5";

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            // Only the first source root is used; with no roots, get(0) throws
            // IndexOutOfBoundsException, caught below.
            var src = Path.of(project.getCompileSourceRoots().get(0));
            // Throws DependencyResolutionRequiredException when runtime dependencies have not been
            // resolved for the project.
            var cp = project
                    .getRuntimeClasspathElements()
                    .stream()
                    .map(Path::of)
                    .toList();
            // A null or empty mainClass falls back to the first main class detected on the runtime
            // classpath.
            var config = new ProjectConfig(
                    src,
                    cp,
                    mainClass == null || mainClass.isEmpty() ? ProjectConfig.getMainClassesFor(cp).get(0) : mainClass);
            Visualizer.setAdditionalVersionString("Maven Plugin " + VERSION);
            Visualizer.start(config);
        } catch (IndexOutOfBoundsException e) {
            // Errors are only logged, so the Maven build itself does not fail here.
            getLog().error("Could not create project configuration. No source roots available", e);
        } catch (DependencyResolutionRequiredException e) {
            getLog().error("Could not create project configuration.", e);
        } catch (NoMainClassFoundException e) {
            getLog().error("Could not create project configuration. No main class found.", e);
        }
    }

}
