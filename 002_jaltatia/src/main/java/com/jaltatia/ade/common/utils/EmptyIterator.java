package com.jaltatia.ade.common.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over no elements.
 */
public final class EmptyIterator implements Iterator<Object>
{
  /** The shared instance (raw use). */
  public static final Iterator EMPTY_ITERATOR = new EmptyIterator();

  /**
   * Private, so EMPTY_ITERATOR is the only instance.
   */
  private EmptyIterator()
  {
  }

  /**
   * @return the shared empty iterator, typed for the caller.
   */
  @SuppressWarnings("unchecked")
  public static <T> Iterator<T> emptyIterator()
  {
    // The unchecked cast cannot fail at a caller, because next never returns an element.
    return (Iterator<T>) EMPTY_ITERATOR;
  }

  public boolean hasNext()
  {
    return false;
  }

  public Object next()
  {
    throw new NoSuchElementException();
  }

  public void remove()
  {
    // next never succeeded, so there is nothing to remove.
    throw new IllegalStateException();
  }
}
