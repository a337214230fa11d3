package com.yy.tool.excel;

import com.yy.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;

/**
 * EXCEL读数器
 * 
 * <p>读流过程不可避免的占用更多资源，这里在操作完数据后，将直接关闭文件流</p>
 *
 */
public class ExcelReader {
	public final static String DEFAULT_DETE_VALUE = "1900-01-01";

	private InputStream in;
	private byte[] bytes; // 文件流的内容，关闭Workbook后可再次创建
	private Workbook workbook;
	private List<List<Object>> data;

	public ExcelReader(String file) throws FileNotFoundException {
		this(new File(file));
	}

	public ExcelReader(File file) throws FileNotFoundException {
		in = new FileInputStream(file);
	}

	public ExcelReader(InputStream in) {
		this.in = in;
	}

	/**
	 * 初始化Workbook对象
	 * 
	 * @return
	 */
	public Workbook getWorkbook() {
		if (workbook != null) {
			return workbook;
		}
		Workbook workbook = null;
		try {
			try {
				if (bytes == null) {
					bytes = IOUtils.toByteArray(in);
					in.close();
				}
				workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes));
			} catch (InvalidFormatException e) {
				Logger.printStackTrace(e);
			}
		} catch (FileNotFoundException e) {
			Logger.printStackTrace(e);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		this.workbook = workbook;
		return workbook;
	}

	public Sheet getSheet() {
		return this.getSheet(0);
	}

	public Sheet getSheet(int index) {
		return getWorkbook().getSheetAt(index);
	}
	
	public Sheet getSheet(String name) {
		return getWorkbook().getSheet(name);
	}

	public List<List<Object>> read() {
		return read(0);
	}

	public List<List<Object>> read(int sheetIndex) {
		return read(getSheet(sheetIndex));
	}
	
	public List<List<Object>> read(String sheetName) {
		return read(getSheet(sheetName));
	}

	public List<List<Object>> read(Sheet sheet) {
		List<List<Object>> data = new ArrayList<>();

		int rows = sheet.getLastRowNum();
		for (int r = 0; r <= rows; r++) {
			Row row = sheet.getRow(r);
			if (row == null) {
				continue;
			}
			int cols = row.getLastCellNum();
			List<Object> arow = new ArrayList<>();
			for (int c = 0; c < cols; c++) {
				Cell cell = row.getCell(c);
				arow.add(getTypeValue(cell));
			}
			data.add(arow);
		}
		
		close();
		
		this.data = data;
		return data;
	}
	
	public void close() {
		// 关闭文件流
		try {
			if (workbook != null) {
				workbook.close();
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			workbook = null;
		}
	}

	/**
	 * 获取单元格内容
	 * 
	 * @param cell 单元格
	 * @return 单元格内容
	 */
	public static Object getTypeValue(Cell cell) {
		Object value = null;
		if (cell != null) {
			int type = cell.getCellType();
			if (type == Cell.CELL_TYPE_STRING) {
				value = cell.getStringCellValue();
			} else if (type == Cell.CELL_TYPE_NUMERIC) {
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else {
					value = cell.getNumericCellValue();
				}
			} else if (type == Cell.CELL_TYPE_BOOLEAN) {
				value = cell.getBooleanCellValue();
			} else if (type == Cell.CELL_TYPE_BLANK) {
				value = "";
			} else if (type == Cell.CELL_TYPE_ERROR) {
				value = "ERROR";
			} else if (type == Cell.CELL_TYPE_FORMULA) {
				value = "FORMULA";
			} else {
				value = "";
			}
		}

		return value;
	}

	public List<List<Object>> getData() {
		return data;
	}

	/**
	 * 获取字符串类型数据
	 * 
	 * @param rowData 行数据
	 * @param column 列号
	 * @return 返回字符串
	 */
	public static String getStringValue(List<Object> rowData, int column) {
		try {
			Object value = rowData.get(column);
			return ((String) value).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取数值型数据
	 * 
	 * @param rowData 行数据
	 * @param column 列号
	 * @return 返回数字
	 */
	public static double getDoubleValue(List<Object> rowData, int column) {
		try {
			Object value = rowData.get(column);
			return (Double) value;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取日期型数据
	 * 
	 * @param rowData 行数据
	 * @param column 列号
	 * @return 返回日期字符串
	 */
	public static String getDateValue(List<Object> rowData, int column) {
		try {
			Object value = rowData.get(column);
			Date date = (Date) value;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(date);
		} catch (Exception e) {
			return DEFAULT_DETE_VALUE;
		}
	}
}
