package com.jaltatia.sce.runtime;

/**
 * A form whose fields may be filled in any order from one utterance.
 */
public class MixedInitiativeForm extends Form
{
}
