package com.yy.tool.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Excel文档内容样式定制接口
 * 
 *
 */
public interface ExcelFormater {

	/**
	 * 标题样式调整
	 * 
	 * @param cell 单元格
	 * @param c 列号
	 */
	void headCellFormat(Cell cell, int c);

	/**
	 * 单元格内容样式调整
	 * 
	 * @param cell 单元格
	 * @param r 行号
	 * @param c 列号
	 */
	void cellFormat(Cell cell, int r, int c);
	
	/**
	 * Workbook写入前事件，可以调整整个Sheet的显示效果
	 * @param sheet
	 */
	void beforeSave(Sheet sheet);
}
