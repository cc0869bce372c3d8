package com.jaltatia.ade.common.core.resources;

/**
 * A resource tied to one language, which providers use to filter by language.
 */
public interface IJaltatiaLanguageResource extends IJaltatiaResource {
    /**
     * Get resource language
     * @return
     */
    String getLanguage();
}
