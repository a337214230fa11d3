package com.yy.web.response.format.build;

import com.alibaba.fastjson.JSON;
import com.yy.statuscode.StatuscodeMap;
import com.yy.tool.excel.ExcelFormater;
import com.yy.tool.excel.ExcelReader;
import com.yy.util.MapValue;
import com.yy.util.NumberUtil;
import com.yy.util.StringUtil;
import com.yy.web.WebSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelBuilder extends WebSite implements BuildInterface {
	public ExcelBuilder(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	public byte[] build(StatuscodeMap result) {
		byte[] content = null;
		
		String columns = getStringParam("columns");
		if (!columns.isEmpty()) {
			List<MapValue> columnsList = JSON.parseArray(columns, MapValue.class);
			if (columnsList != null) {
				Collections.sort(columnsList, new Comparator<MapValue>() {
	    			@Override
	    			public int compare(MapValue o1, MapValue o2) {
	    				int index1 = NumberUtil.parseInt(new StringBuilder().append(o1.get("index")).toString());
	    				int index2 = NumberUtil.parseInt(new StringBuilder().append(o2.get("index")).toString());
	    				
	    				return index1 - index2; 
	    			}
	    		});
				
				content = buildExcelContent(columnsList, result.getResultAsList());
			}
		}
		
		return content;
	}

	protected byte[] buildExcelContent(List<MapValue> columns, List<MapValue> data) {
		List<List<Object>> excelContent = new ArrayList<List<Object>>();
		
		List<String> columnKeys = new ArrayList<String>();
		List<Object> columnNames = new ArrayList<Object>();
		for (MapValue item : columns) {
			String key = StringUtil.unNull(item.get("key"));
			String name = StringUtil.unNull(item.get("name"));
			if (name.isEmpty()) {
				name = StringUtil.unNull(item.get("key"));
			}
			
			columnNames.add(name);
			columnKeys.add(key);
		}
		excelContent.add(columnNames);
		
		int columnSize = columnKeys.size();
		for (MapValue item : data) {
			List<Object> rowContent = new ArrayList<Object>();
			for (int i = 0; i < columnSize; i++) {
				rowContent.add(item.get(columnKeys.get(i)));
			}
			excelContent.add(rowContent);
		}
		
		com.yy.tool.excel.ExcelBuilder builder = new com.yy.tool.excel.ExcelBuilder();
		return builder.build(excelContent, new ExcelFormater() {
			
			@Override
			public void headCellFormat(Cell cell, int cellIndex) {
				
			}
			
			@Override
			public void cellFormat(Cell cell, int rowIndex, int cellIndex) {
				
			}
			
			@Override
			public void beforeSave(Sheet sheet) {
				excelFormat(sheet);
			}
		});
	}
	
	private void excelFormat(Sheet sheet) {
		Workbook workbook = sheet.getWorkbook();
		CellStyle headCellStyle = workbook.createCellStyle();
		CellStyle cellStyle = workbook.createCellStyle();
		Font headCellFont = workbook.createFont();
		headCellFont.setBold(true);
		headCellFont.setColor(IndexedColors.WHITE.getIndex());
		headCellStyle.setFont(headCellFont);
		headCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
		headCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		headCellStyle.setFillForegroundColor(IndexedColors.ROYAL_BLUE.getIndex());
		headCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		headCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
		headCellStyle.setBorderTop(CellStyle.BORDER_THIN);
		headCellStyle.setBorderRight(CellStyle.BORDER_THIN);
		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
		cellStyle.setBorderRight(CellStyle.BORDER_THIN);
		
		List<Integer> columnByteLength = new ArrayList<Integer>();
		for (int i = sheet.getRow(0).getLastCellNum()-1; i >= 0; i--) {
			columnByteLength.add(0);
		}
		
		int lastRowNum = sheet.getLastRowNum();
		for (int i = 0; i <= lastRowNum; i++) {
			Row row = sheet.getRow(i);
			int cellCount = row.getLastCellNum();
			for (int j = 0; j < cellCount; j++) {
				Cell cell = row.getCell(j);
				if (i == 0) {
					cell.setCellStyle(headCellStyle);
				} else {
					cell.setCellStyle(cellStyle);
				}
				
				int length = columnByteLength.get(j);
				Object cellValue = ExcelReader.getTypeValue(cell);
				int valueByteLength = 0;
				if (cellValue != null) {
					valueByteLength = cell.toString().getBytes().length;
				}
				columnByteLength.set(j, valueByteLength > length ? valueByteLength : length);
			}
		}
		
		for (int i = 0, columnCount = columnByteLength.size(); i < columnCount; i++) {
			sheet.setColumnWidth(i, columnByteLength.get(i) * 320);
		}
	}

}
