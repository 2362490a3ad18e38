package com.ixnevik.tool.cloning;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TreeMapCloner
  implements IFastCloner
{
  @Override
  public Object clone(Object paramObject, IDeepCloner paramIDeepCloner, Map<Object, Object> paramMap)
  {
    TreeMap localTreeMap1 = (TreeMap)paramObject;
    // The copy reuses the source comparator (null means natural order), so cloned keys must still
    // sort the same way.
    TreeMap localTreeMap2 = new TreeMap(localTreeMap1.comparator());
    for (Map.Entry localEntry : (Set<Map.Entry>)localTreeMap1.entrySet())
    {
      localTreeMap2.put(paramIDeepCloner.deepClone(localEntry.getKey(), paramMap), paramIDeepCloner.deepClone(localEntry.getValue(), paramMap));
    }
    return localTreeMap2;
  }
}
