package com.ixnevik.tool.cloning;

import java.util.Map;

public interface IDeepCloner {
    <T> T deepClone(T object, Map<Object, Object> clones);
}
