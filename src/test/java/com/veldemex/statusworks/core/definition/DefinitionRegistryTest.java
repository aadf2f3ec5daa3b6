package com.veldemex.statusworks.core.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.api.definition.StatusDefinition;

import java.util.List;

import org.junit.Test;

public class DefinitionRegistryTest {

    @Test
    public void freezeKeepsTheValidStatusAndReportsTheInvalidOne() {
        DefinitionRegistry registry = new DefinitionRegistry();
        assertTrue(registry.registerStatus(StatusDefinition.builder("test:good").limit(3).build(), "test").isAccepted());
        assertTrue(registry.registerStatus(StatusDefinition.builder("test:bad").limit(0).build(), "test").isAccepted());

        List<DefinitionRegistry.Error> errors = registry.freeze();

        assertEquals(1, registry.statuses().size());
        assertEquals("test:good", registry.statuses().iterator().next().definition().id());
        assertEquals(1, errors.size());
        assertEquals("test:bad", errors.get(0).id);
        assertTrue(errors.get(0).toString(), errors.get(0).toString().contains("(source test)"));
        assertTrue(registry.invalid().containsKey("test:bad"));
    }
}
