package com.jaltatia.sce.core.internal;

import com.jaltatia.ade.common.core.resources.impl.ResourceGeneratorBuilder;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * Resource generator builder for projects with the speech nature.
 *
 */
public class ResourceBuilder extends ResourceGeneratorBuilder {
  
  /** Default VoicePortal Resource Extensions to skip */
  final static String[] EXTENSIONS_TO_SKIP = {"java", "class", "jar", "grxml"};
  
  /**
   * Returns the list of ignored folders in the project.
   * 
   * @param p project this builder is running on
   * @return array of folders to ignore when this builder runs
   */
  static IFolder[] getSkipFolders(IProject p) {
    // A new array of handles is built on every call. The folders need not exist.
    return new IFolder[]{
        p.getFolder("WEB-INF"),
        p.getFolder("icons"),
        //TODO idea for fixing these--provide a method to add folders to the skip folders list...
        p.getFolder(".settings"),
        p.getFolder("data/temp"),
        p.getFolder("data/log"),
      };
  }

  /* (non-Javadoc)
   * @see com.jaltatia.ade.common.core.resources.impl.ResourceGeneratorBuilder#getNature()
   */
  @Override
  protected String getNature() {
    // This builder only applies to projects carrying this nature id.
    return "com.jaltatia.sce.core.speechnature";
  }

  /* (non-Javadoc)
   * @see com.jaltatia.ade.common.core.resources.impl.ResourceGeneratorBuilder#getExtensionsToSkip()
   */
  @Override
  protected String[] getExtensionsToSkip() {
    // The shared static array is returned directly, so a caller that changes it changes it for
    // every builder.
    return ResourceBuilder.EXTENSIONS_TO_SKIP;
  }

  /* (non-Javadoc)
   * @see com.jaltatia.ade.common.core.resources.impl.ResourceGeneratorBuilder#getFoldersToSkip()
   */
  @Override
  protected IFolder[] getFoldersToSkip() {
    return getSkipFolders(this.getProject());
  }
}
