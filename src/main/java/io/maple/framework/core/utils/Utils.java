/*
 * Collects stateless static helpers used across the framework: date formatting and parsing, cron
 * checking, XML output, regex replacement through a callback, client address lookup, quiet stream
 * closing and comma-separated id lists. Each method works only on its arguments and the two
 * pattern constants, with no other shared state.
 */
package io.maple.framework.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.quartz.CronExpression;

import com.google.common.collect.Lists;

/**
 * 通用工具类
 *
 */
public class Utils {

	/**
	 * Shared by formatDate and parseDate, so any string produced by formatDate parses back with
	 * parseDate.
	 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 生成32位不含"-"的UUID
	 */
	public static String newGuid() {
		// randomUUID gives 36 characters including four hyphens; removing them leaves 32 hex
		// digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 当前时间
	 */
	public static Date now() {
		return new Date();
	}

	/**
	 * 当前时间字符串,格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNow() {
		return formatDate(now());
	}

	/**
	 * 格式化日期,格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDate(Date date) {
		return DateFormatUtils.format(date, DATE_TIME_PATTERN);
	}

	/**
	 * 解析日期时间字符串(yyyy-MM-dd HH:mm:ss,也接受 yyyy-MM-dd),为空或格式不正确时返回null
	 */
	public static Date parseDate(String str) {
		// Patterns are tried in order, so text with a time part matches the first one, while a
		// bare date falls through to the second and yields midnight of that day.
		return parse(str, DATE_TIME_PATTERN, DATE_PATTERN);
	}

	/**
	 * 解析日期字符串(yyyy-MM-dd),为空或格式不正确时返回null
	 */
	public static Date parseDateOnly(String str) {
		return parse(str, DATE_PATTERN);
	}

	/**
	 * Shared parser: blank input and text matching none of the patterns both give null, so callers
	 * need only a null check.
	 */
	private static Date parse(String str, String... patterns) {
		if (StringUtil.isBlank(str)) {
			return null;
		}
		try {
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year; trim lets surrounding spaces pass.
			return DateUtils.parseDateStrictly(str.trim(), patterns);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 是否为合法的cron表达式
	 */
	public static boolean isValidCronExpression(String expression) {
		// Delegates to Quartz, so the accepted syntax is Quartz's cron format, which begins with a
		// seconds field.
		return CronExpression.isValidExpression(expression);
	}

	/**
	 * 将dom4j文档以UTF-8格式写入文件
	 */
	public static void serializeXmlDocument(Document document, File file) throws IOException {
		// Pretty-print adds indentation and line breaks; setting the encoding makes the XML
		// declaration and the written bytes both UTF-8.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		OutputStream out = new FileOutputStream(file);
		try {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			// Flush pushes the writer's buffered content into the stream before the finally block
			// closes it.
			writer.flush();
		} finally {
			// Closing in finally releases the file handle even if writing throws; any error from
			// close itself is swallowed.
			close(out);
		}
	}

	/**
	 * 用正则匹配文本,每个匹配项替换为回调的返回值
	 * 
	 * @param text 文本
	 * @param regex 正则表达式
	 * @param callBack 替换回调
	 * @return 替换后的文本
	 */
	public static String replaceAll(String text, String regex, AbstractReplaceCallBack callBack) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (matcher.find()) {
			// The callback gets the matched text, a zero-based match counter and the matcher for
			// group access; for text 'a1b2' and regex '\d' it is called with ('1', 0) and then
			// ('2', 1).
			String replacement = callBack.replace(matcher.group(), index++, matcher);
			// quoteReplacement makes '$' and '\' in the callback result literal, so they are not
			// read as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Appends the text after the last match; when nothing matches, the whole text comes back
		// unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 获取客户端IP,经过代理时取X-Forwarded-For中的第一个地址
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		// The header can hold a chain such as 'client, proxy1, proxy2', and the first entry is
		// taken; the value 'unknown' counts as no header.
		String ip = request.getHeader("X-Forwarded-For");
		if (StringUtil.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		// Without a usable header, the address of the directly connected peer is returned.
		return request.getRemoteAddr();
	}

	/**
	 * 关闭输入流,忽略异常
	 */
	public static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 关闭输出流,忽略异常
	 */
	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 关闭输入流和http客户端,忽略异常
	 */
	public static void close(InputStream is, CloseableHttpClient httpClient) {
		// The stream is closed first, and a failure there does not stop the client from being
		// closed.
		close(is);
		if (httpClient != null) {
			try {
				httpClient.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 逗号分隔的id字符串转为Long列表,空字符串返回空列表
	 */
	public static List<Long> asIdList(String ids) {
		List<Long> result = Lists.newArrayList();
		// Each entry goes through Long.valueOf, so '1, 2,,3' yields [1, 2, 3], while a non-numeric
		// entry such as 'a' throws NumberFormatException.
		for (String id : asIdListStr(ids)) {
			result.add(Long.valueOf(id));
		}
		return result;
	}

	/**
	 * 逗号分隔的id字符串转为字符串列表,空字符串返回空列表
	 */
	public static List<String> asIdListStr(String ids) {
		List<String> result = Lists.newArrayList();
		if (StringUtil.isBlank(ids)) {
			return result;
		}
		// Empty pieces from doubled or trailing commas are skipped and the rest are trimmed, so '
		// a ,,b,' gives [a, b].
		for (String id : ids.split(",")) {
			if (StringUtil.isNotBlank(id)) {
				result.add(id.trim());
			}
		}
		return result;
	}

	/**
	 * 对象转为字符串,null转为空字符串
	 */
	public static String toSafeString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 根据类的全名生成固定的serialVersionUID
	 */
	public static long generateSerialVersionUID(String className) {
		// nameUUIDFromBytes builds an MD5-based type 3 UUID, so the same class name always maps to
		// the same value; its high 64 bits become the id.
		return UUID.nameUUIDFromBytes(className.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
	}
}
