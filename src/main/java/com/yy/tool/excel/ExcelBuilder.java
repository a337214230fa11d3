/*
 * Writes a list of rows into a single-sheet xlsx workbook in memory and returns its bytes. Each
 * cell gets a typed value, then the formater styles it, with a head call for row 0 and a cell call
 * for the rest, and beforeSave sees the finished sheet.
 */
package com.yy.tool.excel;

import com.yy.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * EXCEL生成器（xlsx）
 * 
 * <p>第0行为标题行，每一行都为每一列生成单元格</p>
 *
 */
public class ExcelBuilder {
	/**
	 * Excel format code: mm after yyyy means month, and mm after hh means minutes.
	 */
	public final static String DATE_FORMAT = "yyyy-mm-dd hh:mm:ss";

	/**
	 * 生成Excel文档内容
	 * 
	 * @param rows 行数据，第0行为标题
	 * @param formater 样式定制
	 * @return xlsx 文件内容，失败时返回null
	 */
	public byte[] build(List<List<Object>> rows, ExcelFormater formater) {
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet();
		// One style shared by every date cell instead of one per cell.
		CellStyle dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(DATE_FORMAT));

		int cols = 0;
		for (List<Object> rowData : rows) {
			// Rows are padded to the widest row, e.g. rows of 2 and 3 items both get 3 cells;
			// padded cells stay blank but are still passed to the formater.
			cols = Math.max(cols, rowData.size());
		}

		for (int r = 0; r < rows.size(); r++) {
			List<Object> rowData = rows.get(r);
			Row row = sheet.createRow(r);
			for (int c = 0; c < cols; c++) {
				Cell cell = row.createCell(c);
				Object value = c < rowData.size() ? rowData.get(c) : null;
				if (value instanceof Number) {
					cell.setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Date) {
					cell.setCellValue((Date) value);
					cell.setCellStyle(dateStyle);
				} else if (value != null) {
					cell.setCellValue(String.valueOf(value));
				}

				if (r == 0) {
					formater.headCellFormat(cell, c);
				} else {
					formater.cellFormat(cell, r, c);
				}
			}
		}

		formater.beforeSave(sheet);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			workbook.write(out);
			workbook.close();
		} catch (IOException e) {
			Logger.printStackTrace(e);
			return null;
		}
		return out.toByteArray();
	}
}
