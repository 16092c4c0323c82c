/*
 * Converts UUID values to and from their text form under the TypeSerializer contract, so a UUID
 * field can be stored as a String; null maps to null in both directions.
 */
package com.example.wk.activeandroid.serializer;

import java.util.UUID;

/**
 * 具体负责{@link UUID}类型的序列化和逆序列化，它实际上是将{@link UUID}对象转换为对应的字符串，
 * 相关的操作在{@link TypeSerializer}中做了具体规定
 */
public final class UUIDSerializer extends TypeSerializer {

    /**
     * 逆序列化的类型
     */

    @Override
    public Class<?> getDeserializedType() {
        return UUID.class;
    }

    /**
     * 序列化的类型
     */

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    /**
     * 序列化操作，将{@link UUID}对象转换为字符串
     */

    @Override
    public String serialize(Object data) {
        return data == null ? null : ((UUID) data).toString();
    }

    /**
     * 逆序列化，将字符串转换为{@link UUID}对象
     */

    @Override
    public UUID deserialize(Object data) {
        // UUID.fromString throws IllegalArgumentException when the text is not in the standard
        // hyphenated UUID form.
        return data == null ? null : UUID.fromString((String) data);
    }
}
