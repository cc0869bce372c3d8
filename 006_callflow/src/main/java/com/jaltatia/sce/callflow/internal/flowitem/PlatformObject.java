package com.jaltatia.sce.callflow.internal.flowitem;

import com.jaltatia.sce.callflow.IFlowItem;
import com.jaltatia.sce.callflow.IImplicitVariable;
import com.jaltatia.sce.core.PasteOperation;
import com.jaltatia.sce.core.ResourceReference;
import com.jaltatia.sce.core.SCE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the flow node that handles a platform specific tag...
 * For now the platform based tag is the <object> tag.
 *  
 * @see OutputParameter for a better explanation of the class. This corresponds to the same type of object but in the Output section.
 */
public class PlatformObject extends FlowItem implements IImplicitVariable
{  
  /*
   * The only items accepted are the items that represent the appropriate parameters of the object.
   */
  @SuppressWarnings("unchecked")
  private static final Class[] SUPPORTED_CHILD =  
    new Class[] { Prompt.class, PlatformObjectInParam.class, PlatformObjectOutParam.class };

  /*
   * Property that defines the object classId flag
   */
  public static final String PROP_CLASSID = "ObjectClassId";
  
  /*
   * Property that identifies the application-specific data for the object
   */
  public static final String PROP_DATA ="ObjectData";

  /*
   * Property that identifies the content type for the application-specific object data
   */
  public static final String PROP_TYPE ="ObjectType";

  /*
   * Identifies the binary (jar or dll for example) that contains the resources needed for the execution of the platform tag.
   */
  public static final String PROP_ARCHIVE ="ObjectArchive";

  /*
   * Identifies the content type of the objectData
   */
  public static final String PROP_CODETYPE ="ObjectCodetype";

  /*
   * specifies the base path for all the binaries referenced by the Object tag.
   */
  public static final String PROP_CODEBASE ="ObjectCodebase";

    
  @Override
  protected Class[] getSupportedChildTypes() 
  {
    return SUPPORTED_CHILD;
  }
  
  @Override
  public void updatePostPasteReferences(PasteOperation pasteOperation)
  {
    // The Name is the implicit variable's identity, so it is the property rewritten after a paste.
    updatePostPasteVariableReference(pasteOperation, "Name");
  }
  
  /**
   * Returns the implicit variable reference; i.e. resource representing this object.
   */
  public ResourceReference getImplicitVariableReference()
  {
    return getVariableReference("Name");
  }

  /**
   * see interface {@link IImplicitVariable}
   */
  public String getVariableType()
  {
    return "com.jaltatia.sce.callflow.ui.extensionOutput";
  }

  /**
   * see interface {@link IImplicitVariable}
   */
  public String[] getFields()
  {
    // Fields come only from PlatformObjectOutParam children, in child order; Prompt and input
    // parameters are skipped.
    List<String> fieldNames = new ArrayList<String>();
    
    Iterator<IFlowItem> it = childIterator();
    while(it.hasNext())
    {
      IFlowItem child = it.next();
      if (child instanceof PlatformObjectOutParam)
        fieldNames.add( child.getProperty("Name") );
    }
    // No output params gives null rather than an empty array, the same convention as
    // OutputParameter.getFields.
    return fieldNames.isEmpty() ? null : fieldNames.toArray(SCE.EMPTY_STRING_ARRAY);
  }

  /**
   * see interface {@link IImplicitVariable}
   */
  public String getVariableName()
  {
    return getName();
  }

}
