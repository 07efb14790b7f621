/*
 * Holds column widths, header titles and row field keys, which generateExportXml turns into header
 * XML.
 */
package io.maple.framework.core.excel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * EXCEL导出属性
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExcelProps {
	private int[] widths;
	private String[] titles;
	private String[] fields;
}
