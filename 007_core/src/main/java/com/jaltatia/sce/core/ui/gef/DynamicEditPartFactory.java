package com.jaltatia.sce.core.ui.gef;

import com.jaltatia.ade.common.core.Log;
import com.jaltatia.sce.core.SCE;
import com.jaltatia.sce.core.ui.AbstractScePlugin;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/*
 * An implementation of EditPartFactory that looks at the model (i.e. a Part)
 * supplied during createEditPart and generates the appropriate edit part.
 * The edit part must reside in the package of the class supplied to the
 * constructor and must be named after the model class followed by the
 * optional prefix and "EditPart".
 * For example: a model named "Foo" must have an edit part named "FooEditPart"
 * located in that package. By default the factory will supply the instance 
 * with the model as the only argument but can be updated to create the EditPart
 * with no arguments via the createEditPart with the parameter set to false. 
 */

public class DynamicEditPartFactory implements EditPartFactory {
    private String editPartPackage;
    private String epClassPrefix;
    private AbstractScePlugin plugin;

    public DynamicEditPartFactory(Class epClass, AbstractScePlugin plugin) {
        this(epClass, SCE.EMPTY_STRING, plugin);
    }


    public DynamicEditPartFactory(Class epClass, String prefix,
                                  AbstractScePlugin plugin) {
        Package pkg = epClass.getPackage();
        editPartPackage = pkg.getName();
        epClassPrefix = prefix;
        this.plugin = plugin;
    }

    /*
      * (non-Javadoc)
      *
      * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart,
      *      java.lang.Object)
      */
    public EditPart createEditPart(EditPart context, Object model) {
        return createEditPart(context, model, true);
    }


    /**
     * Creates the edit part for the given model, passing the model to the
     * edit part's constructor only if <code>supplyModel</code> is true.
     */
    public EditPart createEditPart(EditPart context, Object model,
                                   boolean supplyModel) {
        EditPart editPart = null;
        String className = model.getClass().getName();
        // The substring keeps the leading dot, so "a.b.Foo" gives ".Foo" and the package plus
        // ".Foo" forms a qualified name. A class in the default package has no dot, lastIndexOf
        // returns -1, and substring throws.
        className = className.substring(className.lastIndexOf('.'));
        // A null package name gives a name that starts with the dot.
        String epClassName = (editPartPackage != null) ? editPartPackage : "";
        // Example: package "x.parts", model "a.b.Foo", prefix "Tree" gives
        // "x.parts.FooTreeEditPart".
        epClassName += className + epClassPrefix + "EditPart";
        try {
            if (supplyModel) {
                // The edit part must then have a constructor taking one Object parameter, not one
                // typed to the model class.
                editPart = (EditPart) plugin.newInstance(epClassName,
                        new Class[]{Object.class}, new Object[]{model});
            } else {
                editPart = (EditPart) plugin.newInstance(epClassName,
                        null, null);
            }
        } catch (Exception e) {
            // Any failure to find or construct the class is only logged, so callers receive null
            // rather than an exception.
            String errMsg = "Unable to create edit part for type: "
                    + model.getClass().getName();
            String title = "Error";
            Log.logException(e, title, errMsg, plugin.getBundle()
                    .getSymbolicName());
        }
        return editPart;
    }
}
