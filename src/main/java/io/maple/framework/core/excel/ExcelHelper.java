/*
 * Streams a list of row data to an HTTP response as an .xls download. Each export method checks
 * its inputs, sets up an ExcelExporter with the optional introduction and column widths, calls
 * initialize (with merge settings in some overloads), appends any footer rows, sets the title,
 * then writes download headers and the workbook. The template comes from one of three places: a
 * classpath XML file found through getCallerClass, a stream the caller supplies, or header XML
 * that generateExportXml builds from ExcelProps. Every method calls the exporter in the same
 * order: introduction and widths, then initialize, then footer, then title, then write.
 */
package io.maple.framework.core.excel;

import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.text.StringEscapeUtils;

public class ExcelHelper {
	public static final String COLUMNWIDTHS = "columnWidths";

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、模板路径、标题）
	 */
	public static void export(ExcelParams excelParams) {
		// A null row list is rejected before any work; an empty list is accepted and passed to the
		// exporter as is.
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		// Null or zero-length width arrays are not passed on, so the exporter keeps whatever
		// widths it has by default.
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize();
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		// The download name is the title followed by a 14-digit timestamp in yyyyMMddHHmmss form
		// and the .xls suffix; a null title becomes the literal text "null" at the front of the
		// name.
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";
		HttpServletResponse response = excelParams.getResponse();
		// This check sits outside the try, so its own message reaches the caller instead of the
		// generic failure message below.
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			String xmlFilePath = excelParams.getXmlFilePath();
			// Unlike the response check, this throw is inside the try, so the catch below replaces
			// its message with the generic export failure.
			if (StringUtil.isBlank(xmlFilePath))
				throw new BizException("xmlFilePath is can not be null");
			// Class.getResourceAsStream resolves a path without a leading slash relative to the
			// caller class's package, and a path with one from the classpath root. If no caller
			// class is found, the resulting exception is also caught below.
			InputStream inputStream = getCallerClass().getResourceAsStream(xmlFilePath);
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			// Every failure in the try, including the BizException thrown above, is reported with
			// one generic message, and the original exception is not attached.
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、模板路径、标题）
	 * @param footer
	 *            页尾
	 */
	@SuppressWarnings("rawtypes")
	public static void export(ExcelParams excelParams, Map footer) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize();
		// The map becomes one extra row after the data rows, added after initialize has run.
		exporter.addDataRow(footer);
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";
		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			String xmlFilePath = excelParams.getXmlFilePath();
			if (StringUtil.isBlank(xmlFilePath))
				throw new BizException("xmlFilePath is can not be null");
			InputStream inputStream = getCallerClass().getResourceAsStream(xmlFilePath);
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、模板路径、标题）
	 * @param footer
	 *            页尾
	 */
	@SuppressWarnings("rawtypes")
	public static void export(ExcelParams excelParams, List footer) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize();
		// Each element of the footer list is appended as a further row after the data rows.
		exporter.addDataRows(footer);
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";
		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			String xmlFilePath = excelParams.getXmlFilePath();
			if (StringUtil.isBlank(xmlFilePath))
				throw new BizException("xmlFilePath is can not be null");
			InputStream inputStream = getCallerClass().getResourceAsStream(xmlFilePath);
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			// The generic message hides whether the template path, the caller lookup or the write
			// failed.
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、模板路径、标题）
	 * @param mergeField
	 *            待排序字段（在此字段确定的排序内，含有相同值的列将被合并单元格）
	 * @param cols
	 *            待合并列
	 */
	public static void export(ExcelParams excelParams, String mergeField, Integer... cols) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		// The merge field and column indexes are handed to the exporter's initialize step instead
		// of the no-argument initialize. An empty cols varargs still takes this path.
		exporter.initialize(mergeField, cols);
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";
		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			String xmlFilePath = excelParams.getXmlFilePath();
			if (StringUtil.isBlank(xmlFilePath))
				throw new BizException("xmlFilePath is can not be null");
			InputStream inputStream = getCallerClass().getResourceAsStream(xmlFilePath);
			// The stream is passed to the exporter and is not closed in this method.
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、模板路径、标题）
	 * @param mergeField
	 *            待排序字段（在此字段确定的排序内，含有相同值的列将被合并单元格）
	 * @param footer
	 *            页尾
	 * @param cols
	 *            待合并列
	 */
	@SuppressWarnings("rawtypes")
	public static void export(ExcelParams excelParams, String mergeField, List footer, Integer... cols) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize(mergeField, cols);
		// Footer rows are added after the merge-aware initialize, so they follow the merged data
		// block.
		exporter.addDataRows(footer);
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";
		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			String xmlFilePath = excelParams.getXmlFilePath();
			if (StringUtil.isBlank(xmlFilePath))
				throw new BizException("xmlFilePath is can not be null");
			InputStream inputStream = getCallerClass().getResourceAsStream(xmlFilePath);
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、模板路径、标题）
	 * @param mergeField
	 *            待排序字段（在此字段确定的排序内，含有相同值的列将被合并单元格）
	 * @param footer
	 *            页尾
	 * @param cols
	 *            待合并列
	 */
	@SuppressWarnings("rawtypes")
	public static void export(ExcelParams excelParams, String mergeField, Map footer, Integer... cols) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize(mergeField, cols);
		// A single-map footer is added after the merge-aware initialize, in the same position as
		// the list footer in the overload above.
		exporter.addDataRow(footer);
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";
		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			String xmlFilePath = excelParams.getXmlFilePath();
			if (StringUtil.isBlank(xmlFilePath))
				throw new BizException("xmlFilePath is can not be null");
			InputStream inputStream = getCallerClass().getResourceAsStream(xmlFilePath);
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 导出EXCEL
	 * 
	 * @param excelParams
	 *            导出参数（行数据、响应、标题）
	 * @param inputStream
	 *            模板输入流
	 */
	public static void export(ExcelParams excelParams, InputStream inputStream) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		// This overload takes the template stream directly, so getCallerClass and the template
		// path are not used.
		ExcelExporter exporter = new ExcelExporter(dataRows);

		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelParams.getColWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize();
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";

		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");
		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));
			// The null check runs after the download headers have been set and inside the try, so
			// a missing stream also ends as the generic failure.
			if (inputStream == null)
				throw new BizException("inputStream is can not be null");
			exporter.write(inputStream, response.getOutputStream());
		} catch (Exception e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 根据属性widths、titles、fields导出
	 * 
	 * @param excelParams
	 * @param mergeField
	 * @param cols
	 */
	public static void exportByProps(ExcelParams excelParams, String mergeField, Integer... cols) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		// Column widths for this path come from ExcelProps, not from excelParams.getColWidths, so
		// widths set on the params object are ignored here.
		ExcelProps excelProps = excelParams.getExcelProps();
		if (excelProps == null)
			throw new BizException("excelProps is can not be empty");

		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelProps.getWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		exporter.initialize(mergeField, cols);
		// The footer type picks how it is added: a Map adds one row, a List adds several, and any
		// other type is skipped without an error.
		Object footer = excelParams.getFooter();
		if (footer != null) {
			if (footer instanceof Map)
				exporter.addDataRow((Map) footer);
			else if (footer instanceof List)
				exporter.addDataRows((List) footer);
		}
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";

		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");

		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));

			// 执行导出方法
			exporter.write(response.getOutputStream(), generateExportXml(excelProps));
		} catch (IOException e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 根据属性widths、titles、fields导出（无合并单元格功能）
	 * 
	 * @param excelParams
	 */
	public static void exportByProps(ExcelParams excelParams) {
		List dataRows = excelParams.getDataRows();
		if (dataRows == null)
			throw new BizException("dataRows is can not be null");
		ExcelProps excelProps = excelParams.getExcelProps();
		if (excelProps == null)
			throw new BizException("excelProps is can not be empty");

		ExcelExporter exporter = new ExcelExporter(dataRows);
		String introduction = excelParams.getIntroduction();
		if (StringUtil.isNotBlank(introduction))
			exporter.setIntroduction(introduction);
		int[] colWidth = excelProps.getWidths();
		if (colWidth != null && colWidth.length > 0)
			exporter.setColWidth(colWidth);
		// Plain initialize is used here, so no cells are merged, unlike the overload that takes
		// mergeField and cols.
		exporter.initialize();
		// Footer handling is the same as in the merging variant: a Map adds one row, a List adds
		// several, and other types are ignored.
		Object footer = excelParams.getFooter();
		if (footer != null) {
			if (footer instanceof Map)
				exporter.addDataRow((Map) footer);
			else if (footer instanceof List)
				exporter.addDataRows((List) footer);
		}
		String title = excelParams.getTitle();
		exporter.setTitle(title);
		String excelName = title + DateFormatUtils.format(Utils.now(), "yyyyMMddHHmmss") + ".xls";

		HttpServletResponse response = excelParams.getResponse();
		if (response == null)
			throw new BizException("response is can not be null");

		try {
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=" + new String(excelName.getBytes("gb2312"), "ISO8859-1"));

			// 执行导出方法
			exporter.write(response.getOutputStream(), generateExportXml(excelProps));
		} catch (IOException e) {
			throw new BizException("导出EXCEL文件失败");
		}
	}

	/**
	 * 转换easyui中的列宽设置为excel中的列宽
	 * 
	 * @param widthsText
	 * @return
	 */
	public static int[] transEasyUiWidthToExcelWidth(String widthsText) {
		try {
			// Each comma-separated width is divided by 5 using integer division, for example
			// "100,83" gives [20, 16].
			String[] columnWidthStr = widthsText.split(",");
			int columnCount = columnWidthStr.length;
			int[] columnWidths = new int[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columnWidths[i] = Integer.parseInt(columnWidthStr[i]) / 5;
			}
			return columnWidths;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 获取调用方（调用栈中第一个业务包下的类）
	 * 
	 * @return
	 */
	public static Class getCallerClass() {
		// The prefix is the configured application root package plus ".business".
		String businessPackagePrefix = Application.getInstance().getAppConfig().getAppRootPackage() + ".business";
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String className = null;
		// Frames are checked from the top of the current stack, and the first class whose name
		// starts with the prefix wins. Because this is a plain prefix test, a package such as
		// "root.businessx" also matches.
		for (StackTraceElement ste : stack) {
			String cname = ste.getClassName();
			if (cname.startsWith(businessPackagePrefix)) {
				className = cname;
				break;
			}
		}
		Class clazz = null;
		try {
			// If no frame matched, className is null and Class.forName throws
			// NullPointerException, which this catch does not handle. A ClassNotFoundException is
			// printed, and null is returned.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clazz;
	}

	public static String generateExportXml(ExcelProps excelProps) {
		// For fields {"id","name"} and titles {"ID","Name"}, the result after the declaration is
		// <thead><columnIds>id,name</columnIds><tr><td>ID</td><td>Name</td></tr></thead>. Null
		// fields or titles arrays throw NullPointerException, and the two lengths are not checked
		// against each other.
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<thead>");
		xml.append("<columnIds>");
		String[] fields = excelProps.getFields();
		// Fields and titles are written in array order, so the n-th field pairs with the n-th
		// title. Fields are appended as given, titles escaped as XML text.
		for (int i = 0; i < fields.length; i++) {
			// Commas go only between ids, so there is no leading or trailing comma.
			if (i > 0)
				xml.append(",");
			xml.append(fields[i]);
		}
		xml.append("</columnIds>");
		xml.append("<tr>");
		String[] titlesArr = excelProps.getTitles();
		for (String title : titlesArr) {
			xml.append("<td>");
			xml.append(StringEscapeUtils.escapeXml10(title));
			xml.append("</td>");
		}
		xml.append("</tr>");
		xml.append("</thead>");
		return xml.toString();
	}
}
