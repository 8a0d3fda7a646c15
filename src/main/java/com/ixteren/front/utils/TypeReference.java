/*
 * Captures a generic type argument at runtime through an anonymous subclass's generic superclass.
 */
package com.ixteren.front.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型，用法：new TypeReference&lt;List&lt;Address&gt;&gt;() {}
 */
public abstract class TypeReference<T> {
	private final Type type;

	protected TypeReference() {
		// A raw subclass gives a plain Class here, so the cast throws.
		type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Type getType() {
		return type;
	}
}
