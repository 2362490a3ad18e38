package com.ixnevik.tool.cloning;

import java.util.Collection;

public class ObjectCloner
{
  private final InstanceRegistry cloner;

  public ObjectCloner(InstanceRegistry paramInstanceRegistry)
  {
    this.cloner = paramInstanceRegistry;
  }

  /**
   * A null source gives null; otherwise a new paramClass instance receives the source's
   * properties.
   */
  public <T, E extends T> E cloneObject(Class<E> paramClass, T paramT)
  {
    Object localObject = null;
    if (paramT != null)
    {
      // Collections are refused here; cloneCollection clones them element by element.
      if ((paramT instanceof Collection)) {
        throw new IllegalArgumentException("for collections please use viewCollectionAs() method. Invalid object " + paramT);
      }
      localObject = this.cloner.createInstance(paramClass);
      this.cloner.copyProperties(paramT, localObject);
    }
    return (E) localObject;
  }

  public <I, NI extends I, T extends Collection<I>, E extends Collection<NI>> E cloneCollection(E paramE, Class<NI> paramClass, T paramT)
  {
    // A null source returns null rather than the passed target; otherwise clones are added to
    // paramE itself.
    if (paramT == null)
    {
      paramE = null;
    }
    else
    {
      for (Object localObject : paramT)
      {
        paramE.add(cloneObject(paramClass, localObject));
      }
    }
    return paramE;
  }
}
