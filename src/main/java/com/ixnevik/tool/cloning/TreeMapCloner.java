/*
 * Deep-copies a TreeMap for the cloning library: the copy keeps the source's comparator, so its
 * ordering matches, and each key and value is deep-cloned through the shared clones map.
 */
package com.ixnevik.tool.cloning;

import com.rits.cloning.IDeepCloner;
import com.rits.cloning.IFastCloner;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TreeMapCloner
  implements IFastCloner
{
  @Override
  public Object clone(Object object, IDeepCloner cloner, Map<Object, Object> clones)
  {
    TreeMap source = (TreeMap)object;
    TreeMap copy = new TreeMap(source.comparator());
    for (Map.Entry entry : (Set<Map.Entry>)source.entrySet())
    {
      copy.put(cloner.deepClone(entry.getKey(), clones), cloner.deepClone(entry.getValue(), clones));
    }
    return copy;
  }
}
