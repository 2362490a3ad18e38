package com.ixnevik.tool.cloning;

import com.rits.cloning.Cloner;

import java.util.Collection;

public class ObjectCloner
{
  private final Cloner cloner;

  public ObjectCloner(Cloner cloner)
  {
    this.cloner = cloner;
  }

  /**
   * A null source gives null; otherwise a new type instance receives the source's
   * properties.
   */
  public <T, E extends T> E cloneObject(Class<E> type, T source)
  {
    Object target = null;
    if (source != null)
    {
      // Collections are refused here; cloneCollection clones them element by element.
      if ((source instanceof Collection)) {
        throw new IllegalArgumentException("for collections please use viewCollectionAs() method. Invalid object " + source);
      }
      target = this.cloner.fastCloneOrNewInstance(type);
      this.cloner.copyPropertiesOfInheritedClass(source, target);
    }
    return (E) target;
  }

  public <I, NI extends I, T extends Collection<I>, E extends Collection<NI>> E cloneCollection(E targets, Class<NI> type, T source)
  {
    // A null source returns null rather than the passed targets; otherwise clones are added to
    // targets itself.
    if (source == null)
    {
      targets = null;
    }
    else
    {
      for (Object element : source)
      {
        targets.add(cloneObject(type, element));
      }
    }
    return targets;
  }
}
