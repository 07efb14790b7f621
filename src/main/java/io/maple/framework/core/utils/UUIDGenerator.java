/*
 * Exposes Utils.newGuid as an instance method returning Serializable, giving a fresh random
 * 32-character key on each call.
 */
package io.maple.framework.core.utils;

import java.io.Serializable;

/**
 * UUID主键生成器,生成32位不含"-"的十六进制字符串
 *
 */
public class UUIDGenerator {

	public Serializable generate() {
		return Utils.newGuid();
	}
}
