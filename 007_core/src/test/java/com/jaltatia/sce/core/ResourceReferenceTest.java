/*
 * Checks the equality that sets and maps of collected resource references rely on.
 */
package com.jaltatia.sce.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * References collected for copy and paste are kept in sets and maps.
 */
class ResourceReferenceTest {

    @Test
    void referencesAreEqualByNameAndTypeAndALanguageReferenceOnlyEqualsItsKind() {
        Set<ResourceReference> refs = new HashSet<ResourceReference>();
        refs.add(new ResourceReference("welcome", "com.jaltatia.sce.prompts"));
        refs.add(new ResourceReference("welcome", "com.jaltatia.sce.prompts"));
        refs.add(new ResourceReference("welcome", "com.jaltatia.sce.grammars"));
        refs.add(new LanguageResourceReference("welcome", "English", "com.jaltatia.sce.prompts"));
        refs.add(new LanguageResourceReference("welcome", "English", "com.jaltatia.sce.prompts"));
        // Five adds leave three entries: the two identical prompt references collapse, and the
        // grammar reference differs by type. The two identical language references also collapse,
        // into one entry distinct from the plain prompt reference.
        assertEquals(3, refs.size());

        // Both directions are checked, since equals must give the same answer whichever kind it is
        // called on.
        assertFalse(new ResourceReference("welcome", "com.jaltatia.sce.prompts")
                .equals(new LanguageResourceReference("welcome", "English", "com.jaltatia.sce.prompts")));
        assertFalse(new LanguageResourceReference("welcome", "English", "com.jaltatia.sce.prompts")
                .equals(new ResourceReference("welcome", "com.jaltatia.sce.prompts")));
    }
}
