package com.jaltatia.sce.core;

/**
 * Defines the format of the SMS/VIDEO feature key.
 */
public interface IFeatureKey
{

  /** Optional additional data for the feature */
  public static final String DATA = "ddfeaturekey";
  /** The key's hash value */
  public static final String HASH = "hash";
  /** If present, the key is for video codegen */
  public static final String VIDEOKEY = "videokey";
  /** If present, the key is for sms codegen */
  public static final String SMSKEY = "smskey";
  /** The value of the feature key */
  public static final String VALUE = "value";

}
