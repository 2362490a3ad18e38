/*
 * Supplies the cloning library's instantiation hook with one shared Objenesis instance, so new
 * objects of a requested type are created without running their constructors.
 */
package com.ixnevik.tool.cloning;

import com.rits.cloning.IInstantiationStrategy;

import org.objenesis.Objenesis;

public class ObjenesisInstantiator
  implements IInstantiationStrategy
{
  private static ObjenesisInstantiator INSTANCE = new ObjenesisInstantiator();
  private final Objenesis objenesis = new org.objenesis.ObjenesisStd();

  public static ObjenesisInstantiator getInstance()
  {
    return INSTANCE;
  }

  @Override
  public <T> T newInstance(Class<T> type)
  {
    return this.objenesis.newInstance(type);
  }
}
