/*
 * Loads the employees posted to one detachment into an editable table, then writes day-by-day
 * attendance rows for each employee whose total days were filled in. initialize wires the columns,
 * the check-all box and the save button, then starts a background load that fills the shared list
 * _obl and hands it to the table on the FX thread. Saving runs another background task over that
 * list: setupDTR reads detachment and employee data, and doSequence spreads the entered total
 * across the period's days through sequenceQueryExecution. Both tasks assign the conn field, and
 * labels are updated through Platform.runLater.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;

public class DmDTRSetupController {
    
    @FXML
    private TableView<EmployeesObject> dtrTblv;
    
    /**
     * Row list shared by both tasks: replaced by the load task and shown in the table, then
     * iterated by the save task, which expects the load to have run first.
     */
    private ObservableList<EmployeesObject> _obl = null;
    @FXML
    private TableColumn<EmployeesObject, String> empCol;
    @FXML
    private TableColumn<EmployeesObject, String> totalDaysCol;
    @FXML
    private TableColumn<EmployeesObject, Boolean> withHpCol;
    @FXML
    private Label datePeriodLbl;
    @FXML
    private TextField attachFilePath;
    @FXML
    private JFXButton browseBtn;
    @FXML
    private JFXButton saveBtn;
    @FXML
    private Hyperlink addToListHplink;
    /**
     * Connection field reassigned by each background task; the save task closes the one it opens
     * in a finally block.
     */
    private Connection conn = null;
    @FXML
    private Label dmNameLbl;
    @FXML
    private CheckBox checkAllChkbx;
    /**
     * Period bounds kept for the save task; doSequence uses only their day of month, and
     * sequenceQueryExecution takes year and month from the start.
     */
    private String _dateStart;
    private String _dateEnd;
    @FXML
    private JFXSpinner statSpinner;
    @FXML
    private Label statLbl;
    /**
     * Detachment name written on the load thread; it ends up holding the last row's dm_name, or
     * null when no employee is posted, and is then shown through Platform.runLater.
     */
    private String dmName;


    /**
     * Takes the detachment id and period from the caller; since it has parameters, FXMLLoader does
     * not call it, so the opener must call it after loading. The dates are stored before
     * LoadPosted starts so that a later save sees them.
     */
    public void initialize(LoginManager lgnmngr, int dmID, String dateStart, String dateEnd ){
        
        _dateStart = dateStart;
        _dateEnd = dateEnd;
        
         // Reads the public empname property directly rather than going through a getter.
         empCol.setCellValueFactory(event -> event.getValue().empname);

        // No totalDaysProperty() exists on the row class, so PropertyValueFactory falls back to
        // getTotalDays() and the cell shows a snapshot; edits reach the row only through the
        // commit handler below.
        totalDaysCol.setCellValueFactory(new PropertyValueFactory<>("totalDays"));
        totalDaysCol.setCellFactory(TextFieldTableCell.forTableColumn());
        // Stores the typed text as-is; it is parsed with Double.parseDouble only at save time, so
        // non-numeric text makes the save task fail, while blank text is skipped.
        totalDaysCol.setOnEditCommit(event -> event.getTableView().getItems().get(event.getTablePosition().getRow()).setTotalDays(event.getNewValue()));
        
        
        // withHPProperty() exists, so the checkbox cell binds to the row's property and a tick
        // updates isWithHP() directly.
        withHpCol.setCellValueFactory(new PropertyValueFactory<>("withHP"));
        withHpCol.setCellFactory(CheckBoxTableCell.forTableColumn(withHpCol));
        
        checkAllChkbx.setOnAction(event -> {
           
            // Sets the flag on every row; the checkbox cells follow because they are bound to the
            // withHP properties.
            for (int i = 0; i < dtrTblv.getItems().size(); i++) {
                dtrTblv.getItems().get(i).setWithHP(checkAllChkbx.isSelected());
            }
        });
        
        
        saveBtn.setOnAction(event -> saveDTRSetup());
        
        LoadPosted(dmID);
    }
    
    
    /**
     * Shows progress, then runs saveDTR on its own thread; the succeeded and failed handlers run
     * on the FX thread, so they may touch controls directly.
     */
    private void saveDTRSetup(){
        
        statLbl.setText("Setting up..");
        statSpinner.setVisible(true);
        
        Task<Void> saveTask = saveDTR();
        
        saveTask.setOnSucceeded(event -> {
                
                // Reached only after the task's closing two-second pause, so the Done status is
                // visible before the window closes.
                saveBtn.getScene().getWindow().hide();
        });
        
        saveTask.setOnFailed(event ->{
                
                statSpinner.setVisible(false);
                
                // On failure the window stays open and the exception's report message is shown in
                // the error style.
                functions.userControlStatus(statLbl, functions.getBugReportMessage( saveTask.getException()), "error", 10);
        });
        
        new Thread(saveTask).start();
    }
    
    /**
     * Builds the save task. Rows are processed one after another on one connection; a throw from
     * any row stops the loop, closes the connection and fails the task, and rows already written
     * stay in place.
     */
    private Task<Void> saveDTR(){
    
        return new Task<>(){
            
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
               
                    //---init class variable----//
                    conn = DBConnection.mysqlConnect(true);
                    try {
                
                    for(EmployeesObject emp : _obl){
                        // Rows start with an empty string from the load task, so untouched rows
                        // are skipped, and whitespace-only entries are skipped too.
                        if (emp.getTotalDays().trim().isEmpty()) {
                            continue; // no days entered: nothing to set up for this employee
                        }
                        
                        // The boolean result is not used, so an employee or detachment missing
                        // from the database simply produces no rows.
                        setupDTR(conn, emp.getDmID(), emp.getEmpID(), emp.getTotalDays(), _dateStart, _dateEnd, emp.isWithHP());
                        
                        // Labels belong to the FX thread, so status updates are queued with
                        // Platform.runLater rather than set from the task thread.
                        Platform.runLater(() -> {
                            
                            functions.userControlStatus(statLbl, "Setting up.. " + emp.getEmpName(), "info", 5);
                        });
                
                    }
                    } finally {
                        // Runs whether or not a setup threw, so the connection is closed before
                        // the exception reaches setOnFailed.
                        conn.close();
                    }

                Platform.runLater(() -> {
                    statSpinner.setVisible(false);
                    functions.userControlStatus(statLbl,"Done","success", 3);
                 
                });
                
                // Keeps the task running for two seconds after Done is queued, which delays the
                // succeeded handler that hides the window.
                Thread.sleep(2000);
                return null;
            }
        
        };
    }
    
    
    
    
    /**
     * Writes one attendance row for one day of the period. The date string is the start date's
     * year and month plus count without zero padding, so count 5 gives a string ending in -5; the
     * period is therefore expected to lie within the start's month.
     */
    private void sequenceQueryExecution(Connection conn, int empid, int dmid, double days, String dateStart, int count, String rates, String dmDwr, String empDwr, boolean isHolidayTime, int holdayCategory, String empShiftIn, String empShiftOut) throws SQLException, InterruptedException{
    
    
        PreparedStatement pstm = null;
        
        String attendanceDate = functions.getStringDateFormat("yyyy-MM-", dateStart) + String.valueOf(count);
        // Times follow the posted value: 0 leaves both null, 1.0 uses the shift in and shift out,
        // and any other value such as 2.0 or 1.5 stores the shift-in time as both time in and time
        // out.
        String timeIn = (days == 0.0) ? null : empShiftIn;
        String timeOut = (days == 0.0) ? null : (days == 1.0) ? empShiftOut : empShiftIn;

        // Inserts the attendance row only if none exists yet for this employee, detachment and date
        String query = "INSERT INTO attendance_tbl(`empid`, `date`, `total_days`, `timein`, `timeout`, `dmid`, `rates`, `file`, `isdate_holiday`, `holiday_category`, `custom_dwr`, `created_at`) "
                + "SELECT ?, ?, ?, "
                + "?, "
                + "?, "
                + "?, ?, 'File', ?, ?,"
                + "''"
                + " ,NOW() "
                + "FROM DUAL "
                + "WHERE NOT EXISTS ("
                + "SELECT `empid`, `dmid`, `date` "
                + "FROM attendance_tbl "
                + "WHERE `empid`=? "
                + "AND `dmid`=? "
                + "AND `date`=?);";
            // Parameters 10 to 12 repeat the key for the NOT EXISTS check, so a second call for
            // the same employee, detachment and day leaves the first row untouched.
            pstm = conn.prepareStatement(query);
            pstm.setInt(1, empid);
            pstm.setString(2, attendanceDate);
            pstm.setDouble(3, days);
            pstm.setString(4, timeIn);
            pstm.setString(5, timeOut);
            pstm.setString(6, String.valueOf(dmid));
            pstm.setString(7, rates);
            // The holiday flag is stored as 1 or 0; 'File', an empty custom_dwr and NOW() are
            // fixed in the SQL text.
            pstm.setInt(8, (isHolidayTime) ? 1 : 0);
            pstm.setInt(9, holdayCategory);
            pstm.setInt(10, empid);
            pstm.setInt(11, dmid);
            pstm.setString(12, attendanceDate);
            pstm.executeUpdate();

            if (pstm != null) {
                pstm.close();
            }
        
    }
    
    
     /**
      * Spreads the entered total over the period, one row per day from the start's day of month to
      * the end's. totaldaydate is the period length, and comparing the total with it selects one
      * of three cases: equal to, more than or fewer than the period's days. Holidays change which
      * days get 0, 1.0 or 2.0. After the loop a posting row for the pair is added if none exists.
      */
     private void doSequence(Connection conn, int empid, int dmid, double totaldays, int totaldaydate, boolean isPresentOnHoliday, String dateStart, String dateEnd, String rates, String dmDwr, String empDwr, String empShiftIn, String empShiftOut) throws ClassNotFoundException, SQLException, InterruptedException {

   
        PreparedStatement pstm = null;
        ResultSet rs = null;

        // Splits the total through the BigDecimal of its decimal string so the fraction stays
        // exact: 10.5 gives intValue 10 and butal 0.5, and 1.1 gives 0.1 rather than a binary
        // rounding remainder.
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(totaldays));
        // Separate the decimal part from the whole part
        int intValue = bigDecimal.intValue();
        double butal = Double.parseDouble(bigDecimal.subtract(new BigDecimal(intValue)).toPlainString());

        // Starts at the period length, not zero; in the equal and more-days cases this offset is
        // what the doubling thresholds compare against.
        int totaldayscount = totaldaydate;
        // Counts the days counted toward intValue in the fewer-days case.
        int totalinputs = 0;
        double days = 0.0;
        // Counts the non-holiday days already posted as 2.0 in the equal case, up to the number of
        // holidays.
        int plus1Count = 0;
        java.util.Map<Integer, Integer> holidays = new java.util.HashMap<>(); // day -> category of each holiday in the period
        int dateHoliday = 0;
        int holCategory = 0;
        int restDay = 2;

        // Day-of-month numbers of the start and end; the loop walks count from one to the other,
        // inclusive.
        int count = Integer.parseInt(functions.getStringDateFormat("d", dateStart));
        int totaldaysfromdate = Integer.parseInt(functions.getStringDateFormat("d", dateEnd));
        boolean isSequenceRunning = true;

        //---look up holidays within the period ----//
        pstm = conn.prepareStatement("SELECT `id`, "
                + "SUBSTRING_INDEX(`holiday_date`, '-', -1) AS `days`, "
                + "`description`, IF(`category`=0 OR `category` IS NULL, 0, 1 ) AS `HC` "
                + "FROM holidays_tbl "
                + "WHERE `holiday_date` BETWEEN ? AND ? ORDER BY `holiday_date`" 
               );
        // Parameters are month-day strings, so holidays are matched by month and day, and their
        // day number is the part after the last hyphen; HC maps category 0 or null to 0 and
        // anything else to 1.
        pstm.setString(1, functions.getStringDateFormat("MM-dd",dateStart));
        pstm.setString(2, functions.getStringDateFormat("MM-dd", dateEnd));
        rs = pstm.executeQuery();

        // GET RESULTS FROM HOLIDAYS TABLES //
        if (rs.next()) {
            // Presets the first holiday, so dateHoliday is non-zero on every day once any holiday
            // exists, including days before that holiday; it then moves to each holiday as the
            // loop reaches it and stays there afterwards.
            dateHoliday = rs.getInt("days");
            holCategory = rs.getInt("HC");
            do {
                // A second holiday with the same day number overwrites the first one's category.
                holidays.put(rs.getInt("days"), rs.getInt("HC"));
            } while (rs.next());
        }

        Thread.sleep(10);
        //// APPLY SEQUENCE: POST ONE ATTENDANCE ROW PER DAY FROM THE START DAY UP TO THE END DAY
        while (isSequenceRunning) {
            // Each day starts from one full day; the branches post 0, this, this plus one, or this
            // plus the fraction.
            days = 1.0;
            if (holidays.containsKey(count)) { // each holiday of the period is handled on its own day
                dateHoliday = count;
                holCategory = holidays.get(count);
            }

            // Clears the flag, but the current day is still posted, so the end day is included.
            if (count == totaldaysfromdate) {
                isSequenceRunning = false;
            }
///////////////////////////////// EVEN TOTAL DAYS /////////////////////////////////////////////////////////////
            if (totaldays == totaldaydate) {
                // Equal case example: a 30-day period, 30 entered and two holidays not worked. The
                // holiday days post 0, the first two other days post 2.0 and the remaining 26 post
                // 1.0, totalling 30.
                if (dateHoliday != 0) {
                    if (isPresentOnHoliday) {
                        // When holidays are worked every day posts 1.0, flagged as a holiday only
                        // on the holiday's own day.
                        sequenceQueryExecution(conn, empid, dmid, days, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                        totaldayscount++;
                    } else {
                        if (!isPresentOnHoliday && dateHoliday == count) {
                            // SHOULD BE AN OFF IF HOLIDAY IS ACTIVATE, OTHERWISE POST REGULARY
                            sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);

                        } else {
                            // the first posted days carry the days of the holidays off
                            sequenceQueryExecution(conn, empid, dmid, ((!isPresentOnHoliday && plus1Count < holidays.size()) ? (days + 1.0) : days), dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                            totaldayscount++;
                            plus1Count++;
                        }

                    }

                } else {
                    // IF NO HOLIDAY // NORMAL DAY STILL
                    sequenceQueryExecution(conn, empid, dmid, ((totaldayscount < totaldays) ? 0 : days), dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                    totaldayscount++;
                }

                count++;
            } //////////////////////////////// TOTAL DAYS ARE AHEAD /////////////////////////////////////////
            else if (totaldays >= totaldaydate) {

                // The entered total exceeds the period length here. With holidays worked or none:
                // a 15-day period and 18 entered gives totaldayscount 15, 16 and 17 below 18, so
                // the first three days post 2.0 and the other twelve 1.0, totalling 18.
                if (dateHoliday != 0) {
                    if (isPresentOnHoliday) {
                        sequenceQueryExecution(conn, empid, dmid, ((totaldayscount >= totaldays) ? days : (days + 1.0)), dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                        totaldayscount++;
                    } else {
                        if (!isPresentOnHoliday && dateHoliday == count) {
                            // SHOULD BE AN OFF IF HOLIDAY IS ACTIVATE, OTHERWISE POST REGULARY
                            sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                        } else {
                            // Holidays not worked: the threshold adds the holiday count, so with
                            // 15 days, 18 entered and one holiday, the first four other days post
                            // 2.0, the remaining ten post 1.0 and the holiday posts 0, totalling
                            // 18.
                            sequenceQueryExecution(conn, empid, dmid, ((totaldayscount > totaldays + holidays.size() - 1) ? days : (days + 1.0)), dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                            totaldayscount++;
                        }

                    }
                } else {
                    sequenceQueryExecution(conn, empid, dmid, ((totaldayscount >= totaldays) ? days : (days + 1.0)), dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                    totaldayscount++;
                }

                count++;

            } //////////////////// TOTAL DAYS ARE BEHIND ///////////////////////////////////
            else if (totaldays <= totaldaydate) {

                // Fewer days than the period: up to intValue days post 1.0, the last of them gets
                // the fraction added, and the rest post 0. With no holiday, 10.5 over 15 days
                // gives nine days of 1.0, one of 1.5 and five of 0.
                if (dateHoliday > 0) {
                    if (isPresentOnHoliday) {
                        // A worked holiday posts a day flagged as a holiday without counting
                        // toward totalinputs. Example: start day 1, 5 entered, holiday on day 3:
                        // days 1 to 6 post 1.0 with day 3 flagged, and day 7 onward posts 0.
                        if (dateHoliday == count && intValue >= 1) {
                            sequenceQueryExecution(conn, empid, dmid, ((totalinputs == (intValue - 1) && butal > 0)) ? days + butal : days, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                           
                        } else {

                            // When the entered total is above the current holiday's day number, up
                            // to intValue other days are filled; at or below it, up to intValue -
                            // 1, or intValue if the whole part equals that day number. Later days
                            // post 0.
                            if ((dateHoliday != count && totaldays <= dateHoliday && totalinputs < (intValue - 1)) || (intValue >= dateHoliday && totalinputs < intValue)) {
                                sequenceQueryExecution(conn, empid, dmid, ((totalinputs == (intValue - 1) && butal > 0)) ? days + butal : days, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);

                                totalinputs++;
                            } else {
                                sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                            }
                        }

                    } else {
                        // Holidays not worked: the holiday posts 0 and is not counted, so the
                        // entered days fill the other days.
                        if (dateHoliday == count) {
                            sequenceQueryExecution(conn, empid, dmid, 0, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                        } else {
                            sequenceQueryExecution(conn, empid, dmid, (totalinputs >= intValue) ? 0 : ((totalinputs == (intValue - 1) && butal > 0)) ? days + butal : days, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                            totalinputs++;
                        }

                    }
                } else {
                    sequenceQueryExecution(conn, empid, dmid, (totalinputs >= intValue) ? 0 : ((totalinputs == (intValue - 1) && butal > 0)) ? days + butal : days, dateStart, count, rates, dmDwr, empDwr, (dateHoliday == count && isPresentOnHoliday) ? true : false, holCategory, empShiftIn, empShiftOut);
                    totalinputs++;

                }

                count++;
            }

            Thread.sleep(10);
        }
        pstm.close();
        // Adds the employee and detachment posting row after all days are written; NOT EXISTS
        // keeps one row per pair.
        pstm = conn.prepareStatement("INSERT INTO posting_tbl (empid, dmid) "
                + "SELECT " + empid + ", " + dmid + " FROM DUAL WHERE NOT EXISTS ("
                + "    SELECT empid, dmid FROM posting_tbl WHERE empid=" + empid + " AND dmid=" + dmid + "" + ""
                + ");"
        );
        pstm.executeUpdate();

        if (pstm != null) {
            pstm.close();
        }

        if (rs != null) {
            rs.close();
        }
    }
    
    /**
     * Looks up the detachment's rates and the employee's custom rate and shift times. doSequence
     * runs and true is returned only when both ids are found; otherwise nothing is written and
     * false is returned. The finally block closes all four objects even when sequencing throws.
     */
    private boolean setupDTR(Connection conn, String dmID, String empID, String totalDays, String dateStart, String dateEnd, boolean isPresent) throws SQLException, ClassNotFoundException, InterruptedException{
    
        
        boolean returnValue = false;
        ResultSet rs = null;
        PreparedStatement pst = null; 
        
        ResultSet rs1 = null;
        PreparedStatement pst1 = null; 
        
        try {
        pst = conn.prepareStatement("SELECT `id`, `dm_rate_perday`,`dm_dailywagerate` FROM detachments_tbl WHERE `id`=?");
        pst.setString(1, dmID);
        rs = pst.executeQuery();
        
        if(rs.next()){
            
              pst1 = conn.prepareStatement("SELECT `id`, `customdwr`, `shiftin`, `shiftout` FROM employees_tbl WHERE `id`=?");
              pst1.setString(1, empID);
              rs1 = pst1.executeQuery();
              // The period length passed on is the helper's day count plus one; a non-numeric
              // totalDays throws NumberFormatException at the parse, which fails the save task.
              if(rs1.next()){
                  //---EXECUTE SEQUENCING---
                 doSequence(conn, rs1.getInt("id"), rs.getInt("id"), Double.parseDouble(totalDays), (functions.getTotalDaysBetween(dateEnd, dateStart) +1), isPresent, dateStart, dateEnd, rs.getString("dm_rate_perday"), rs.getString("dm_dailywagerate"), rs1.getString("customdwr"), rs1.getString("shiftin"), rs1.getString("shiftout"));
                returnValue = true;
              }else{
                returnValue = false;   
              }
            
        }else{
            returnValue = false;
        }
        
        } finally {
        if(rs != null) { rs.close(); } 
        if(pst != null) { pst.close(); } 
        if(rs1 != null) { rs1.close(); } 
        if(pst1 != null) { pst1.close(); } 
        }
        
        return returnValue;
    }

    /**
     * Runs the load on its own thread; both handlers are empty, so a failed load shows no message
     * and the table stays unfilled.
     */
    private void LoadPosted(int id) {
    
        Task<Void> loadTask = LoadPostedEmployees(id);
        
        loadTask.setOnSucceeded(event -> {});
        
        loadTask.setOnFailed(event -> {});
        
        new Thread(loadTask).start();
    }
    
    /**
     * Builds the load task. A fresh list replaces _obl, and each posting row of the detachment
     * whose employee has pay_freq 0 or null becomes a table row with blank total days. The list
     * and the detachment name go to the FX thread once the list is filled.
     */
    private Task<Void> LoadPostedEmployees(int id) {

        return new Task<>() {

            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {

                // Shown only through runLater after the loop, so the table receives the list
                // already filled.
                _obl = FXCollections.observableArrayList();

                PreparedStatement pstm = null;
                ResultSet rs = null;

                dmName = null;
              
                    conn = DBConnection.mysqlConnect(false);
                 
                    // GROUP BY on employee and detachment yields one row per pair even if
                    // posting_tbl holds duplicates.
                    pstm = conn.prepareStatement("SELECT `pst`.`empid`, `pst`.`dmid`, CONCAT(`emp`.`lastname`, ', ', `emp`.`firstname`) AS empname, `dm`.`dm_name`,emp.`shiftin`, emp.`shiftout`, emp.`rateperday` AS emprates, emp.`customdwr` AS empdwr, dm.`dm_dailywagerate` AS dmdwr, dm.`dm_rate_perday` AS dmrates "
                            + "FROM posting_tbl pst "
                            + "INNER JOIN employees_tbl emp ON `pst`.`empid`=`emp`.`id` "
                            + "INNER JOIN detachments_tbl dm ON `pst`.`dmid`=`dm`.`id` "
                            + "WHERE IFNULL(`emp`.`pay_freq`,0)=0 AND `pst`.`dmid`=" + id + " "
                            + "GROUP BY `pst`.`empid`, `pst`.`dmid` "
                            + "ORDER BY `pst`.`dmid` ASC"
                    );
                    rs = pstm.executeQuery();
                    while (rs.next()) {
                        
                        dmName = rs.getString("dm_name");
                        
                        // Rows start with an empty total, so nothing is saved for a row until a
                        // number is typed in; withHP starts false.
                        _obl.add(
                                new EmployeesObject(
                                        rs.getString("dmid"),
                                        rs.getString("empid"),
                                        rs.getString("empname"),
                                        ""
                                        )
                        );
                    }
                

                Platform.runLater(() -> {
                    
                    dmNameLbl.setText(dmName);
                   
                    dtrTblv.setItems(_obl);
               
                });
               

                if (rs != null) {
                    rs.close();
                }

                if (pstm != null) {
                    pstm.close();
                }

                return null;
            }
        };
    }

    
    
      /**
       * One table row: the ids and name as string properties read by the cell factories and the
       * save task, the typed total days, and the holiday-worked flag bound to the checkbox column.
       * It is a non-static inner class, so each instance belongs to a controller instance.
       */
      public class EmployeesObject {
        
        public StringProperty dmid;
        public StringProperty empid;
        public StringProperty empname;
        public StringProperty totalDays;
     
        /**
         * Private, with withHPProperty() exposed so that PropertyValueFactory("withHP") binds the
         * checkbox cells to it.
         */
        private BooleanProperty withHP;
       
        
         /**
          * All values, including ids, are kept as strings; setupDTR passes the ids to setString
          * when querying.
          */
         public EmployeesObject(String dmidValue, String empidValue, String empnameValue, String totalDaysValue) {
           
            dmid = new SimpleStringProperty(dmidValue);
            empid = new SimpleStringProperty(empidValue);
            empname = new SimpleStringProperty(empnameValue);
            totalDays = new SimpleStringProperty(totalDaysValue);
            withHP = new SimpleBooleanProperty(false);
           
                       
        }
         
        public void setWithHP(boolean value) {
            withHP.set(value);
        }

        public boolean isWithHP() {
            return withHP.get();
        }

        public BooleanProperty withHPProperty() {
            return withHP;
        }
        
        
        public void setTotalDays(String totaldays){
        
            totalDays.set(totaldays);
        
        }
        
        /**
         * Read by saveDTR to skip blank rows and by setupDTR to parse the total.
         */
        public String getTotalDays(){
        
          return totalDays.get();
        
        }
        
        public void setDmID(String value) {
          dmid.set(value);
        }

        public String getDmID() {
          return dmid.get();
        }
        
        public void setEmpID(String value) {
          empid.set(value);
        }

        public String getEmpID() {
          return empid.get();
        }
        
        public void setEmpName(String value) {
          empname.set(value);
        }

        public String getEmpName() {
          return empname.get();
        }
        
        
        
    }
    
}
