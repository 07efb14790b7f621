/*
 * Handles time-based one-time codes for authenticator apps. A secret is created, then shared
 * through an otpauth URI that the app scans as a QR code, and later codes are checked against it.
 * The same Base32 secret string must be passed to both getQRCodeStr and verify.
 */
package io.maple.framework.core.utils;

import cn.hutool.core.codec.Base32;
import cn.hutool.core.util.URLUtil;
import cn.hutool.crypto.digest.otp.HOTP;
import cn.hutool.crypto.digest.otp.TOTP;

import java.time.Instant;

/**
 * 基于时间的动态口令工具类（与身份验证器App一致：Base32密钥，30秒步长，6位数字）
 *
 */
public class TOTPUtils {

	/**
	 * 生成Base32编码的密钥
	 */
	public static String generateSecretKey() {
		// Hutool returns the random key already Base32-encoded, which is the form the otpauth URI
		// carries and verify decodes.
		return HOTP.generateSecretKey(20);
	}

	/**
	 * 生成身份验证器App扫码用的 otpauth 地址
	 */
	public static String getQRCodeStr(String issuer, String account, String secret) {
		// Issuer and account are percent-encoded separately, so the ':' joining them stays the
		// label separator even if either part contains one.
		String label = URLUtil.encodeAll(issuer) + ":" + URLUtil.encodeAll(account);
		return "otpauth://totp/" + label + "?secret=" + secret + "&issuer=" + URLUtil.encodeAll(issuer);
	}

	/**
	 * 校验6位动态口令，允许前后各一个时间步长的偏差
	 */
	public static boolean verify(String secret, String code) {
		// A blank secret or a code with non-digits fails here, so the parseInt below only sees
		// digit strings.
		if (StringUtil.isBlank(secret) || !StringUtil.isNumeric(code)) {
			return false;
		}
		// parseInt drops leading zeros, so a typed '012345' is compared as the number 12345,
		// matching the integer code the TOTP generator produces.
		return new TOTP(Base32.decode(secret)).validate(Instant.now(), 1, Integer.parseInt(code));
	}
}
