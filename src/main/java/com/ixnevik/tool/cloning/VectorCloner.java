package com.ixnevik.tool.cloning;

import java.util.Map;
import java.util.Vector;

public class VectorCloner
  implements IFastCloner
{
  @Override
  public Object clone(Object paramObject, IDeepCloner paramIDeepCloner, Map<Object, Object> paramMap)
  {
    Vector localSourceVector = (Vector)paramObject;
    // Sized to the source count so adding clones in order needs no regrowth; every element shares
    // one clone map.
    Vector localVector = new Vector(localSourceVector.size());
    for (Object localObject : localSourceVector)
    {
      localVector.add(paramIDeepCloner.deepClone(localObject, paramMap));
    }
    return localVector;
  }
}
