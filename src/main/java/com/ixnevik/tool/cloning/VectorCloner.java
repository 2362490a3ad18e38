/*
 * Deep-copies a Vector for the cloning library, presizing the copy to the source's size and adding
 * each element's deep clone in the original order.
 */
package com.ixnevik.tool.cloning;

import com.rits.cloning.IDeepCloner;
import com.rits.cloning.IFastCloner;

import java.util.Map;
import java.util.Vector;

public class VectorCloner
  implements IFastCloner
{
  @Override
  public Object clone(Object object, IDeepCloner cloner, Map<Object, Object> clones)
  {
    Vector source = (Vector)object;
    Vector copy = new Vector(source.size());
    for (Object element : source)
    {
      copy.add(cloner.deepClone(element, clones));
    }
    return copy;
  }
}
