/*
 * Builds a single-sheet .xls workbook with Apache POI from an XML header description and a list of
 * row maps or entities, then writes it to a stream. A constructor or initialize creates the
 * workbook, sheet and cell styles, and initialize(mergeField, cols) also merges runs of equal
 * values in chosen data columns. write parses the header XML, adds an optional title and
 * introduction above it, lays out header cells by their rowspan and colspan, and adds one sheet
 * row per data entry. The header pass sets the row offsets and column keys that the data pass
 * reads, so it runs first.
 */
package io.maple.framework.core.excel;

import com.google.common.collect.Lists;

import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Converter;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ExcelExporter {

    private String headXml;				//表头配置XML
    /**
     * Elements are Entity instances or MapEx maps; addDataRow and addDataRows append to this same
     * list, so it must be mutable.
     */
    private List dataRows;				//导出实体数据列表
    /**
     * Keys are row + "x" + column in absolute sheet indices, such as "2x1"; a key exists once a
     * header cell or its span covers that position.
     */
    private MapEx usedCells;	//已用单元格
    private String sheetName;			//Sheet
    private HSSFWorkbook workbook;
    private HSSFSheet sheet;
    /**
     * Only header merges are collected here, so only they get region borders in setRegionBorder;
     * title and data-column merges go to the sheet directly.
     */
    private List regions;				//表头合并集合
    private HSSFCellStyle headCellStyle;
    private HSSFCellStyle dataCellStyle;
    /**
     * Set from the number of tr elements on each render; together with titleRowCount it gives the
     * sheet row where data starts.
     */
    private int headRowCount;
    private String title;
    /**
     * POI row heights are in twentieths of a point, so 400 is a 20-point row.
     */
    private short dataRowHeight = 400;	//数据行高度
    /**
     * Becomes 1 for a title row, or 2 with an introduction row as well; it is not set when the
     * title is blank.
     */
    private int titleRowCount = 0;
    /**
     * Sum of the spans in the first header row; gives the width of the title merge and the right
     * edge for the free-cell search.
     */
    private int columnCount = 0;
    /**
     * Filled from the columnIds element of the header XML or from setColumnNames; each name's
     * position is the column it fills, and names are used as map keys without trimming.
     */
    private String columnNames;			//数据列字段名，逗号分隔
    private String introduction;
    /**
     * Widths in characters; initialize multiplies by 256 because POI measures column width in
     * 1/256 of a character.
     */
    private int[] colWidth;

    public ExcelExporter(String headXml, List dataRows, String sheetName) {
        this.headXml = headXml;
        this.sheetName = sheetName;
        this.dataRows = dataRows;
        initialize();
    }

    public ExcelExporter(String headXml, List dataRows) {
        this.headXml = headXml;
        this.sheetName = "Sheet1";
        this.dataRows = dataRows;
        initialize();
    }

    /**
     * headXml stays unset here, so the header must come through write(InputStream, OutputStream)
     * or write(OutputStream, String).
     */
    public ExcelExporter(List dataRows, String introduction) {
        this.sheetName = "Sheet1";
        this.dataRows = dataRows;
        this.introduction = introduction;
        initialize();
    }

    public ExcelExporter(List dataRows, String introduction, int[] columnsWidth) {
        this.sheetName = "Sheet1";
        this.dataRows = dataRows;
        this.introduction = introduction;
        this.colWidth = columnsWidth;
        initialize();
    }

    public ExcelExporter(List dataRows, int[] columnsWidth) {
        this.sheetName = "Sheet1";
        this.dataRows = dataRows;
        this.colWidth = columnsWidth;
        initialize();
    }

    /**
     * initialize is not called here, so workbook, sheet and styles stay null until initialize or
     * initialize(mergeField, cols) runs before any write.
     */
    public ExcelExporter(List dataRows) {
        this.sheetName = "Sheet1";
        this.dataRows = dataRows;
    }

    @SuppressWarnings("unchecked")
    public void addDataRow(Map row) {
        dataRows.add(row);
    }

    @SuppressWarnings("unchecked")
    public void addDataRows(List rows) {
        dataRows.addAll(rows);
    }

    /**
     * Creates a fresh workbook and sheet and clears usedCells and regions, discarding anything
     * rendered before; colWidth must already be set for widths to apply.
     */
    public void initialize() {
        usedCells = new MapEx<>();
        regions = Lists.newArrayList();
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet(sheetName);
        sheet.setDisplayGridlines(false); // 不显示表格线
        sheet.setVerticallyCenter(true);
        sheet.setDefaultRowHeight((short) 400);

        // 设置单元格宽度
        if (colWidth != null) {
            int s = colWidth.length;
            for (int i = 0; i < s; i++) {
                // For example, a width of 20 becomes 5120 units, which is 20 characters.
                sheet.setColumnWidth(i, colWidth[i] * 256);
            }
        }
        //表头样式
        HSSFFont font = workbook.createFont();
        font.setFontHeightInPoints((short) 11);
        font.setFontName("宋体");
        font.setBoldweight((short) 900);

        headCellStyle = workbook.createCellStyle();
        headCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        headCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        headCellStyle.setFillForegroundColor((short) 22);
        headCellStyle.setFont(font);

        //数据单元格样式
        dataCellStyle = workbook.createCellStyle();
        dataCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
    }

    /**
     * Same setup as initialize(), plus data-column merges computed right away, so dataRows must
     * hold at least one row and introduction must already be set.
     */
    public void initialize(String mergeField, Integer... cols) {
        usedCells = new MapEx<>();
        regions = Lists.newArrayList();
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet(sheetName);
        sheet.setDisplayGridlines(false); // 不显示表格线
        sheet.setVerticallyCenter(true);
        sheet.setDefaultRowHeight((short) 400);

        // 设置单元格宽度
        if (colWidth != null) {
            int s = colWidth.length;
            for (int i = 0; i < s; i++) {
                sheet.setColumnWidth(i, colWidth[i] * 256);
            }
        }
        // 合并指定数据行
        mergeCellByField(mergeField, cols);
        //表头样式
        HSSFFont font = workbook.createFont();
        font.setFontHeightInPoints((short) 11);
        font.setFontName("宋体");
        font.setBoldweight((short) 900);

        headCellStyle = workbook.createCellStyle();
        headCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        headCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        headCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        headCellStyle.setFillForegroundColor((short) 22);
        headCellStyle.setFont(font);

        //数据单元格样式
        dataCellStyle = workbook.createCellStyle();
        dataCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        dataCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
    }

    /**
     * 合并指定字段值一样的数据行
     * @param mergeField
     * @param cols
     */
    private void mergeCellByField(String mergeField, Integer... cols) {
        // Walks the rows once, tracking the current run of equal mergeField values, and each time
        // the value changes it merges the finished run in every column of cols. Sheet rows are
        // data index + 3 with an introduction, else + 2, which matches data placed below a title,
        // an optional introduction and one header row.
        MapEx firstRow = (MapEx) dataRows.get(0);
        String runValue = firstRow.getString(mergeField, "");
        // After a change this is set to i+1 and then moved back one before the next merge, so at
        // merge time it is the first data index of the run.
        int index = 0;	//起始行
        for (int i = 0; i < dataRows.size(); i++) {
            MapEx map = (MapEx) dataRows.get(i);
            // Example without introduction, values A,A,B,B,B: at i=2 the value changes, data rows
            // 0..1 merge as sheet rows 2..3 and index becomes 3; after the loop index backs up to
            // 2 and rows 2..4 merge as sheet rows 4..6.
            if (!runValue.equals(map.getString(mergeField))) {
                // 起始行号回退一行
                if (index > 0) {
                    index--;
                }
                for (int col : cols)
                    if (StringUtil.isNotBlank(introduction)) {
                        sheet.addMergedRegion(new CellRangeAddress(index+3, i+2, col, col));
                    } else {
                        sheet.addMergedRegion(new CellRangeAddress(index+2, i+1, col, col));
                    }
                index = i+1;
                runValue = map.getString(mergeField);
            }
        }
        // 起始行号回退一行
        if (index > 0) {
            index--;
        }
        // The last run has no following change to close it, so it is merged here through the final
        // data row.
        for (int col : cols)
            if (StringUtil.isNotBlank(introduction)) {
                sheet.addMergedRegion(new CellRangeAddress(index+3, dataRows.size()+2, col, col));
            } else {
                sheet.addMergedRegion(new CellRangeAddress(index+2, dataRows.size()+1, col, col));
            }
    }

    /**
     * 输出EXCEL流
     * @param headXmlStream		表头XML输入流
     * @param outputStream		输出流
     */
    public void write(InputStream headXmlStream, OutputStream outputStream) {
        // Reads the whole header stream, decodes it as UTF-8 and closes it. Errors are thrown to
        // the caller.
        try {
            byte[] buff = new byte[1024];
            int n;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((n = headXmlStream.read(buff)) != -1) {
                os.write(buff, 0, n);
            }
            headXml = os.toString("utf-8");
            write(outputStream);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeQuietly(headXmlStream);
        }
    }

    /**
     * 输出EXCEL流
     * @param outputStream	输出流
     */
    public void write(OutputStream outputStream) {
        // Every call renders into the same sheet again and re-adds the header merges, so write
        // once per initialize. The output stream is closed here, and errors are thrown to the
        // caller.
        try {
            render();
            this.workbook.write(outputStream);
            outputStream.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 输出EXCEL流
     * @param outputStream	输出流
     * @param headXml		表头XML
     */
    public void write(OutputStream outputStream, String headXml) {
        // Replaces any header given earlier; like write(OutputStream), it renders into the current
        // sheet.
        this.headXml = headXml;
        try {
            render();
            this.workbook.write(outputStream);
            // The stream is closed only when rendering and writing succeed; on failure it stays
            // open.
            outputStream.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 解析并输出EXCEL
     * @throws Exception
     */
    private void render() throws Exception {
        //渲染表头
        renderHeader();
        //渲染数据行
        renderRows();
    }

    /**
     * 给多个合并单元格设置相同的边框
     */
    private void setRegionBorder() {
        // renderHeader styles only the top-left cell of each merged header region, so RegionUtil
        // draws thin borders along all four edges of every region.
        for (int i = 0; i < regions.size(); i++) {
            CellRangeAddress region = (CellRangeAddress) regions.get(i);
            RegionUtil.setBorderBottom(HSSFCellStyle.BORDER_THIN, region, sheet, workbook);
            RegionUtil.setBorderLeft(HSSFCellStyle.BORDER_THIN, region, sheet, workbook);
            RegionUtil.setBorderTop(HSSFCellStyle.BORDER_THIN, region, sheet, workbook);
            RegionUtil.setBorderRight(HSSFCellStyle.BORDER_THIN, region, sheet, workbook);
        }
    }

    /**
     * 渲染标题
     */
    private void renderTitle(int colCount) {
        // With a blank title nothing is drawn and titleRowCount is left unchanged, so an
        // introduction without a title is never written.
        if (StringUtil.isNotBlank(title)) {
            titleRowCount = 1;
            if(StringUtil.isNotBlank(introduction)){
                titleRowCount = 2;
            }
            // 标题样式
            HSSFFont font = workbook.createFont();
            font.setFontHeightInPoints((short) 20);
            font.setFontName("宋体");
            font.setBoldweight((short) 900);

            HSSFCellStyle cs = workbook.createCellStyle();
            cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            cs.setFont(font);

            // 第一行样式
            HSSFRow row = sheet.createRow(0);
            // 900 twentieths of a point gives a 45-point title row.
            row.setHeight((short) 900);
            HSSFCell cell = row.createCell(0);
            cell.setCellValue(title);
            cell.setCellStyle(cs);

            // Spans row 0 across all header columns; colCount 5 merges columns 0 to 4.
            CellRangeAddress range = new CellRangeAddress(0, 0, 0, colCount - 1);
            sheet.addMergedRegion(range);

            // 简介第二行样式
            if(StringUtil.isNotBlank(introduction)){
                HSSFFont fontIntroduction = workbook.createFont();
                fontIntroduction.setFontHeightInPoints((short) 10);
                fontIntroduction.setFontName("宋体");
                fontIntroduction.setBoldweight((short) 900);

                HSSFCellStyle csIntroduction = workbook.createCellStyle();
                csIntroduction.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
                csIntroduction.setAlignment(HSSFCellStyle.ALIGN_LEFT);
                csIntroduction.setFont(fontIntroduction);

                // The introduction takes row 1 with a 22.5-point height, so header rows start at
                // row 2 when it is present.
                HSSFRow rowIntroduction = sheet.createRow(1);
                rowIntroduction.setHeight((short) 450);
                HSSFCell cellIntroduction = rowIntroduction.createCell(0);
                cellIntroduction.setCellValue(introduction);
                cellIntroduction.setCellStyle(csIntroduction);

                CellRangeAddress rangeIntroduction = new CellRangeAddress(1, 1, 0, colCount - 1);
                sheet.addMergedRegion(rangeIntroduction);
            }

        }

    }

    /**
     * 渲染表头
     * @throws Exception
     */
    private void renderHeader() throws Exception {
        // 禁止加载外部实体
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Expected layout: a root element with an optional columnIds child that holds
        // comma-separated field names, and one tr child per header row whose child elements are
        // cells with optional colspan and rowspan attributes.
        Document document = reader.read(new StringReader(headXml));
        Element root = document.getRootElement();
        Element elt = (Element)root.selectSingleNode("columnIds");
        // When columnIds is absent, a value set through setColumnNames is kept.
        if(elt != null )
            columnNames = elt.getTextTrim();

        List rows = root.selectNodes("tr");
        headRowCount = rows.size();
        // With no tr rows, renderTitle is skipped as well, so neither title nor header is written.
        if (headRowCount > 0) {
            // The column count comes only from the first tr, so that row must span every column.
            calcColumnCount((Element) rows.get(0));
            //渲染标题
            renderTitle(columnCount);
            int rowCount = headRowCount + titleRowCount;
            // i is the sheet row and x the index into the tr list; they differ by titleRowCount.
            for (int i = titleRowCount, x = 0; i < rowCount; i++, x++) {
                HSSFRow row = sheet.createRow(i);
                Element tr = (Element) rows.get(x);
                List tds = tr.elements();
                for (int j = 0; j < tds.size(); j++) {
                    // The search starts at column j of this row and skips cells covered by earlier
                    // spans. Example: first tr has Name with rowspan 2 and Score with colspan 2,
                    // second tr has Math and English; Name marks 0x0 and 1x0, Score marks 0x1 and
                    // 0x2, so Math's search from 1x0 lands on 1x1 and English's from 1x1 lands on
                    // 1x2.
                    int[] rc = getCoordinate(rowCount, columnCount, i, j);
                    int rowIndex = rc[0];
                    int colIndex = rc[1];
                    Element td = (Element) tds.get(j);
                    int colspan = Converter.toInt(td.attributeValue("colspan"));
                    int rowspan = Converter.toInt(td.attributeValue("rowspan"));
                    //标识已使用的网格
                    fillUsedCells(rowIndex, colIndex, rowspan, colspan);
                    HSSFCell cell = row.createCell(colIndex);
                    cell.setCellValue(td.getTextTrim());
                    cell.setCellStyle(headCellStyle);
                    // Spans are turned into inclusive end offsets, so colspan 2 at column 1 merges
                    // columns 1 to 2.
                    if (colspan > 0 || rowspan > 0) {
                        if (colspan > 0) {
                            colspan--;
                        }
                        if (rowspan > 0) {
                            rowspan--;
                        }
                        //合并表头
                        CellRangeAddress region = new CellRangeAddress(rowIndex, rowIndex + rowspan, colIndex, colIndex + colspan);
                        sheet.addMergedRegion(region);
                        regions.add(region);
                    }
                }
            }
        }
        //设置合并集单元格边框
        setRegionBorder();
    }

    /**
     * 渲染数据行
     */
    private void renderRows() {
        String[] columnNameArray = columnNames.split(",");
        int dataRowCount = dataRows.size();
        // Data goes directly below the title and header rows: with a title, an introduction and
        // two header rows, data row 0 lands on sheet row 4.
        int rowDelta = headRowCount + titleRowCount;
        for (int i = 0; i < dataRowCount; i++) {
            MapEx map = null;
            Object rowData = dataRows.get(i);
            // Entities are converted with Assembler.entityToMap; any other element must be a MapEx
            // or the cast throws ClassCastException.
            if (rowData instanceof Entity) {
                map = Assembler.entityToMap(rowData);
            } else {
                map = (MapEx)rowData;
            }
            HSSFRow row = sheet.createRow(i + rowDelta);
            row.setHeight(dataRowHeight);
            for (int j = 0; j < columnNameArray.length; j++) {
                HSSFCell cell = row.createCell(j);
                cell.setCellStyle(dataCellStyle);
                cell.setCellValue(Utils.toSafeString(map.get(columnNameArray[j])));
            }
        }
    }

    /**
     * 计算总列数
     */
    private void calcColumnCount(Element row) {
        List cells = row.elements();
        int cellCount = cells.size();
        // A colspan that converts to 0 counts as one column, so spans of 3, 0 and 2 give 6
        // columns.
        columnCount = 0;
        for (int i = 0; i < cellCount; i++) {
            Element cell = (Element) cells.get(i);
            int colspan = Converter.toInt(cell.attributeValue("colspan"));
            columnCount += (colspan == 0 ? 1 : colspan);
        }
    }

    /**
     * 标记已使用的单元格
     */
    private void fillUsedCells(int row, int col, int rowspan, int colspan) {
        // Spans of 0 count as 1, and the decrements turn counts into inclusive end offsets.
        // Example: row 2, column 1, rowspan 2, colspan 3 marks 2x1 through 3x3, which is six keys.
        if (colspan > 0) {
            colspan--;
        }
        if (rowspan > 0) {
            rowspan--;
        }
        for (int i = row; i <= row + rowspan; i++) {
            for (int j = col; j <= col + colspan; j++) {
                usedCells.set(i + "x" + j, true);
            }
        }

    }

    /**
     * 获取未使用的单元格坐标
     */
    private int[] getCoordinate(int rowCount, int columnCount, int r, int c) {
        // Scans row by row from (r, c), starting each row again at column c, and returns the first
        // position not in usedCells; when every position up to rowCount and columnCount is taken
        // it returns {0, 0}.
        for (int i = r; i < rowCount; i++) {
            for (int j = c; j < columnCount; j++) {
                if (!usedCells.containsKey(i + "x" + j)) {
                    return new int[]{i, j};
                }
            }
        }
        return new int[]{0, 0};
    }

    /**
     * 设置标题
     * @param title
     */
    public void setTitle(String title) {
        // Read at render time; a blank title also suppresses the introduction row.
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setColumnNames(String columnNames) {
        this.columnNames = columnNames;
    }

    public String getColumnNames() {
        return columnNames;
    }

    public String getIntroduction() {
        return introduction;
    }

    /**
     * Read by renderTitle at render time and by mergeCellByField inside initialize(mergeField,
     * cols), so set it before that call for the right row offsets.
     */
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int[] getColWidth() {
        return colWidth;
    }

    /**
     * Widths are applied only inside initialize, so a change here takes effect on the next
     * initialize call.
     */
    public void setColWidth(int[] colWidth) {
        this.colWidth = colWidth;
    }
}
