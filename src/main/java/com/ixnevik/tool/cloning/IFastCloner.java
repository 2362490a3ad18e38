package com.ixnevik.tool.cloning;

import java.util.Map;

public interface IFastCloner {
    Object clone(Object object, IDeepCloner cloner, Map<Object, Object> clones);
}
