package com.jaltatia.sce.core;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * The definition of a SCE Localization bundle.
 * 
 */
public interface ILocalizationBundle
{
  /**
   * Get the Bundle's ID
   * 
   * @return the Bundle's ID
   */
  String getBundleId();

  /**
   * Get the bundle's version
   * 
   * @return the bundle's version
   */
  String getVersion();

  /**
   * Get the file name the bundle is stored under in the user's local repository
   * 
   * @return The file name of the bundle
   */
  String toFileName();

  /**
   * Get the URL for the bundle jar.
   * this can be either a remote URL or a local file path depending on what repositories were available to MVN
   * when the bundle was initially setup.
   * 
   * @return The bundle URL
   * @throws IOException if the bundle is not available on the file system
   */
  URL getBundleURL() throws IOException;

  /**
   * Get the URL for the bundle's logic jar.
   * this can be either a remote URL or a local file path depending on what repositories were available to MVN
   * when the bundle was initially setup.
   * 
   * @return the bundle's logic jar URL
   * @throws IOException if the bundle is not available on the file system
   */
  URL getBundleLogicJar() throws IOException;

  /**
   * Get the URL for the bundle's prompts properties.
   * this can be either a remote URL or a local file path depending on what repositories were available to MVN
   * when the bundle was initially setup.
   * 
   * @return the bundle's prompts properties URL, or null if one was not supplied
   * @throws IOException if the bundle is not available on the file system
   */
  URL getBundlePromptProperties() throws IOException;

  /**
   * Get a list of the phrase set file names including paths within the bundle
   * 
   * @return list of phrase file set names
   * @throws IOException if the bundle is not available on the file system
   */
  List<String> getPhrasesetFileNames() throws IOException;

  /**
   * Get a list of the audio file names including paths within the bundle
   * 
   * @return list of audio file names
   * @throws IOException if the bundle is not available on the file system
   */
  List<String> getAudioFileNames() throws IOException;

}
