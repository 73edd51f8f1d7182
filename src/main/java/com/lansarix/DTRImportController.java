/*
 * Lets the user pick an Excel workbook, lists its sheets in the table, and after a confirmed click
 * on one sheet imports that sheet's rows for the period passed to initialize. The sheet list and
 * the import each run as a background javafx Task that reads the workbook with Apache POI. The
 * import finds each row's detachment and employee in MySQL through setupDTR, which writes one
 * attendance row per day of the period through doSequence and sequenceQueryExecution. For the
 * "dtr" or "pr" import type it then compares the sheet's amounts with payroll_proc_view and logs
 * each outcome as a row in the same table. The isReadyToSelect flag switches the table between
 * sheet picker and import log, while timelogsData, dmname and conn are fields written by the
 * import thread.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class DTRImportController {

	@FXML private TextField attachFilePath;
	@FXML private JFXButton browseBtn;
	@FXML private ImageView refreshImageView11;
	@FXML private TableView<ImportDTR> importTblv;
	/**
	 * Import log that importPR and setupDTR append to on the worker thread; the table is only ever
	 * given copies of it.
	 */
	private ObservableList<ImportDTR> timelogsData;
	/**
	 * One row per workbook sheet, built by getSheetList; each row's id is the sheet's position in
	 * the workbook.
	 */
	private ObservableList<ImportDTR> sheetsData;
	@FXML private TableColumn<ImportDTR, String> dmCol;
	@FXML private TableColumn<ImportDTR, String> employeeCol;
	@FXML private TableColumn<ImportDTR, String> totalDaysCol;
	@FXML private TableColumn<ImportDTR, String> actionCol;
	@FXML private Label formStatusLbl;
	@FXML private JFXProgressBar progBar;
	/**
	 * Opened by importPR and kept here, so addDeduction can only be used once an import has
	 * assigned it.
	 */
	private Connection conn = null;
	private int count = 0, importFails = 0;
	
	private int _selectedSheet = 0;
	
	/**
	 * selectedFile is set by the browse button; _selectType, _dateStart and _dateEnd come from
	 * initialize, and the dates feed both the confirmation text and setupDTR.
	 */
	private String _selectType = null, selectedFile = null, selectedDatePeriod = null, _dateStart = null, _dateEnd = null;
	/**
	 * True only while the table lists sheets: set after getSheetList succeeds and cleared when an
	 * import starts, so clicking a log row does nothing.
	 */
	private boolean isReadyToSelect = false;
	/**
	 * A field rather than a local because the workbook.forEach lambda in getSheetList cannot
	 * change a local variable.
	 */
	private int sheetNum = 0;
	/**
	 * The detachment name taken from the last header row read; it lives in a field so the later
	 * employee rows, and the lambdas that read it, see it.
	 */
	private String dmname = null;
	
	/**
	 * Must run before the form is used: it stores the import type and period, binds three table
	 * columns, and wires the row click and browse handlers. The type is compared with "dtr" and
	 * "pr" inside importPR, and the two date strings are formatted through
	 * functions.getStringDateFormat.
	 */
	public void initialize(LoginManager lgmnr, String type, String dateStart, String dateEnd) {
		_selectType = type;
		_dateStart = dateStart;
		_dateEnd = dateEnd;
		dmCol.setCellValueFactory(cellData -> cellData.getValue().dmname);
		employeeCol.setCellValueFactory(cellData -> cellData.getValue().empname);
		totalDaysCol.setCellValueFactory(cellData -> cellData.getValue().totaldays);
		
		// Every row created by the table gets a click handler; the handler checks isReadyToSelect
		// itself, so the same row factory serves both the sheet list and the log.
		importTblv.setRowFactory( tv -> {
		    TableRow<ImportDTR> row = new TableRow<>();
		    row.setOnMouseClicked(event -> {
		        // Only a single click on a row holding an item counts; clicks on empty filler rows
		        // are ignored.
		        if (event.getClickCount() == 1 && (!row.isEmpty()) ) {
		            if (isReadyToSelect) {
		            	ImportDTR imp = row.getItem();
			        	JFXAlert alert = new JFXAlert((Stage) importTblv.getScene().getWindow());
						alert.initModality(Modality.APPLICATION_MODAL);
						alert.setOverlayClose(false);
						
						JFXDialogLayout layout = new JFXDialogLayout();
						layout.setHeading(new Label("Confirmation"));
						// Shows the period stored by initialize, so the user confirms which dates
						// the sheet's days will be written against.
						layout.setBody(new Label("This will be done for the period of " + functions.getStringDateFormat("MMM. dd ", _dateStart) + " ~ " + functions.getStringDateFormat("MMM. dd, yyyy", _dateEnd)+"\n\nAre you sure?"));
						
						JFXButton okBtn = new JFXButton("YES");
						JFXButton cancelBtn = new JFXButton("CANCEL");
						HBox hbox = new HBox(okBtn, cancelBtn);
						
						okBtn.getStyleClass().add("dialog-accept");
						okBtn.setOnAction( e -> {
							alert.hideWithAnimation();
							isReadyToSelect = false; // the table now lists the import's log, not sheets
							// Emptied at once so the sheet list disappears; the worker thread
							// fills the table again with log copies as rows are imported.
							importTblv.getItems().clear();
							// imp.getID() is the sheet's workbook position that getSheetList gave
							// the row, which is the index that importPR passes to getSheetAt.
							Task<Void> importTask = importPR(selectedFile, type, imp.getID());
							// Both handlers run on the JavaFX thread; on failure the exception is
							// turned into a bug-report message that stays in the status label for
							// 10.
							importTask.setOnSucceeded(workerEvent -> { progBar.setVisible(false); });
							importTask.setOnFailed(workerEvent -> {
								progBar.setVisible(false);
								functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(importTask.getException()), "error", 10);
						    });
							// Runs on its own thread so the dialog and table stay responsive while
							// rows are read and written.
							new Thread(importTask).start();
							progBar.setVisible(true);
							functions.userControlStatus(formStatusLbl, "Initializing Sheet " + imp.getDmName(), "info", 5);
						});
						
						cancelBtn.getStyleClass().add("dialog-accept");
						// Only closes the dialog; isReadyToSelect stays true, so the user can
						// click another sheet.
						cancelBtn.setOnAction( e -> {
							e.consume();
							alert.hideWithAnimation();
						});
						
						layout.setActions(hbox);
						alert.setContent(layout);
						alert.showAndWait();
		            }
		        }
		    });
		    return row ;
		});
		
		browseBtn.setOnAction( e -> {
			// A null result (the chooser was closed without a file) leaves the form unchanged.
			File file = functions.getFilePathString("Import File", "ExcelFile");
			if (file != null) {
				selectedFile = file.getAbsolutePath();
				attachFilePath.setText(file.getName());
				progBar.setVisible(true);
				functions.userControlStatus(formStatusLbl, "Checking for available Sheets..", "info", 0);
				// Sheet listing reads the whole workbook, so it runs off the JavaFX thread like
				// the import.
				Task<Void> getSheetLstTask = getSheetList(file.getAbsolutePath());
				getSheetLstTask.setOnSucceeded(workerEvent -> {
					progBar.setVisible(false);
					functions.userControlStatus(formStatusLbl, "Select Sheet to begin..", "info", 0);
					// Clicking a sheet starts an import only from here on; if listing fails the
					// flag is left as it was.
					isReadyToSelect = true;
			    });
				getSheetLstTask.setOnFailed(workerEvent -> {
					progBar.setVisible(false);
					functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(getSheetLstTask.getException()), "error", 10);
			    });
			    
				new Thread(getSheetLstTask).start();
				
			}
		});
	}
	
	/**
	 * Inserts one attendance row for day number count of dateStart's month, with days as the day's
	 * credited amount. The row is skipped when empid, dmid and date already exist, so running an
	 * import again neither duplicates nor overwrites a day.
	 */
	private void sequenceQueryExecution(Connection conn, int empid, int dmid, double days, String dateStart, int count, String rates, String dmDwr, String empDwr, boolean isHolidayTime, int holdayCategory, String empShiftIn, String empShiftOut) throws SQLException, InterruptedException {
		PreparedStatement pstm = null;
		// Only year and month come from dateStart; the day is appended unpadded, so count 5 gives
		// a string ending in "-5".
		String date = functions.getStringDateFormat("yyyy-MM-", dateStart) + String.valueOf(count);
		String query = "INSERT INTO attendance_tbl(`empid`, `date`, `total_days`, `timein`, `timeout`, `dmid`, `rates`, `file`, `isdate_holiday`, `holiday_category`, `custom_dwr`, `created_at`) " +
					   "SELECT ?, ?, ?, ?, ?, ?, ?, 'File', ?, ?,'' ," + "NOW() FROM DUAL WHERE NOT EXISTS (SELECT `empid`, `dmid`, `date` FROM attendance_tbl WHERE " +
					   "`empid`=? AND `dmid`=? AND `date`=?);";
		pstm = conn.prepareStatement(query);
		pstm.setInt(1, empid);
		pstm.setString(2, date);
		pstm.setDouble(3, days);
		// A zero day gets no time in; a full day of 1 gets the shift out as time out, and any
		// other nonzero amount (such as 2 or 1.5) gets the shift in as time out as well.
		pstm.setString(4, (days == 0) ? null : empShiftIn);
		pstm.setString(5, (days == 0) ? null : (days == 1) ? empShiftOut : empShiftIn);
		pstm.setString(6, String.valueOf(dmid));
		pstm.setString(7, rates);
		// Stored as 1 only when the caller flagged the day as a holiday that was worked.
		pstm.setInt(8, (isHolidayTime) ? 1 : 0);
		pstm.setInt(9, holdayCategory);
		pstm.setInt(10, empid);
		pstm.setInt(11, dmid);
		pstm.setString(12, date);
		pstm.executeUpdate();
		if (pstm != null) { pstm.close(); }
	}
	
	/**
	 * Spreads totaldays (the sheet's day total) across the days of the period, from dateStart's
	 * day-of-month to dateEnd's, one insert per day. It picks one of three branches by comparing
	 * totaldays with totaldaydate (the period's date count passed in by setupDTR), handles
	 * holidays in the period, and finally records the employee/detachment pair in posting_tbl.
	 */
	private void doSequence(Connection conn, int empid, int dmid, double totaldays, int totaldaydate, boolean isPresentOnHoliday, String dateStart, String dateEnd, String rates, String dmDwr, String empDwr, String empShiftIn, String empShiftOut) throws ClassNotFoundException, SQLException, InterruptedException {
        PreparedStatement pstm = null;
        ResultSet rs = null;
        // Splitting through BigDecimal of the decimal string keeps the fraction exact: 12.5 gives
        // wholeDays 12 and fractionalDays 0.5, with no binary remainder.
        BigDecimal totalDaysDecimal = new BigDecimal(String.valueOf(totaldays));
        int wholeDays = totalDaysDecimal.intValue();
        double fractionalDays = Double.parseDouble((totalDaysDecimal.subtract(new BigDecimal(wholeDays))).toPlainString());
        // totaldayscount starts at the date count and counts days written in the equal and greater
        // branches; totalinputs counts worked days placed in the smaller branch.
        int totaldayscount = totaldaydate, totalinputs = 0;
        double days = 0;
        // plus1Count counts the non-holiday days that received an extra day in the equal branch;
        // dateHoliday stays 0 when the period has no holidays.
        int plus1Count = 0, dateHoliday = 0, holCategory = 0, restDay = 2;
        java.util.Map<Integer, Integer> holidays = new java.util.HashMap<>(); // day -> category of each holiday in the period

        // count is a day-of-month number, both the day being written and the loop position; the
        // loop ends after the day equal to dateEnd's day.
        int count = Integer.parseInt(functions.getStringDateFormat("d", dateStart)), totaldaysfromdate = Integer.parseInt(functions.getStringDateFormat("d", dateEnd));
        boolean isSequenceRunning = true;

        // Matches holiday dates by their "MM-dd" text for the period; `days` is the text after the
        // last '-' and HC folds the category to 0 for zero or null and to 1 otherwise.
        pstm = conn.prepareStatement("SELECT `id`, SUBSTRING_INDEX(`holiday_date`, '-', -1) AS `days`, `description`, IF(`category`=0 OR `category` IS NULL, 0, 1 ) AS `HC` " +
        							 "FROM holidays_tbl WHERE `holiday_date` BETWEEN ? AND ? ORDER BY `holiday_date`");
        pstm.setString(1, functions.getStringDateFormat("MM-dd", dateStart));
        pstm.setString(2, functions.getStringDateFormat("MM-dd", dateEnd));
        rs = pstm.executeQuery();
        // The first holiday seeds dateHoliday and holCategory so that the holiday branches are
        // taken from the first day; every holiday goes into the map.
        if (rs.next()) {
        	dateHoliday = rs.getInt("days"); holCategory = rs.getInt("HC");
        	do { holidays.put(rs.getInt("days"), rs.getInt("HC")); } while (rs.next());
        }
        Thread.sleep(10);
        // isSequenceRunning is cleared during the last day's pass, so that day is still written
        // before the loop stops.
        while(isSequenceRunning) {
            // Reset each pass: the branches credit 1, 2 (days + 1), a fraction above 1, or 0.
            days = 1;
            if (holidays.containsKey(count)) { dateHoliday = count; holCategory = holidays.get(count); } // each holiday of the period is handled on its own day
            if (count == totaldaysfromdate) isSequenceRunning = false;
            // Days on the sheet equal the dates in the period, so each date normally gets 1.
            if (totaldays == totaldaydate) {
                if (dateHoliday != 0) {
                	if (isPresentOnHoliday) {
	                    // Present on holidays: every date gets 1, and the holiday date carries the
	                    // holiday flag.
	                    sequenceQueryExecution(conn, empid, dmid, days, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
	                    totaldayscount += 1;
                	} else if (!isPresentOnHoliday && dateHoliday == count) {
                		sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
	                } else {
                		// Holiday dates get 0 and the first holidays.size() non-holiday dates get
                		// 2: over 15 dates with totaldays 15 and one holiday, the first other date
                		// gets 2, the holiday 0 and the rest 1, still 15.
                		sequenceQueryExecution(conn, empid, dmid, (!isPresentOnHoliday && plus1Count < holidays.size()) ? days+1 : days, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
	                    totaldayscount += 1;
	                    plus1Count += 1;
                	}
                } else {
                    // With no holiday, totaldayscount starts equal to totaldays, so it is never
                    // less and every date gets 1.
                    sequenceQueryExecution(conn, empid, dmid, (totaldayscount < totaldays) ? 0 : days, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
                    totaldayscount += 1;
                }
                count += 1;
            } else if (totaldays >= totaldaydate) {
                if (dateHoliday != 0) {
                	if (isPresentOnHoliday) {
	                    // Dates get 2 while totaldayscount is below totaldays: 15 dates with
	                    // totaldays 17 give 2 on the first two dates and 1 on the rest, 17 in all.
	                    sequenceQueryExecution(conn, empid, dmid, (totaldayscount >= totaldays ) ? days : days + 1, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
	                    totaldayscount += 1;
	                } else if(!isPresentOnHoliday && dateHoliday == count) {
	                	// A holiday not worked gets 0 and does not advance totaldayscount.
	                	sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
	                } else {
	                    // The threshold is raised by the holiday count to make up the holiday's 0:
	                    // 15 dates, totaldays 17 and one holiday give 2 on the first three other
	                    // dates, 1 on the remaining eleven and 0 on the holiday, 17 in all.
	                    sequenceQueryExecution(conn, empid, dmid, (totaldayscount > totaldays + holidays.size() - 1) ? days : days + 1, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut);
	                    totaldayscount += 1;
	                }
                } else {
                    sequenceQueryExecution(conn, empid, dmid, ((totaldayscount >= totaldays)) ? days : days + 1, dateStart, count, rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn, empShiftOut  );
                    totaldayscount += 1;
                }
                count += 1;
            } else if (totaldays <= totaldaydate) {
                if (dateHoliday > 0) {
                	if (isPresentOnHoliday) {
	                	// A worked holiday is credited without advancing totalinputs.
	                	if (dateHoliday == count && wholeDays >= 1) {
	                		sequenceQueryExecution(conn, empid, dmid, (totalinputs == (wholeDays - 1)) && (fractionalDays > 0) ? days + fractionalDays : days, dateStart, count,
	        								   rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn,  empShiftOut);
	                	} else if ((dateHoliday != count && totaldays <= dateHoliday && totalinputs < (wholeDays - 1)) || (wholeDays >= dateHoliday && totalinputs < wholeDays) ) {
	                		sequenceQueryExecution(conn, empid, dmid, (totalinputs == (wholeDays - 1)) && (fractionalDays > 0) ? days + fractionalDays : days, dateStart, count,
								   rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn,  empShiftOut);
	                		totalinputs += 1;
	                	} else {
	                		sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count,
									   rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn,  empShiftOut);
	                	}
                	} else {
                		// A holiday that was not worked gets 0 and does not use up one of the
                		// worked days.
                		if (dateHoliday == count) {
                    		sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count,
	                				   rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn,  empShiftOut);
                		} else {
	                		// The last whole day absorbs the fraction: wholeDays 10 and
	                		// fractionalDays 0.5 give 1 on nine dates, 1.5 on the tenth and 0 on
	                		// every later date.
	                		sequenceQueryExecution(conn, empid, dmid, (totalinputs >= wholeDays) ? 0 : (totalinputs == (wholeDays - 1)) && (fractionalDays > 0) ? days + fractionalDays : days, dateStart, count,
		  								   rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn,  empShiftOut);
		                	totalinputs += 1;
                		}
                	}
                } else {
                    // Same placement without holidays: with 15 dates and totaldays 10.5, the first
                    // nine get 1, the tenth 1.5 and the last five 0.
                    sequenceQueryExecution(conn, empid, dmid, (totalinputs >= wholeDays) ? 0 : (totalinputs == (wholeDays - 1)) && (fractionalDays > 0) ? days + fractionalDays : days, dateStart, count,
  								   rates, dmDwr, empDwr, ((dateHoliday == count && isPresentOnHoliday) ? true : false), holCategory, empShiftIn,  empShiftOut);
                    totalinputs += 1;
                }
                count += 1;
            }

            // A short pause after each day's insert.
            Thread.sleep(10);
        }
        // The holiday statement is closed before pstm is reused for the posting insert; its result
        // set is closed at the end.
        pstm.close();
        // Records the employee/detachment pair once; later imports find the row and insert
        // nothing. The two ints are written straight into the SQL text.
        pstm = conn.prepareStatement("INSERT INTO posting_tbl (empid, dmid) " +
                					 "SELECT "+empid+", "+dmid+" FROM DUAL " +
                					 "WHERE NOT EXISTS (" +
                									"    SELECT empid, dmid FROM posting_tbl WHERE empid="+empid+" AND dmid="+dmid+"" +
                							   ");");
        pstm.executeUpdate();
        if (pstm != null) { pstm.close(); }
        if (rs != null) { rs.close(); }
    }

	/**
	 * Lists the workbook's sheets as table rows whose id is the sheet's position, the index that
	 * importPR later opens.
	 */
	private Task<Void> getSheetList(String file){
		return new Task<Void>() {
			@Override
			protected Void call() throws IOException, InvalidFormatException {
				// Reset so a second browse numbers its sheets from 0 again.
				sheetNum = 0;
				sheetsData = FXCollections.observableArrayList();
				// WorkbookFactory picks the reader from the file's contents, so both .xls and
				// .xlsx open here.
				Workbook workbook = WorkbookFactory.create(new File(file));
				workbook.forEach(sheet -> {
					sheetsData.add(new ImportDTR(
									sheetNum,
									sheet.getSheetName(),
									"",
									"",
									"",
									"",
									""
								));
					sheetNum = sheetNum + 1;
				});
				// The list was built on the worker thread; only the handover to the table runs on
				// the JavaFX thread.
				Platform.runLater( () -> { importTblv.setItems(sheetsData); });
				return null;
			}
		};
	}

	/**
	 * Reads the chosen sheet row by row. Header rows set the current detachment name, and each
	 * employee row is passed to setupDTR, then checked against the payroll view according to
	 * importType. A copy of the log is shown after every employee row.
	 */
	private Task<Void> importPR(String file, String importType, int selectedSheet){
		return new Task<Void>() {
			@Override
			protected Void call() throws FileNotFoundException, IOException, InterruptedException, SQLException, ClassNotFoundException, InvalidFormatException, Exception {
				
				PreparedStatement pst = null, pst1 = null;
				ResultSet rs = null, rs1 = null;
				// Labels in sheet order from column 7: entry i is read from column 7 + i, so the
				// 21 labels span columns 7 to 27. Entries 0–9 and 17–20 are columns of
				// payroll_proc_view; entries 10–16 are `type` values in other_deduction_view.
				List<String> colls = Arrays.asList("GP", "Maxicare", "EmpShare", "13monthpay", "SSS", "PhilHealth", "HDMF", "Cashbond", "SSSLoans", "HDMFLoans", "Cash Loan", "Cash Advance", "Uniform", "Clients Charges", "License", "Egg Collection", "Other", "OtherDeductions", "NetPay", "ATMReleased", "CashReleased" );
				 
				// Kept in the conn field as well as passed to setupDTR.
				conn = DBConnection.mysqlConnect(true);
				
				timelogsData = FXCollections.observableArrayList();
				Workbook workbook = WorkbookFactory.create(new File(file));
				// selectedSheet is the position assigned by getSheetList.
				Sheet sheet = workbook.getSheetAt(selectedSheet);
				DataFormatter dataFormatter = new DataFormatter();
                FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator(); // .xls as well as .xlsx, both offered by the chooser
                
                String totalDays = null,  totals = null, dmnameCheck = null, isPresent = null, withMaxicare = null, cashBasis = null;
                int count = 0, rowCount = 0;
                
				// Uses only non-blank column 0 to spot a header row, and only the tests below to
				// spot an employee row; any other row is passed over.
				for (Row row : sheet) {
					
					String cellValueStr = dataFormatter.formatCellValue(row.getCell(0), evaluator); // check if dmname
					String empname = dataFormatter.formatCellValue(row.getCell(1), evaluator);
					totalDays = dataFormatter.formatCellValue(row.getCell(6), evaluator); //Total Days
					cashBasis = dataFormatter.formatCellValue(row.getCell(26), evaluator); //Cash Basis
					totals = dataFormatter.formatCellValue(row.getCell(33), evaluator); // Total Deduction
					isPresent = dataFormatter.formatCellValue(row.getCell(41), evaluator); // Present on holiday flag
					
					// A non-blank column 0 marks a detachment header, whose name is read from
					// column 1 of that row.
					if (cellValueStr != null && !"".equals(cellValueStr) && !" ".equals(cellValueStr)) {
						dmname = dataFormatter.formatCellValue(row.getCell(1), evaluator);
					}
					
					// An employee row has a blank column 0, a name that is non-blank and contains
					// neither "termi" nor "REF", and a total-days cell that is neither blank nor
					// "- 0", the formatted zero these checks treat as empty.
					if ( 
						(cellValueStr == null || "".equals(cellValueStr) || " ".equals(cellValueStr)) && 
						(empname != null && !empname.equals("") && !empname.equals(" ") && !empname.contains("termi") && !empname.contains("REF") ) && 
						(totalDays != null && !totalDays.equals("") && !totalDays.equals("- 0")  ) 
					)  {
						
						// A non-empty Total Deduction cell decides, for "pr" imports, whether each
						// deduction is compared or all four posting flags are set to 1.
						boolean withDeduction = (totals != null && !totals.equals("") && !totals.equals("- 0") ) ? true : false;
						
						// True for the first employee under a new detachment name (and for the
						// very first employee row), which adds a numbered heading to the log; the
						// rest of this branch matches the else branch.
						if ( (dmnameCheck == null) ? dmname != null : !dmnameCheck.equals(dmname) ) {
							
							Platform.runLater( () -> { functions.userControlStatus(formStatusLbl, dmname + " -> " + empname, "info", 0); });
							timelogsData.add(new ImportDTR(
									0,
									(++count)+". "+dmname,
									"",
									"",
									"",
									"",
									""
								));
							
							// A column-41 value of "1" means the employee was present on holidays;
							// setupDTR returns "dmid-empid" or null when a name cannot be matched.
							String ids = setupDTR(conn, dmname, empname, totalDays, _dateStart, _dateEnd, (isPresent.equals("1") ? true : false));
						
							// The GP cell text is compared with FORMAT(`GP`, 2), so it matches
							// only when the cell shows the same two-decimal, comma-grouped text.
							if ( (ids != null) && importType.equals("dtr") ) {
								String checkGP = dataFormatter.formatCellValue(row.getCell(7), evaluator);
								if ( (checkGP != null && !checkGP.equals("") && !checkGP.equals("- 0")) ) {
									// Element 0 is the detachment id and element 1 the employee
									// id, the order setupDTR builds.
									String[] arr = ids.split("-");
									pst = conn.prepareStatement("SELECT `id` FROM payroll_proc_view "
															  + "WHERE `dmid`=? AND `empid`=? AND FORMAT(`GP`, 2)=?");
						            pst.setString(1, arr[0]);
						            pst.setString(2, arr[1]);
						            pst.setString(3, checkGP);
						            rs = pst.executeQuery();
						           
						            if (rs.next()) {
						            	timelogsData.add(new ImportDTR(
												0,
												" -> " + empname + " : Check GP ="+checkGP,
												"Passed",
												"",
												"",
												"",
												""
											));
						            } else {
						            	timelogsData.add(new ImportDTR(
												0,
												" -> " + empname + " : Check GP ="+checkGP,
												"!Equal",
												"",
												"",
												"",
												""
											));
						            }
						            if (rs != null) rs.close();
						            if (pst != null) pst.close();
								}
							}
							
							if ( ids != null && importType.equals("pr") ) {
								
								String[] arr = ids.split("-");
								if (withDeduction) {
									
									// All four flags are cleared before the sheet's deduction
									// columns are compared.
									pst = conn.prepareStatement("UPDATE posting_tbl SET no_maxicare = 0, no_govdeduction = 0, no_govloans = 0, no_otherdeduction = 0 WHERE `dmid`=? AND `empid`=? ");
									pst.setString(1, arr[0]);
									pst.setString(2, arr[1]);
									pst.executeUpdate();
									
									// index walks colls while col walks the sheet from column 7,
									// keeping each label in step with its cell.
									int index = 0, col = 7;
									pst = conn.prepareStatement("SELECT FORMAT(`GP`, 2) AS GP, "
																  + "FORMAT(`Maxicare`, 2) AS Maxicare, "
																  + "FORMAT(`EmpShare`, 2) AS EmpShare, "
																  + "FORMAT(`13monthpay`, 2) AS 13monthpay, "
																  + "FORMAT(`SSS`, 2) AS SSS, "
																  + "FORMAT(`PhilHealth`, 2) AS PhilHealth, "
																  + "FORMAT(`HDMF`, 2) AS HDMF, "
																  + "FORMAT(`Cashbond`, 2) AS Cashbond, "
																  + "FORMAT(`SSSLoans`, 2) AS SSSLoans, "
																  + "FORMAT(`HDMFLoans`, 2) AS HDMFLoans, "
																  + "FORMAT(`OtherDeductions`, 2) AS OtherDeductions, "
																  + "FORMAT(`NetPay`, 2) AS NetPay, "
																  + "FORMAT(`ATMReleased`, 2) AS ATMReleased, "
																  + "FORMAT(`CashReleased`,2) AS CashReleased "
																  + "FROM payroll_proc_view "
															  	  + "WHERE dmid=? AND empid=?");
						            pst.setString(1, arr[0]);
						            pst.setString(2, arr[1]);
						            rs = pst.executeQuery();
						           
						            if (rs.next()) {
						            	
						            	for (String d : colls) {
						            		
						            		String colValue = dataFormatter.formatCellValue(row.getCell(col), evaluator);
						            		
						            		if  (colValue != null && !colValue.equals("") && !colValue.equals("- 0") ) {
						            			
						            			// Payroll-view amounts are compared as FORMAT(…, 2)
						            			// text with the cell text, and a mismatch logs
						            			// "!Equal".
						            			if ( ( index >= 0 && index <= 9) || (index >= 17 && index<= 20) ) {
						            				if (!rs.getString(d).equals(colValue) ) {
						            					timelogsData.add(new ImportDTR( 0, " -> " + empname + " : "+ d +"="+colValue, "!Equal", "", "", "", "" ));
						            				} 
						            			} else if ( index >= 10 && index <= 16) {
						            				// For these entries only whether a row of that type
						            				// exists is checked; a missing row logs "!Equal" and
						            				// the amount is not compared.
						            				pst1 = conn.prepareStatement("SELECT id, FORMAT(`installment`, 2) AS Amount FROM other_deduction_view WHERE dmid=? AND empid=? AND `type`=?");
						    			            pst1.setString(1, arr[0]);
						    			            pst1.setString(2, arr[1]);
						    			            pst1.setString(3, d);
						    			            rs1 = pst1.executeQuery();
						    			            if ( !rs1.next() ) {
							            				timelogsData.add(new ImportDTR( 0, " -> " + empname + " : "+ d +"="+colValue, "!Equal", "", "", "", "" ));
							            			}
						    			            
						    			            if (rs1 != null) rs1.close();
											        if (pst1 != null) pst1.close();
						            				
						            			}
						            			
						            		}
						            		// Advanced for every label, including empty cells, so
						            		// the label-to-column pairing never shifts.
						            		index += 1; col += 1;
						            		Thread.sleep(10);
						            	}
										
						            }
						           
						            if (rs != null) rs.close();
						            if (pst != null) pst.close();
									
								} else {
									// No deductions on the sheet: all four flags are set to 1 for
									// this pair.
									pst = conn.prepareStatement("UPDATE posting_tbl SET no_maxicare = 1, no_govdeduction = 1, no_govloans = 1, no_otherdeduction = 1 WHERE `dmid`=? AND `empid`=? ");
									pst.setString(1, arr[0]);
									pst.setString(2, arr[1]);
									pst.executeUpdate();
								}
							}
							
						} else {
							
							// Same employee handling as the heading branch above, without adding a
							// heading row.
							Platform.runLater( () -> { functions.userControlStatus(formStatusLbl, dmname + " -> " + empname, "info", 0); });
							
							String ids = setupDTR(conn, dmname, empname, totalDays, _dateStart, _dateEnd, (isPresent.equals("1") ? true : false));
							
							if ( (ids != null) && importType.equals("dtr") ) {
								String checkGP = dataFormatter.formatCellValue(row.getCell(7), evaluator);
								if ( (checkGP != null && !checkGP.equals("") && !checkGP.equals("- 0")) ) {
									String[] arr = ids.split("-");
									pst = conn.prepareStatement("SELECT `id` FROM payroll_proc_view "
															  + "WHERE `dmid`=? AND `empid`=? AND FORMAT(`GP`, 2)=?");
						            pst.setString(1, arr[0]);
						            pst.setString(2, arr[1]);
						            pst.setString(3, checkGP);
						            rs = pst.executeQuery();
						           
						            if (rs.next()) {
						            	timelogsData.add(new ImportDTR(
												0,
												" -> " + empname + " : Check GP ="+checkGP,
												"Passed",
												"",
												"",
												"",
												""
											));
						            } else {
						            	timelogsData.add(new ImportDTR(
												0,
												" -> " + empname + " : Check GP ="+checkGP,
												"!Equal",
												"",
												"",
												"",
												""
											));
						            }
						            if (rs != null) rs.close();
						            if (pst != null) pst.close();
								}
							}
							
							if ( ids != null && importType.equals("pr") ) {
								
								String[] arr = ids.split("-");
								if (withDeduction) {
									
									pst = conn.prepareStatement("UPDATE posting_tbl SET no_maxicare = 0, no_govdeduction = 0, no_govloans = 0, no_otherdeduction = 0 WHERE `dmid`=? AND `empid`=? ");
									pst.setString(1, arr[0]);
									pst.setString(2, arr[1]);
									pst.executeUpdate();
									
									int index = 0, col = 7;
									pst = conn.prepareStatement("SELECT FORMAT(`GP`, 2) AS GP, "
																  + "FORMAT(`Maxicare`, 2) AS Maxicare, "
																  + "FORMAT(`EmpShare`, 2) AS EmpShare, "
																  + "FORMAT(`13monthpay`, 2) AS 13monthpay, "
																  + "FORMAT(`SSS`, 2) AS SSS, "
																  + "FORMAT(`PhilHealth`, 2) AS PhilHealth, "
																  + "FORMAT(`HDMF`, 2) AS HDMF, "
																  + "FORMAT(`Cashbond`, 2) AS Cashbond, "
																  + "FORMAT(`SSSLoans`, 2) AS SSSLoans, "
																  + "FORMAT(`HDMFLoans`, 2) AS HDMFLoans, "
																  + "FORMAT(`OtherDeductions`, 2) AS OtherDeductions, "
																  + "FORMAT(`NetPay`, 2) AS NetPay, "
																  + "FORMAT(`ATMReleased`, 2) AS ATMReleased, "
																  + "FORMAT(`CashReleased`,2) AS CashReleased "
																  + "FROM payroll_proc_view "
															  	  + "WHERE dmid=? AND empid=?");
						            pst.setString(1, arr[0]);
						            pst.setString(2, arr[1]);
						            rs = pst.executeQuery();
						           
						            if (rs.next()) {
						            	
						            	for (String d : colls) {
						            		
						            		String colValue = dataFormatter.formatCellValue(row.getCell(col), evaluator);
						            		
						            		if  (colValue != null && !colValue.equals("") && !colValue.equals("- 0") ) {
						            			
						            			if ( ( index >= 0 && index <= 9) || (index >= 17 && index<= 20) ) {
						            				if (!rs.getString(d).equals(colValue) ) {
						            					timelogsData.add(new ImportDTR( 0, " -> " + empname + " : "+ d +"="+colValue, "!Equal", "", "", "", "" ));
						            				} 
						            			} else if ( index >= 10 && index <= 16) {
						            				pst1 = conn.prepareStatement("SELECT id, FORMAT(`installment`, 2) AS Amount FROM other_deduction_view WHERE dmid=? AND empid=? AND `type`=?");
						    			            pst1.setString(1, arr[0]);
						    			            pst1.setString(2, arr[1]);
						    			            pst1.setString(3, d);
						    			            rs1 = pst1.executeQuery();
						    			            if ( !rs1.next() ) {
							            				timelogsData.add(new ImportDTR( 0, " -> " + empname + " : "+ d +"="+colValue, "!Equal", "", "", "", "" ));
							            			}
						    			            
						    			            if (rs1 != null) rs1.close();
											        if (pst1 != null) pst1.close();
						            				
						            			}
						            			
						            		}
						            		index += 1; col += 1;
						            		Thread.sleep(10);
						            	}
										
						            }
						           
						            if (rs != null) rs.close();
						            if (pst != null) pst.close();
									
								} else {
									pst = conn.prepareStatement("UPDATE posting_tbl SET no_maxicare = 1, no_govdeduction = 1, no_govloans = 1, no_otherdeduction = 1 WHERE `dmid`=? AND `empid`=? ");
									pst.setString(1, arr[0]);
									pst.setString(2, arr[1]);
									pst.executeUpdate();
								}
							}
							
						}
						
						// Remembered so the next employee row under the same detachment gets no
						// new heading.
						dmnameCheck = dmname;
						Thread.sleep(50);
						ObservableList<ImportDTR> logShown = FXCollections.observableArrayList(timelogsData); // the table gets a copy: this thread keeps adding to timelogsData
						// The copy is handed over on the JavaFX thread, which replaces the shown
						// log with the latest state.
						Platform.runLater( () -> { importTblv.setItems(logShown); });
					}
					
					// Stops once rowCount reaches the sheet's last row number.
					if (rowCount == sheet.getLastRowNum()) break;
					rowCount += 1;
				}
				workbook.close();
				if (pst != null) {pst.close();}
				
				return null;
			}
		};
	}
	
	/**
	 * Resolves a detachment and an employee from the sheet's names and, when both are found,
	 * writes the period's attendance through doSequence and returns "detachmentId-employeeId".
	 * Each outcome is appended to timelogsData, and null means a name could not be matched.
	 */
	public String setupDTR(Connection conn, String dmname, String empname, String totalDays, String dateStart, String dateEnd, boolean isPresent) throws SQLException, ClassNotFoundException, InterruptedException {
		String returnValue = null;
		ResultSet rs = null, rs1 = null;
		PreparedStatement pst = null, pst1 = null;
		
		// A partial LIKE match; the first active detachment whose name contains dmname is used.
		pst = conn.prepareStatement("SELECT `id`, `dm_rate_perday`,`dm_dailywagerate` FROM detachments_tbl WHERE `dm_name` LIKE ? AND IFNULL(`dm_isactive`, 0)=1 LIMIT 1");
		pst.setString(1, "%"+dmname+"%");
		rs = pst.executeQuery();
		if (rs.next()) {
			// Matches "lastname, firstname" containing empname, and the ORDER BY puts the exact
			// name first.
			pst1 = conn.prepareStatement("SELECT `id`, `customdwr`, `shiftin`, `shiftout` FROM employees_tbl WHERE CONCAT(`lastname`, ', ', `firstname`) LIKE ? ORDER BY CONCAT(`lastname`, ', ', `firstname`)=? DESC LIMIT 1");
			pst1.setString(1, "%"+empname+"%");
			pst1.setString(2, empname); // the exact name before any name that only contains it
			rs1 = pst1.executeQuery();
			if (rs1.next()) {
				// The sheet's total is parsed as a double, and the period's date count comes from
				// functions.getTotalDaysBetween plus one.
				doSequence(conn, rs1.getInt("id"), rs.getInt("id"), Double.parseDouble(totalDays), functions.getTotalDaysBetween(dateEnd,dateStart)+1, isPresent, dateStart, dateEnd, rs.getString("dm_rate_perday"), rs.getString("dm_dailywagerate"), rs1.getString("customdwr"), rs1.getString("shiftin"), rs1.getString("shiftout"));
				timelogsData.add(new ImportDTR( 0, " -> " + empname + " : Setup DTR", "Done", "", "", "", "" ));
				// Built from the detachment id, a hyphen and the employee id; importPR splits it
				// back on "-".
				returnValue = rs.getString("id") +"-"+ rs1.getString("id");
			} else {
				timelogsData.add(new ImportDTR( 0, " -> " + empname, "Error EmpName", "", "", "", "" ));
				returnValue = null;
			}
		} else {
			timelogsData.add(new ImportDTR( 0, " -> " + empname, "Error DmtName", "", "", "", "" ));
			returnValue = null;
		}
		
		if (rs != null) rs.close();
        if (pst != null) pst.close();
        if (rs1 != null) rs1.close();
        if (pst1 != null) pst1.close();
		
		return returnValue;
	}
	
	/**
	 * Maps a category number to its deduction group name: 1, 7, and 8 or 9 have their own names,
	 * and every other number falls to "Other Deduction".
	 */
	public static String getSelectedDeductionCategory(int category) {
		String returnValue = null;
		
		switch (category) {
			case 1: returnValue = "Maxicare"; break;
			case 7: returnValue = "Cash Bond"; break; 
			case 8: case 9: returnValue = "Gov Loans"; break;
			default: returnValue = "Other Deduction"; break;
		}
		
		return returnValue;
	}
	
	/**
	 * Inserts a deduction for the employee/detachment pair unless one with the same description
	 * exists. A "Cash Advance" also gets an installment equal to its amount, and the statement
	 * runs on the conn field set by importPR.
	 */
	private void addDeduction(String dmid, String empid, String deductionName, String category, String deductionAmount) throws SQLException {
		PreparedStatement pst = null;
        pst = conn.prepareStatement("INSERT INTO deduction_tbl (  `empid`,  `dmid`,  `date`,  `description`,  `category`,  `amount`,"+((deductionName.equals("Cash Advance")) ? "  `installment`," : "")+"  `created_at`) " + 
        						     " SELECT ?,?,'2019-06-01', ?, ?, ?"+((deductionName.equals("Cash Advance")) ? ",?" : "")+", NOW() " + 
        						     "FROM DUAL " + 
        						     "WHERE NOT EXISTS (SELECT empid, dmid, description FROM deduction_tbl WHERE empid=? AND dmid=? AND description=?);");
        // The running index absorbs the optional installment parameter: the NOT EXISTS values
        // start at 6 normally and at 7 for a Cash Advance.
        int paramIndex = 1;
        pst.setString(paramIndex++, empid);
        pst.setString(paramIndex++, dmid);
        pst.setString(paramIndex++, deductionName);
        pst.setString(paramIndex++, category);
        pst.setString(paramIndex++, deductionAmount);
        if (deductionName.equals("Cash Advance")) pst.setString(paramIndex++, deductionAmount);
        pst.setString(paramIndex++, empid);
        pst.setString(paramIndex++, dmid);
        pst.setString(paramIndex++, deductionName);
        pst.executeUpdate();
	}
	
	/**
	 * Table row model used both for sheet rows and for log lines. In log lines dmname holds the
	 * message and empname the status, such as "Passed", "!Equal", "Done" or an error; only dmname,
	 * empname and totaldays are bound to columns.
	 */
	class ImportDTR {
		
		/**
		 * Holds the sheet position for sheet rows; log rows use 0.
		 */
		public IntegerProperty id;
		public StringProperty dmname;
		public StringProperty empname;
		public StringProperty totaldays;
		public StringProperty dateStart;
		public StringProperty dateEnd;
		public StringProperty isPresentHP;

		public ImportDTR(int id, String dmnameValue, String empnameValue, String totaldaysValue, String dateStartValue, String dateEndValue, String isPresentValue) {
			this.id = new SimpleIntegerProperty(id);
			this.dmname = new SimpleStringProperty(dmnameValue);
			this.empname = new SimpleStringProperty(empnameValue);
			this.totaldays = new SimpleStringProperty(totaldaysValue);
			this.dateStart = new SimpleStringProperty(dateStartValue);
			this.dateEnd = new SimpleStringProperty(dateEndValue);
			this.isPresentHP = new SimpleStringProperty(isPresentValue);
		}

		public void setID(int value) {id.set(value);}
		public int getID() {return id.get();}

		public void setIsPresent(String value) {isPresentHP.set(value);}
		public String getIsPresent() {return isPresentHP.get();}
		
		public void setDateStart(String value) {dateStart.set(value);}
		public String getDateStart() {return dateStart.get();}

		public void setDateEnd(String value) {dateEnd.set(value);}
		public String getDateEnd() {return dateEnd.get();}

		public void setDmName(String value) {dmname.set(value);}
		public String getDmName() {return dmname.get();}
		
		public void setEmpName(String value) {empname.set(value);}
		public String getEmpName() {return empname.get();}
		
		public void setTotalDays(String value) {totaldays.set(value);}
		public String getTotalDays() {return totaldays.get();}
		
	}

}
