package com.ixnevik.tool.cloning;

public interface IInstantiationStrategy {
    <T> T newInstance(Class<T> type);
}
