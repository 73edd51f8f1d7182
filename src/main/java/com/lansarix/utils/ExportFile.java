/*
 * Builds a multi-sheet Excel payroll summary from MySQL query results, starting from a bundled
 * template workbook. doExport returns a JavaFX Task whose call() opens the connection and asks
 * getDatePeriods for one row per pay date. For each date it clones the template sheet, loads
 * employee rows with getTableData and writes them grouped by dmid: each group gets a blank row, a
 * red totals row from insertDMTotals and one row per employee, and the sheet ends with a blank row
 * and a footer from insertGrandTotals. The rowNo field is the shared cursor for the next row
 * index, and every cell goes through insertCellValue, which reuses styles from the styles map.
 * Finally the template sheet is removed, the workbook is written over the extracted template file
 * and that file is copied to the requested path.
 */
package com.lansarix.utils;

import com.lansarix.model.libQueries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.concurrent.Task;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportFile{
        /**
         * Path of the template extracted from the resources; the finished workbook is later
         * written back to this same path before it is copied to the output file.
         */
        private String inputFile;
        /**
         * Index of the next sheet row to create; every method that adds rows creates at this index
         * and then increments it. It is reset to 6 for each sheet, so rows 0 to 5 of each cloned
         * template stay as cloned. Being a short, it wraps to a negative number past 32767.
         */
        private short rowNo = 6;
        /**
         * Assigned by the export task when it runs; null until then.
         */
        private Connection conn;
        // one style per look, since a workbook holds a limited number of styles
        private final Map<String, CellStyle> styles = new HashMap<>();

        public ExportFile(){
            conn = null;
        }
        /**
         * Returns a task that does nothing until it is run. Its body writes the enclosing object's
         * conn, inputFile, rowNo and styles, so tasks made from the same ExportFile share that
         * state. q must run without bound parameters and yield date, DateStart and DateEnd
         * columns; outputFile is where the finished workbook is copied.
         */
        public Task<Void> doExport(String q, String outputFile){
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    // The connection is opened on the task's thread when the task runs, not when
                    // doExport is called.
                    conn = DBConnection.mysqlConnect(false);

                    // Extracted once per run; this path is both the read source here and the write
                    // target at the end.
                    inputFile = ResourceManager.extract("/com/lansarix/resources/PR_LAYOUT.xlsx");
                    // This second instance is used only to read the date periods; all rows and
                    // styles after that go through the enclosing instance.
                    ExportFile exporter = new ExportFile();

                    updateMessage("Initializing date periods..");
                    // Each element is {date, DateStart, DateEnd}. The list is null when the
                    // connection is null, which leads to the no-data exception below.
                    ArrayList<Object[]> dateList = exporter.getDatePeriods(conn, q);

                    if(dateList != null && dateList.size() > 0){
                        //Initialize workbook
                        FileInputStream fis = null;

                        Row row = null;

                        String[] dmTotals = null;
                        // oldDmID holds the dmid of the group being written, dmID that of the
                        // current employee row.
                        int oldDmID, dmID;

                        // The stream stays open until the finally block closes it after the
                        // workbook is written.
                        fis = new FileInputStream(new File(inputFile));

                        updateMessage("Initializing Workbook..");
                        // Each one-second pause throws InterruptedException if the task's thread
                        // is interrupted, which ends call() with that exception; the pauses also
                        // add at least one second per period.
                        Thread.sleep(1000);
                        XSSFWorkbook workbook = new XSSFWorkbook(fis);
                        int sheetNum = 0;

                        // One sheet per pay date, in the order the date query returned them.
                        for(Object[] dates : dateList){
                            sheetNum++;
                            updateMessage("Adding Sheet : " + dates[0].toString());
                            Thread.sleep(1000);
                            // cloneSheet appends the copy at the end. Because the template stays
                            // at index 0 during the loop, the copy for the Nth period sits at
                            // index N, which sheetNum counts; e.g. the first period's copy is at
                            // index 1.
                            Sheet sheet = workbook.cloneSheet(0);
                            // Sheet names must be unique in a workbook, so two periods with the
                            // same date string make POI throw IllegalArgumentException here.
                            workbook.setSheetName(sheetNum, dates[0].toString());

                            //get a group of table data
                            oldDmID = 0;
                            // Group counter written in column 0 of each totals row; it starts
                            // again at 1 on every sheet.
                            int rowCount = 1;

                            row = null;
                            rowNo = 6;

                            // DateStart binds to `pr`.`date` and DateEnd to `date_end`. Rows come
                            // sorted by dmname then empname, and the group test below compares
                            // dmid only with the previous row, so a dmid that reappears after
                            // another one starts a second group.
                            ArrayList<Object[]> dataList = getTableData(conn, libQueries.getPayrollSummaryXLSXReport("WHERE `pr`.`date`=?"
                                    + " AND `date_end`=? GROUP BY `pr`.`date`, `pr`.`empid`, `pr`.`dmid` ORDER BY `pr`.`date`, `pr`.`dmname`, `pr`.`empname`  ASC"),
                                    dates[1].toString(), dates[2].toString());

                            for(Object[] objects : dataList){
                                // Every column read in this loop must be non-null, since toString
                                // is called on it, and dmid must parse as an int.
                                dmID = Integer.parseInt(objects[3].toString());
                                // oldDmID starts at 0, so the first row with a nonzero dmid always
                                // opens a group.
                                if(dmID != oldDmID){
                                    // Leaves one spacer row before the group; insertBLANKROW does
                                    // not use the row passed in.
                                    insertBLANKROW(workbook, sheet, row, 1);

                                    row = sheet.createRow(rowNo);
                                    // number the group in the first column
                                    insertCellValue(workbook, row, "CONTENT-STYLE", 0, "RED", 1, String.valueOf(rowCount));

                                    // Fills columns 1 to 28 of the same row with the group totals
                                    // and returns {group dwr, dmname}, or two empty strings when
                                    // the totals query finds no row.
                                    dmTotals = insertDMTotals(conn, dates[1].toString(), dates[2].toString(), workbook, row, objects[5].toString(), objects[3].toString());
                                    updateMessage("Inserting Rows : " + dates[0].toString() + " > " + dmTotals[1]);

                                    // rowNo will be increased just before assigning a new row
                                    rowNo++;
                                    oldDmID = dmID;
                                    rowCount++;

                                    // The group's first employee goes right below its totals row,
                                    // with the same column layout as the else branch.
                                    row = sheet.createRow(rowNo);

                                    // Columns 7 to 28 take objects[8] to objects[29] in order, so
                                    // pObject is always pNum plus 1; e.g. column 26 gets
                                    // objects[27], the ATMReleased value.
                                    int pObject = 8;
                                    for (int pNum = 1; pNum <= 28; pNum++) {
                                        if(pNum == 1) {
                                            updateMessage("Inserting Rows : " + dates[0].toString() + " > " + objects[5].toString() + " > " + objects[4].toString());
                                            insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 2, objects[4].toString());

                                        } else if (pNum >= 2 && pNum <= 6) {
                                            // Columns 2, 5 and 6 get empty strings; column 3 gets
                                            // the employee's dwr and column 4 totaldays.
                                            switch (pNum) {
                                                case 3:
                                                    // When the employee's dwr text equals the group's
                                                    // dwr text, the cell gets 0, which the double format
                                                    // shows as a dash; e.g. a group whose only member
                                                    // has dwr 500.00 shows 500.00 on the totals row and
                                                    // a dash on the employee row. The compare is on
                                                    // strings, so 500.0 and 500.00 count as different.
                                                    insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "RED", 3, !dmTotals[0].equals(objects[6].toString()) ? objects[6].toString() : "0");
                                                    break;
                                                case 4:
                                                    insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 3, objects[7].toString());
                                                    break;
                                                 default:
                                                     insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 2, "");
                                                     break;
                                            }
                                        } else if (pNum >= 7) {
                                            insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 3, objects[pObject].toString());
                                            pObject++;
                                        }
                                    }
                                    rowNo++;
                                } else {
                                    // Later employees of a group get only their own row, with no
                                    // spacer or totals row.
                                    row = sheet.createRow(rowNo);

                                    int pObject = 8;
                                    for (int pNum = 1; pNum <= 28; pNum++) {
                                        if(pNum == 1) {
                                            updateMessage("Inserting Rows : " + dates[0].toString() + " > " + objects[5].toString() + " > " +objects[4].toString());
                                            insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 2, objects[4].toString());

                                        } else if (pNum >= 2 && pNum <= 6) {
                                            switch (pNum) {
                                                case 3:
                                                    insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "RED", 3, !dmTotals[0].equals(objects[6].toString()) ? objects[6].toString() : "0");
                                                    break;
                                                case 4:
                                                    insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 3, objects[7].toString());
                                                    break;
                                                default:
                                                    insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 2, "");
                                                    break;
                                            }
                                        } else if (pNum >= 7) {
                                            insertCellValue(workbook, row, "CONTENT-STYLE", pNum, "BLACK", 3, objects[pObject].toString());
                                            pObject++;
                                        }
                                    }

                                    rowNo++;
                                }
                            }

                            //insert new row after the end of the particular sheet
                            insertBLANKROW(workbook, sheet, row, 1);
                            row = sheet.createRow(rowNo);
                            // Gives the footer row an 18-point height; it holds the 14-point bold
                            // label written by insertGrandTotals.
                            row.setHeightInPoints(18);

                            //insert grandtotal
                            insertGrandTotals(conn, workbook, row, dates[1].toString(), dates[2].toString());
                            rowNo++;
                        }

                        FileOutputStream outFile = null;
                        try{
                            //remove the template Sheet
                            workbook.removeSheetAt(0);

                            updateMessage("Finalizing Worksheets..");
                            Thread.sleep(1000);
                            // The finished workbook is written over the extracted template file,
                            // which then serves as the source for the copy to outputFile.
                            outFile = new FileOutputStream(new File(inputFile));
                            workbook.write(outFile);

                            if(outFile != null)
                                outFile.close();

                            functions.CopyFile(new File(inputFile), new File(outputFile));

                            // Clears the progress text once the copy has finished.
                            updateMessage("");
                        }catch(FileNotFoundException ex){
                            ex.printStackTrace();
                            throw new Exception("Invalid directory or file not found");
                        }catch(IOException ex){
                            ex.printStackTrace();
                            throw new Exception("Error occurred while writting excel file to directory");
                        }finally{
                            if(outFile != null)
                                outFile.close();
                            workbook.close();
                            fis.close();
                        }

                    }else{
                        // Also reached when getDatePeriods returned null because no connection was
                        // open.
                        throw new Exception("There is no data available in the table to export.");
                    }

                    return null;
                }

            };
        }
        /**
         * Runs q with no bound parameters after replacing its employee-level GROUP BY/ORDER BY
         * text with a per-date one, so each pay date yields one row. The replacement matches only
         * that exact text; any other q runs unchanged. Returns null when conn is null, otherwise a
         * list of {date, DateStart, DateEnd} strings, empty when nothing matches. SQL errors are
         * printed and rethrown.
         */
        ArrayList<Object[]> getDatePeriods(Connection conn, String q) throws SQLException{
            ArrayList<Object[]> tableDataList = null;
            if(conn != null){
                q = q.replace("GROUP BY `pr`.`date`, `pr`.`empid`, `pr`.`dmid` ORDER BY `pr`.`date`, `pr`.`dmname` ASC", "GROUP BY `pr`.`date` ORDER BY `pr`.`date`");

                try{
                    PreparedStatement ps = conn.prepareStatement(q);
                    ResultSet result = ps.executeQuery();
                    Object[] objArray;
                    tableDataList = new ArrayList<>();

                    while(result.next()){
                        objArray = new Object[3];

                        objArray[0] = result.getString("date");
                        objArray[1] = result.getString("DateStart");
                        objArray[2] = result.getString("DateEnd");

                        tableDataList.add(objArray);

                    }

                    // Under JDBC, closing the statement also closes its current result set, so the
                    // second close finds it already closed.
                    if(ps != null) ps.close();
                    if(result != null) result.close();

                }catch(SQLException ex){
                    ex.printStackTrace();
                    System.out.println("Unable to create PreparedStatement");
                    throw ex;
                }
            }
            return tableDataList;
        }

        /**
         * Runs q without parameters through the varargs overload below.
         */
        ArrayList<Object[]> getTableData(Connection conn, String q) throws SQLException{
            return getTableData(conn, q, new String[0]);
        }

        /**
         * Binds each param as a string to the placeholders in order, params[0] to the first ?.
         * Each result row becomes a 30-element array: index 0 is the int id; 1 to 7 are date,
         * empid, dmid, empname, dmname, dwr and totaldays; 8 to 29 are the amount columns in the
         * order doExport writes them to columns 7 to 28. Returns null when conn is null; SQL
         * errors are printed and rethrown.
         */
        private ArrayList<Object[]> getTableData(Connection conn, String q, String... params) throws SQLException{
            PreparedStatement ps;

            ArrayList<Object[]> tableDataList = null;
            if(conn != null){
                try{
                    ps = conn.prepareStatement(q);
                    for(int i = 0; i < params.length; i++)
                        ps.setString(i + 1, params[i]);
                    ResultSet result = ps.executeQuery();
                    Object[] objArray;
                    tableDataList = new ArrayList<>();

                    while(result.next()){
                        objArray = new Object[30];
                        objArray[0] = result.getInt("id");
                        objArray[1] = result.getString("date");
                        objArray[2] = result.getString("empid");
                        objArray[3] = result.getString("dmid");
                        objArray[4] = result.getString("empname");
                        objArray[5] = result.getString("dmname");
                        objArray[6] = result.getString("dwr");
                        objArray[7] = result.getString("totaldays");
                        objArray[8] = result.getString("GP");
                        objArray[9] = result.getString("Maxicare");
                        objArray[10] = result.getString("EmpShare");
                        objArray[11] = result.getString("13monthpay");
                        objArray[12] = result.getString("SSS");
                        objArray[13] = result.getString("PhilHealth");
                        objArray[14] = result.getString("HDMF");
                        objArray[15] = result.getString("Cashbond");
                        objArray[16] = result.getString("SSSLoans");
                        objArray[17] = result.getString("HDMFLoans");
                        objArray[18] = result.getString("Cash Loan");
                        objArray[19] = result.getString("Cash Advance");
                        objArray[20] = result.getString("Uniform");
                        objArray[21] = result.getString("Clients Charges");
                        objArray[22] = result.getString("License");
                        objArray[23] = result.getString("MeatEgg");
                        objArray[24] = result.getString("PeterOther");
                        objArray[25] = result.getString("OtherDeductions");
                        objArray[26] = result.getString("NetPay");
                        objArray[27] = result.getString("ATMReleased");
                        objArray[28] = result.getString("CashReleased");
                        objArray[29] = result.getString("ATMCASH");

                        tableDataList.add(objArray);
                    }

                    if(ps != null) ps.close();
                    if(result != null) result.close();

                }catch(SQLException ex){
                    ex.printStackTrace();
                    System.out.println("Unable to create PreparedStatement");
                    throw ex;
                }
            }
            return tableDataList;
        }

        /**
         * Creates totalRow rows starting at rowNo and moves rowNo past them; e.g. with rowNo 6 and
         * totalRow 1 it writes row 6 and leaves rowNo at 7. Each row holds one empty cell in
         * column 0 with no borders, since the empty style name matches neither border case. The
         * row argument is overwritten here and changes nothing for the caller.
         */
        private void insertBLANKROW(Workbook workBook, Sheet sheet, Row row, int totalRow){
            for(int r=0; r < totalRow; r++){
                row = sheet.createRow(rowNo);
                insertCellValue(workBook, row, "", 0, "BLACK", 2, "");
                rowNo++;
            }
        }

        /**
         * Writes one group totals row in red: dmName in column 1, then the first row of a query
         * filtered by dmid and the date range and grouped by dmid, into columns 2 to 28. Column 2
         * is an integer, column 6 an empty string, the rest doubles. Returns {dwr, dmName}; when
         * the query gives no row it returns two empty strings, and the row keeps only column 1
         * from this method.
         */
        private String[] insertDMTotals(Connection conn, String dateStart, String dateEnd, Workbook workBook, Row row, String dmName, String id) throws SQLException {
            String[] returnValue = {"", ""};

            insertCellValue(workBook, row, "CONTENT-STYLE", 1, "RED", 2, dmName);

            PreparedStatement ps = conn.prepareStatement(libQueries.getPayrollSummaryXLSXReport("WHERE `pr`.`dmid`=? AND `pr`.`date`=? AND `pr`.`date_end`=? GROUP BY `pr`.`dmid`"));
            ps.setString(1, id);
            ps.setString(2, dateStart);
            ps.setString(3, dateEnd);
            ResultSet rs = ps.executeQuery();

            if(rs != null){

                if(rs.next()){
                    returnValue[0] = rs.getString("dwr");
                    returnValue[1] = dmName;

                    // TotalPosted must parse as an int, because value type 1 uses
                    // Integer.parseInt.
                    insertCellValue(workBook, row, "CONTENT-STYLE", 2, "RED", 1, rs.getString("TotalPosted"));

                    insertCellValue(workBook, row, "CONTENT-STYLE", 3, "RED", 3, rs.getString("dwr"));

                    insertCellValue(workBook, row, "CONTENT-STYLE", 4, "RED", 3, rs.getString("totaldays"));

                    insertCellValue(workBook, row, "CONTENT-STYLE", 5, "RED", 3, rs.getString("TotalAllowablePayroll"));

                    insertCellValue(workBook, row, "CONTENT-STYLE", 6, "RED", 2, "");
                    // Columns 7 to 28 follow the same order as indexes 8 to 29 of getTableData's
                    // rows, so each total sits above the matching employee values.
                    insertCellValue(workBook, row, "CONTENT-STYLE", 7, "RED", 3, rs.getString("GP"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 8, "RED", 3, rs.getString("Maxicare"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 9, "RED", 3, rs.getString("EmpShare"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 10, "RED", 3, rs.getString("13monthpay"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 11, "RED", 3, rs.getString("SSS"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 12, "RED", 3, rs.getString("PhilHealth"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 13, "RED", 3, rs.getString("HDMF"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 14, "RED", 3, rs.getString("Cashbond"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 15, "RED", 3, rs.getString("SSSLoans"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 16, "RED", 3, rs.getString("HDMFLoans"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 17, "RED", 3, rs.getString("Cash Loan"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 18, "RED", 3, rs.getString("Cash Advance"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 19, "RED", 3, rs.getString("Uniform"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 20, "RED", 3, rs.getString("Clients Charges"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 21, "RED", 3, rs.getString("License"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 22, "RED", 3, rs.getString("MeatEgg"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 23, "RED", 3, rs.getString("PeterOther"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 24, "RED", 3, rs.getString("OtherDeductions"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 25, "RED", 3, rs.getString("NetPay"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 26, "RED", 3, rs.getString("ATMReleased"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 27, "RED", 3, rs.getString("CashReleased"));
                    insertCellValue(workBook, row, "CONTENT-STYLE", 28, "RED", 3, rs.getString("ATMCASH"));
                }
            }
            if(ps != null)
                ps.close();
            if(rs != null)
                rs.close();

            return returnValue;
        }

        /**
         * Writes the footer row: a bold 14-point red GRAND TOTAL label in column 1, then the first
         * row of the report query filtered only by the date range, with no GROUP BY, into columns
         * 2 to 28. Thick top and bottom borders set it apart. Column 3 is always written as 0,
         * shown as a dash. When the query gives no row, only the label is written.
         */
        private void insertGrandTotals(Connection conn, Workbook workBook, Row row, String dateStart, String dateEnd) throws SQLException {
            insertCellValue(workBook, row, "FOOTER-STYLE", 1, "RED-BOLD", 2, "GRAND TOTAL");

            String gTotal = libQueries.getPayrollSummaryXLSXReport("WHERE `pr`.`date`=? AND `pr`.`date_end`=? ");
            // Prints the generated SQL to standard output once for every sheet.
            System.out.println("GTotal : " + gTotal);

            PreparedStatement ps = conn.prepareStatement(gTotal);
            ps.setString(1, dateStart);
            ps.setString(2, dateEnd);
            ResultSet rs = ps.executeQuery();

            if(rs != null){
                if(rs.next()){
                    insertCellValue(workBook, row, "FOOTER-STYLE", 2, "RED", 1, rs.getString("TotalPosted"));

                    insertCellValue(workBook, row, "FOOTER-STYLE", 3, "RED", 3, "0");

                    insertCellValue(workBook, row, "FOOTER-STYLE", 4, "RED", 3, rs.getString("totaldays"));

                    insertCellValue(workBook, row, "FOOTER-STYLE", 5, "RED", 3, rs.getString("TotalAllowablePayroll"));

                    insertCellValue(workBook, row, "FOOTER-STYLE", 6, "RED", 2, "");
                    insertCellValue(workBook, row, "FOOTER-STYLE", 7, "RED", 3, rs.getString("GP"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 8, "RED", 3, rs.getString("Maxicare"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 9, "RED", 3, rs.getString("EmpShare"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 10, "RED", 3, rs.getString("13monthpay"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 11, "RED", 3, rs.getString("SSS"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 12, "RED", 3, rs.getString("PhilHealth"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 13, "RED", 3, rs.getString("HDMF"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 14, "RED", 3, rs.getString("Cashbond"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 15, "RED", 3, rs.getString("SSSLoans"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 16, "RED", 3, rs.getString("HDMFLoans"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 17, "RED", 3, rs.getString("Cash Loan"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 18, "RED", 3, rs.getString("Cash Advance"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 19, "RED", 3, rs.getString("Uniform"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 20, "RED", 3, rs.getString("Clients Charges"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 21, "RED", 3, rs.getString("License"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 22, "RED", 3, rs.getString("MeatEgg"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 23, "RED", 3, rs.getString("PeterOther"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 24, "RED", 3, rs.getString("OtherDeductions"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 25, "RED", 3, rs.getString("NetPay"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 26, "RED", 3, rs.getString("ATMReleased"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 27, "RED", 3, rs.getString("CashReleased"));
                    insertCellValue(workBook, row, "FOOTER-STYLE", 28, "RED", 3, rs.getString("ATMCASH"));
                }
            }

            if(ps != null)
                ps.close();
            if(rs != null)
                rs.close();
        }

        /**
         * Creates the cell at cellPos and writes value as an int (type 1), a string (type 2) or a
         * double (type 3). The style is looked up by a key of border name, font color, value type,
         * fill flag and whether a double is positive. On a miss a new style and font are created;
         * on a hit the cached style and its font are reused and the same settings applied again,
         * so each key keeps one style. An unknown border name leaves borders unset, and an unknown
         * color leaves the font's color unset.
         */
        private Cell insertCellValue(Workbook wb, Row row, String borderStyle, int cellPos, String fontColor, int valueType, String value){
            Cell cell = null;
            // Only column 26 in black gets the green fill, and only when its value is zero; e.g.
            // an employee row with ATMReleased 0.00 is filled, while one with 150.00 is not. The
            // && order keeps Double.parseDouble from running on other cells, some of which hold
            // empty strings.
            boolean fill = fontColor.equals("BLACK") && cellPos == 26 && Double.parseDouble(value) == 0;
            // The positive flag is in the key because type 3 uses different number formats for
            // positive and other values; e.g. a red double of 12.5 and a red double of 0 map to
            // two separate styles.
            String key = borderStyle + "|" + fontColor + "|" + valueType + "|" + fill + "|" + (valueType == 3 && value != null && Double.parseDouble(value) > 0);
            CellStyle cached = styles.get(key);
            CellStyle s = cached != null ? cached : wb.createCellStyle();
            // Putting back a cache hit stores the same style under the same key.
            styles.put(key, s);

            if(borderStyle != null && borderStyle.equals("CONTENT-STYLE")){
                s.setBorderTop(BorderStyle.THIN);
                s.setBorderLeft(BorderStyle.THIN);
                s.setBorderRight(BorderStyle.THIN);
                s.setBorderBottom(BorderStyle.THIN);

            }else if(borderStyle != null && borderStyle.equals("FOOTER-STYLE")){
                s.setBorderTop(BorderStyle.THICK);
                s.setBorderLeft(BorderStyle.THIN);
                s.setBorderRight(BorderStyle.THIN);
                s.setBorderBottom(BorderStyle.THICK);
            }


            // A cached style already has its font, so changing f here changes every cell sharing
            // that key; this holds together only because one key always leads to the same font
            // settings.
            Font f = cached != null ? wb.getFontAt(s.getFontIndex()) : wb.createFont();
            DataFormat format = wb.createDataFormat();

            if(fill){
                //Set Background
                s.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
                s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }

            switch(fontColor){
                case "BLACK":
                    f.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
                    break;

                case "BLACK-BOLD":
                    f.setBold(true);
                    f.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
                    break;

                case "RED":
                    f.setColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
                    break;

                case "RED-BOLD":
                    f.setFontHeightInPoints((short)14);
                    f.setBold(true);
                    f.setColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
                    break;
            }
            s.setFont(f);

            cell = row.createCell(cellPos);

            switch(valueType){
                case 1: //integer
                    // value must be an integer string, or parseInt throws. Type 1 is centered with
                    // thousands separators and no decimals, e.g. 1234 shows as 1,234.
                    cell.setCellValue(Integer.parseInt(value));

                    s.setAlignment(HorizontalAlignment.CENTER);

                    s.setDataFormat(format.getFormat("#,###"));
                    break;

                case 2: //string
                    cell.setCellValue(value);
                    break;

                case 3: //double
                    // A null double leaves the cell blank but still applies the style.
                    if(value != null){
                        if(Double.parseDouble(value) > 0){
                            cell.setCellValue(Double.parseDouble(value));
                            // Positive amounts show thousands separators and two decimals, e.g.
                            // 1234.5 shows as 1,234.50.
                            s.setDataFormat(format.getFormat("#,###.00 "));
                        }else{
                            cell.setCellValue(Double.parseDouble(value));
                            s.setDataFormat(format.getFormat("- ")); // zero and negative values are shown as a dash
                        }
                    }
                    break;
            }

            cell.setCellStyle(s);
            // Returns the cell, though every caller here ignores it.
            return cell;
        }

    }
