package com.jaltatia.sce.runtime.html.genmodel;

import com.jaltatia.sce.runtime.TextsetText;
import com.jaltatia.sce.runtimecommon.SCESession;

/**
 * Model of one web form: its elements, properties and localized labels.
 */
public interface IForm
{
    public void addElement(IElement element);

    public IElement[] getElements();

    public void setProperty(String name, Object value);

    public Object getProperty(String name);

    public String getL18nLabel(String name, SCESession session, String defaultLabel);

    public TextsetText getLabelText(SCESession mySession, String tsetName);
}
