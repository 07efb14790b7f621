/*
 * Extends the inherited StringUtil helpers with one password-hashing method built on Shiro's
 * Sha256Hash.
 */
package io.maple.framework.core.utils;

import org.apache.shiro.crypto.hash.Sha256Hash;

/**
 * 字符串工具类
 *
 */
public class StringUtils extends StringUtil {

	/**
	 * 字符串单向加密(用于用户密码):SHA-256,不加盐,迭代1次,结果为小写十六进制字符串。
	 * Shiro的HashedCredentialsMatcher(hashAlgorithmName=SHA-256, hashIterations=1, storedCredentialsHexEncoded=true)
	 * 可由输入的明文密码得到相同的结果。
	 */
	public static String encryptString(String str) {
		// SHA-256 yields 32 bytes, so toHex always returns 64 hex characters whatever the input
		// length.
		return new Sha256Hash(str).toHex();
	}
}
