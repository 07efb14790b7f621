package io.maple.framework.constants;

import java.util.Set;
import java.util.regex.Pattern;

import com.google.common.collect.ImmutableSet;

/**
 * 应用全局常量
 *
 */
public abstract class ApplicationConstants {

	/**
	 * 应用配置文件相对于webapp目录的路径
	 */
	public static final String APP_CONFIG_FILE_RELATIVE_PATH = "/WEB-INF/config/app/app-config.properties";

	/**
	 * 成功/开启标识
	 */
	public static final String STRING_SUCCESS = "true";

	/**
	 * 失败/关闭标识
	 */
	public static final String STRING_FAIL = "false";

	/**
	 * 默认允许上传的文件类型(小写后缀,不带点)
	 */
	public static final Set<String> DEFAULT_ALLOW_UPLOAD_FILE_TYPES = ImmutableSet.of("rm", "rmvb", "mpeg", "mp3",
			"mp4", "mp5", "avi", "flv", "wav", "wmv", "wma", "tif", "tiff", "gif", "jpg", "jpeg", "png", "bmp", "doc",
			"docx", "rtf", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "zip", "txt");

	/**
	 * 图片文件后缀(带点)
	 */
	public static final Set<String> IMAGE_SUFFIX_SETS = ImmutableSet.of(".gif", ".jpg", ".jpeg", ".png", ".bmp",
			".tif", ".tiff");

	/**
	 * sse 长链接默认的重新链接时间(毫秒)
	 */
	public static final long SSE_RECONNECT_TIME = 3000L;

	/**
	 * 用户密码规则:8~16位,须同时包含字母、数字和特殊字符
	 */
	public static final Pattern USER_PASSWORD_REGEX = Pattern
			.compile("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[^A-Za-z\\d\\s])\\S{8,16}$");

}
