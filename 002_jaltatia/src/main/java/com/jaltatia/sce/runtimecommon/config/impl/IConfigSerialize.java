/*
 * Contract for config sections that write themselves into, and read themselves from, a DOM
 * document.
 */
package com.jaltatia.sce.runtimecommon.config.impl;

import org.w3c.dom.Document;

public interface IConfigSerialize
{
    void toXML(Document doc);
    void fromXML(Document doc);
}
