package com.jaltatia.ade.common.utils;

import java.util.Comparator;

/**
 * A string comparator to use when sorting collection with Collections.sort
 * or a TreeSet.
 *
 */
public class StringComparator implements Comparator<String>
{
  private boolean ignoreCase;


  public StringComparator()
  {
    this(false);
  }


  public StringComparator(boolean ignoreCase)
  {
    this.ignoreCase = ignoreCase;
  }


  /**
   * Null arguments throw NullPointerException. With ignoreCase, "a" and "A" compare as 0, so a
   * TreeSet keeps only one of them.
   */
  public int compare(String str1, String str2)
  {
    if (ignoreCase)
    {
      return str1.compareToIgnoreCase(str2);
    }
    else
    {
      return str1.compareTo(str2);
    }
  }


}
