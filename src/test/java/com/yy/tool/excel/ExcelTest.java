package com.yy.tool.excel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

public class ExcelTest
{
    @Test
    public void builtSheetReadsBackWithFormaterHooks() throws Exception
    {
        Date date = new Date(1700000000000L);
        List<List<Object>> rows = Arrays.asList(Arrays.<Object>asList("name", "count", "date", "ok"),
                Arrays.<Object>asList("苹果", 3, date, true), Arrays.<Object>asList("pear", 2.5));
        final List<String> hooks = new ArrayList<>();
        byte[] xlsx = new ExcelBuilder().build(rows, new ExcelFormater()
        {
            public void headCellFormat(Cell cell, int c)
            {
                hooks.add("head" + c);
            }

            public void cellFormat(Cell cell, int r, int c)
            {
                hooks.add(r + "," + c);
            }

            public void beforeSave(Sheet sheet)
            {
                hooks.add("save" + sheet.getLastRowNum());
            }
        });
        assertEquals(Arrays.asList("head0", "head1", "head2", "head3", "1,0", "1,1", "1,2", "1,3", "2,0", "2,1", "2,2", "2,3", "save2"), hooks);

        List<List<Object>> read = new ExcelReader(new ByteArrayInputStream(xlsx)).read();
        assertEquals(Arrays.asList(Arrays.asList("name", "count", "date", "ok"), Arrays.asList("苹果", 3.0, date, "true"),
                Arrays.asList("pear", 2.5, "", "")), read);
    }

    @Test
    public void readsXlsFile() throws Exception
    {
        HSSFWorkbook workbook = new HSSFWorkbook();
        Row row = workbook.createSheet("s").createRow(0);
        row.createCell(0).setCellValue("text");
        row.createCell(1).setCellValue(7);
        Cell cell = row.createCell(2);
        cell.setCellValue(new Date(1700000000000L));
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        cell.setCellStyle(style);
        row.createCell(3).setCellValue(false);
        File file = File.createTempFile("excel-test", ".xls");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            workbook.write(out);
        }
        workbook.close();

        List<List<Object>> read = new ExcelReader(file).read();
        file.delete();
        assertEquals(Arrays.asList(Arrays.asList("text", 7.0, new Date(1700000000000L), false)), read);
    }

    @Test
    public void readsASecondSheetFromTheSameReader() throws Exception
    {
        HSSFWorkbook workbook = new HSSFWorkbook();
        workbook.createSheet("a").createRow(0).createCell(0).setCellValue("one");
        workbook.createSheet("b").createRow(0).createCell(0).setCellValue("two");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        workbook.close();

        ExcelReader reader = new ExcelReader(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(Arrays.asList(Arrays.asList("one")), reader.read(0));
        assertEquals(Arrays.asList(Arrays.asList("two")), reader.read("b"));
        reader.close();
    }
}
