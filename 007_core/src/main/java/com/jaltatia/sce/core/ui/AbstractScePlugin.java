/*
 * Abstract Eclipse UI plugin base whose subclasses must supply class lookup and instantiation.
 */
package com.jaltatia.sce.core.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractScePlugin extends AbstractUIPlugin implements DelegatingPluginClassLoader {

}
