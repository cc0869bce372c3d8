package com.jaltatia.sce.callflow;

import java.util.Set;

/**
 * An ImplicitVariableProvider that uses and provides slots and nonslots. Slots can come from
 * grammars and could be passed to the call.flowVP.
 * 
 */
public interface ISlotFieldProvider {
        /**
         * Retrieves this variables name
         * 
         * @return the provider variable name
         */
        public String getVariableName();

        /**
         * returns all ImplicitGrammars that this provides slots for
         * 
         * @return
         */
        public Set<String> getGrammarReferences();

        /**
         * Returns potencial implicit slot field names. On Menu these could be item values or the shadowVariable
         * recording the last option etc.
         * 
         * @return an empty set when no or no available slots were provided
         */
        public Set<String> getSlotNames();

        /**
         * Returns potential implicit field names that do not come from grammars
         * 
         * @return a set of non grammar provided field names an empty set when no or none are available
         */
        public Set<String> getNonSlotNames();

    }
