/*
 * Tests adding and removing project natures and their builders against a project whose description
 * lives in a shared array slot. The proxy project answers only getDescription and setDescription.
 * getDescription hands out a clone, so changes count only once they are written back. The tests
 * then read the resulting nature ids and builder names straight from that slot.
 */
package com.jaltatia.sce.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.jupiter.api.Test;

/**
 * The natures a new speech project gets bring their builders with them.
 */
class NatureTest {

    /** A project whose description is kept in memory, as the workspace keeps it. */
    private static IProject project(final IProjectDescription[] description) {
        // Any other IProject call throws UnsupportedOperationException, so a test fails if the
        // code under test uses more of the project than reading and setting its description.
        return (IProject) Proxy.newProxyInstance(NatureTest.class.getClassLoader(), new Class<?>[] { IProject.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getDescription")) {
                        // Cloning the internal ProjectDescription makes edits to the returned
                        // description invisible until setDescription stores them.
                        return ((ProjectDescription) description[0]).clone();
                    }
                    if (method.getName().equals("setDescription")) {
                        // Stores the passed description itself in the shared slot that the
                        // assertions read.
                        description[0] = (IProjectDescription) args[0];
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    private static String[] builders(IProjectDescription description) {
        List<String> names = new ArrayList<String>();
        // Collects builder names in build-spec order, so the assertions also check their order.
        for (ICommand command : description.getBuildSpec()) {
            names.add(command.getBuilderName());
        }
        return names.toArray(new String[0]);
    }

    @Test
    void addingTheSpeechNatureAddsItsBuilderOnce() throws Exception {
        IProjectDescription[] description = { new ProjectDescription() };
        description[0].setNatureIds(new String[] { "org.eclipse.jdt.core.javanature" });
        IProject project = project(description);

        // Both the add here and configure below run, and afterwards exactly one speech builder is
        // expected.
        com.jaltatia.sce.core.internal.SCENature.addNatureToProject(project, SpeechNature.NATURE,
                SpeechNature.BUILDERLIST);
        SpeechNature nature = new SpeechNature();
        nature.setProject(project);
        nature.configure();

        // The new nature comes after the existing Java nature.
        assertArrayEquals(new String[] { "org.eclipse.jdt.core.javanature", SpeechNature.NATURE },
                description[0].getNatureIds());
        assertArrayEquals(new String[] { SpeechNature.BUILDER }, builders(description[0]));
    }

    @Test
    void removingANatureRemovesItAndItsBuilders() throws Exception {
        IProjectDescription[] description = { new ProjectDescription() };
        IProject project = project(description);
        CallControlNature nature = new CallControlNature();
        nature.setProject(project);
        com.jaltatia.sce.core.internal.SCENature.addNatureToProject(project, CallControlNature.NATURE,
                CallControlNature.BUILDERLIST);
        // After adding, the build spec holds exactly the nature's builders, in the order of
        // CallControlNature.builders.
        assertArrayEquals(CallControlNature.builders, builders(description[0]));

        com.jaltatia.sce.core.internal.SCENature.removeNatureFromProject(project, CallControlNature.NATURE,
                CallControlNature.BUILDERLIST);
        assertArrayEquals(new String[0], description[0].getNatureIds());
        assertArrayEquals(new String[0], builders(description[0]));
    }
}
