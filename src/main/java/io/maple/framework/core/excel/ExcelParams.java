package io.maple.framework.core.excel;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;

/**
 * Excel 导出参数
 *
 */
@Data
public class ExcelParams {

	private String title;//标题，也是下载文件名

	private String introduction;//说明

	private List dataRows;//数据行

	private int[] colWidths;//列宽

	private String xmlFilePath;//列定义XML文件路径

	private ExcelProps excelProps;//列定义

	private Object footer;//表尾（Map 一行或 List 多行）

	private HttpServletResponse response;//输出响应
}
