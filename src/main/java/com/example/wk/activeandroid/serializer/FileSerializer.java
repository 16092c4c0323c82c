/*
 * Converts File values to and from String under the TypeSerializer contract: serialize returns the
 * File's toString() path, deserialize builds a File from that path, and null passes through as
 * null both ways.
 */
package com.example.wk.activeandroid.serializer;

import java.io.File;

/**
 * 具体负责{@link File}类型的序列化和逆序列化，它实际上是将{@link File}对象转换为对应的字符串，
 * 相关的操作在{@link TypeSerializer}中做了具体规定
 */
public final class FileSerializer extends TypeSerializer {


    /**
     * 逆序列化的类型
     */

    @Override
    public Class<?> getDeserializedType() {
        return File.class;
    }

    /**
     * 序列化的类型
     */

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    /**
     * 序列化操作
     */

    @Override
    public String serialize(Object data) {
        return data == null ? null : ((File) data).toString();
    }

    /**
     * 逆序列化，将字符串转换为{@link File}对象
     */

    @Override
    public File deserialize(Object data) {
        return data == null ? null : new File((String) data);
    }

}
