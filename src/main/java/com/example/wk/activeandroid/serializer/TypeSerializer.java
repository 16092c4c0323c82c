/*
 * Base contract that pairs a field type with the storage type it is converted to and from.
 */
package com.example.wk.activeandroid.serializer;

/**
 * 序列化操作接口
 */
public abstract class TypeSerializer {

    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();


    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);

}
