/*
 * Writes a string as plain text in the given charset, turning an IOException into an
 * ApplicationException.
 */
package io.maple.framework.core.utils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import io.maple.framework.core.exception.ApplicationException;

/**
 * 响应工具类
 *
 */
public class ResponseUtil {

	/**
	 * 以指定编码向客户端输出文本
	 * 
	 * @param response 响应
	 * @param content 内容
	 * @param encoding 字符编码
	 */
	public static void writeString(HttpServletResponse response, String content, String encoding) {
		// The encoding is set before getWriter, because the writer's charset is fixed once the
		// writer is obtained.
		response.setCharacterEncoding(encoding);
		response.setContentType("text/plain;charset=" + encoding);
		try {
			PrintWriter writer = response.getWriter();
			writer.write(content);
			// Flushing commits the response; the writer is left open for the container.
			writer.flush();
		} catch (IOException e) {
			throw new ApplicationException("输出响应内容失败", e);
		}
	}
}
