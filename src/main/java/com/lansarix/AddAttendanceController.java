/*
 * Drives a form that creates a new attendance row or edits an existing one, using JavaFX controls
 * and a MySQL database. initialize wires the controls and starts a background task that loads the
 * detachment names and feeds employee names to autocompletion. Only after that task succeeds, and
 * only for an existing record (id above 0), a second task fills the form from the stored row.
 * Saving first resolves the typed "lastname, firstname" to an employee id when none is known, then
 * inserts or updates the row and copies any browsed attachment into files/Documents under the
 * working directory. The background tasks share controller fields (ids, rates, holiday flags, the
 * connection) and send UI updates back through Platform.runLater.
 */
package com.lansarix;

import com.lansarix.utils.AutoCompleteComboBoxListener;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;
import com.jfoenix.controls.JFXTimePicker;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.ImageView;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

public class AddAttendanceController {

    @FXML
    private DatePicker datePayDtpick;
    @FXML
    private ComboBox detachmentListCmbx;
    @FXML
    private TextField totalratesTxtbx;
    @FXML
    private TextField attachFilePath;
    private Label browseFileBtn;

    @FXML
    private ImageView refreshImageView11;
    @FXML
    private TextField totalDaysTxtbx;
    @FXML
    private Label formStatusLbl;
    @FXML
    private JFXSpinner statusSpinner;
    @FXML
    private JFXButton saveBtn;

    /**
     * Attendance record id. 0 makes the next save an insert; above 0, the save updates that row.
     * It is reset to 0 after each successful save and by Clear All.
     */
    private int _id;
    /**
     * Employee id written by the save. Any edit of the name box sets it back to 0, so the save
     * then looks the name up first. A lookup with no match leaves it at 0, and the save is
     * refused.
     */
    private int _empID;
    /**
     * Detachment id, set when a detachment is picked or a record is loaded. It is written to both
     * the attendance row and posting_tbl.
     */
    private int _dmID;
    /**
     * Set once any save succeeds, and read through isMakeChanges by whoever opened the form.
     */
    private boolean _isMakeChanges;
    @FXML
    private JFXTimePicker timeInTimepicker;
    @FXML
    private JFXTimePicker timeOutTimePicker;
    @FXML
    private TextField nameTxtbx;
    @FXML
    private Hyperlink clearAllBtn;

    @FXML
    private JFXButton browseBtn;
    /**
     * Absolute path and bare name of the file picked with Browse. The name is shown in the form
     * and is also the target name under files/Documents.
     */
    private String filePath;
    private String selectedFile;
    @FXML
    private JFXButton viewAttachFileBtn;
    @FXML
    private TextField dwrTxtbx;

    /**
     * Current autocompletion binding on the name box, replaced each time a name is added.
     */
    private AutoCompletionBinding<String> autoCompleteSearch;
    /**
     * Employee names offered for autocompletion. As a set, it does not add a name twice when the
     * same names are loaded again.
     */
    private Set<String> possibleWords = new HashSet<>();
    /**
     * dmDWR is the picked detachment's daily wage rate. When it is null, the DWR box is disabled
     * and no custom rate is stored.
     */
    private String empname, file, totaldays, date, dmRates, dmDWR, dmName, customDWR;
    private LocalTime timeIn, timeOut;
    /**
     * Shared connection, replaced by each background task that opens one. checkHoliday uses
     * whichever connection was opened last.
     */
    private Connection conn;

    /**
     * Holiday flags for the chosen date, set by checkHoliday or a loaded record and written by the
     * save. _isHolidayTime is 1 for a holiday; _HolidayCategory is 0 for regular and 1 for
     * special.
     */
    private int _isHolidayTime, _HolidayCategory;

    /**
     * Adds one name and rebuilds the autocompletion binding. The old binding is disposed first so
     * the box does not carry several popups. Called on the FX thread once per employee row.
     */
    private void nameList(String newWord) {
        possibleWords.add(newWord);
        if (autoCompleteSearch != null) {
            autoCompleteSearch.dispose();
        }
        autoCompleteSearch = TextFields.bindAutoCompletion(nameTxtbx, possibleWords);
    }

    /**
     * Takes the record id (0 for a new entry) and a preselected employee id and name; lmngr is not
     * used here. The name listener is added after the name is set, so the passed employee id
     * survives until the name text changes.
     */
    public void initialize(LoginManager lmngr, int id, int empid, String empname) {
        _id = id;
        _empID = empid;
        _dmID = 0;
        _isMakeChanges = false;
        saveBtn.setText("Save & New");
        viewAttachFileBtn.setDisable(true);

        datePayDtpick.setConverter(functions.setDatePickerProperties("MMM. dd, yyyy"));
        nameTxtbx.setText(empname);
        nameTxtbx.textProperty().addListener((o, oldName, newName) -> _empID = 0); // another name is looked up on save
        // Defaults the date to the start of the current pay period from the main form. This preset
        // does not run the holiday check.
        datePayDtpick.setValue(functions.stringToLocalDate(FormMainController.getCurrentStartDatePeriod()));
        // Reacts only while the picker has focus, so user picks are checked but setValue calls
        // from loading or clearing are not. The key holds month and day only, e.g. Dec. 25 becomes
        // "12-25", so holidays match regardless of year.
        datePayDtpick.setOnAction(event -> {
            if (datePayDtpick.isFocused()) {
                try {
                    checkHoliday(datePayDtpick.getValue().format(DateTimeFormatter.ofPattern("MM-dd")));
                } catch (SQLException ex) {
                    Logger.getLogger(AddAttendanceController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        browseBtn.setOnAction(event -> {
            File file = functions.getFilePathString("Select Picture", "File");
            if (file != null) {
                filePath = null;
                selectedFile = null;
                filePath = file.getAbsolutePath();
                selectedFile = file.getName();
                attachFilePath.setText(selectedFile);
                // A file with the same name already in files/Documents triggers a prompt, and the
                // save button text changes to confirm. Saving then copies the picked file to that
                // same path.
                if (new File(System.getProperty("user.dir") + "/files/Documents/" + selectedFile).exists()) {
                    functions.userControlStatus(formStatusLbl, "This file is already exist, Do you want to replace it?", "info", 5);
                    saveBtn.setText("Yes & Save");
                } else {
                    saveBtn.setText("Save & New");
                }
            }

        });
        // Opens the copy under files/Documents by name, not the originally picked path.
        viewAttachFileBtn.setOnAction((event) -> {
            openDocFile(selectedFile);
        });
        totalDaysTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        totalratesTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));

        // Resetting _id and _empID makes the next save an insert that looks the employee up again.
        // The DWR box, _dmID and the picked file fields are left as they are.
        clearAllBtn.setOnAction(event -> {
            nameTxtbx.setText("");
            totalDaysTxtbx.setText("");
            datePayDtpick.setValue(null);
            detachmentListCmbx.setValue(null);
            totalratesTxtbx.setText("");
            timeInTimepicker.setValue(null);
            timeOutTimePicker.setValue(null);
            attachFilePath.setText("");
            _empID = 0;
            _id = 0;
            datePayDtpick.requestFocus();
        });
        // Fetches the picked detachment's rates in the background, again only for focused,
        // user-driven changes. Setting the combo while loading a record therefore keeps the stored
        // rates.
        detachmentListCmbx.setOnAction((e) -> {
            if (detachmentListCmbx.isFocused()) {
                if (detachmentListCmbx.getValue() != null) {
                    statusSpinner.setVisible(true);
                    Task<ObservableList<String>> loadDMTask = getID(0, null, detachmentListCmbx.getValue().toString());
                    loadDMTask.setOnSucceeded(event -> {
                        statusSpinner.setVisible(false);
                        if (detachmentListCmbx.getValue() != null) {
                            totalDaysTxtbx.requestFocus();
                        }
                        // A detachment with no daily wage rate leaves dmDWR null, which disables
                        // the DWR box.
                        dwrTxtbx.setDisable(dmDWR == null);
                    });
                    loadDMTask.setOnFailed(event -> {
                        statusSpinner.setVisible(false);
                        functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
                    });
                    new Thread(loadDMTask).start();
                }
            }

        });

        // Save stays disabled while name, date or detachment is empty, or total days is empty or
        // above 2. For example, "2" allows saving and "3" does not.
        saveBtn.disableProperty().bind(Bindings.createBooleanBinding(() -> nameTxtbx.getText().trim().isEmpty(), nameTxtbx.textProperty())
                .or(Bindings.createBooleanBinding(() -> totalDaysTxtbx.getText().trim().isEmpty() || Integer.parseInt(totalDaysTxtbx.getText())>2, totalDaysTxtbx.textProperty()))
                .or(Bindings.createBooleanBinding(() -> detachmentListCmbx.getValue() == null, detachmentListCmbx.valueProperty()))
                .or(Bindings.createBooleanBinding(() -> datePayDtpick.getValue() == null, datePayDtpick.valueProperty())));

        saveBtn.setOnAction((e) -> {
            
            statusSpinner.setVisible(true);
            // Inserts when _id is 0 and updates when it is above 0. The task is built now but
            // started only once the employee id is known.
            Task<Void> saveTask = LoadAttendance(_id, _id > 0);
            saveTask.setOnSucceeded(event -> {
                // Clears only the per-employee fields. Date, detachment and rates stay, so the
                // next entry for the same day and post needs just a name and days; zeroing _id
                // makes that next save an insert.
                _isMakeChanges = true;
                nameTxtbx.setText("");
                totalDaysTxtbx.setText("");

                timeInTimepicker.setValue(null);
                timeOutTimePicker.setValue(null);
                _empID = 0;
                _id = 0;
                statusSpinner.setVisible(false);
                nameTxtbx.requestFocus();
            });
            saveTask.setOnFailed(event -> {
                statusSpinner.setVisible(false);
                functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(saveTask.getException()), "error", 10);
            });

            // Splits the typed name and looks it up. On success _empID holds the id, or stays 0
            // when no employee matches.
            Task<ObservableList<String>> getIDTask = getID(1, nameTxtbx.getText(), null);
            getIDTask.setOnSucceeded(event -> {

                // Runs on the FX thread once the lookup finishes. The spinner is hidden here while
                // the save task, if started, carries on.
                if (_empID > 0) {
                    new Thread(saveTask).start();
                } else {
                    functions.userControlStatus(formStatusLbl, "Invalid Employee Name", "error", 10);
                    nameTxtbx.requestFocus();
                }
                statusSpinner.setVisible(false);
            });
            getIDTask.setOnFailed(event -> {
                statusSpinner.setVisible(false);
                functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(getIDTask.getException()), "error", 10);
            });
            // _empID is 0 after any edit of the name, so a lookup comes first. Otherwise the id
            // passed to initialize, or one found earlier, is used directly.
            if (_empID == 0) {
                new Thread(getIDTask).start();
            } else {
                new Thread(saveTask).start();
            }
        });
        // Built here but started only from the detachment-list success handler below. An existing
        // record's detachment is therefore set after the combo items are in place.
        statusSpinner.setVisible(true);
        Task<Void> loadTask = LoadAttendance(_id, false);
        loadTask.setOnSucceeded(event -> {
            statusSpinner.setVisible(false);
        });
        loadTask.setOnFailed(event -> {
            statusSpinner.setVisible(false);
            functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10);
        });

        // Runs first: loads detachment names and, in the same task, the employee names for
        // autocompletion.
        Task<ObservableList<String>> dmListTask = getID(0, null, null);
        dmListTask.setOnSucceeded(event -> {
            detachmentListCmbx.setItems(dmListTask.getValue());
            // Makes the combo filter its items as the user types.
            new AutoCompleteComboBoxListener<>(detachmentListCmbx);
            statusSpinner.setVisible(false);
            if (_id > 0) {
                new Thread(loadTask).start();
            }
        });
        dmListTask.setOnFailed(event -> {
            statusSpinner.setVisible(false);
            functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(dmListTask.getException()), "error", 10);
        });
        new Thread(dmListTask).start();

    }

    /**
     * Opens the file off the FX thread. A missing file ends in the failed handler, which shows the
     * error on the status label.
     */
    private void openDocFile(String file) {
        statusSpinner.setVisible(true);
        Task<Void> openTask = openDocsFile(file);
        openTask.setOnSucceeded(event -> {
            statusSpinner.setVisible(false);
        });
        openTask.setOnFailed((event) -> {
            statusSpinner.setVisible(false);
            functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(openTask.getException()), "error", 10);
        });
        new Thread(openTask).start();
    }

    private Task<Void> openDocsFile(String file) {
        return new Task<Void>() {
            @Override
            protected Void call() throws IOException, Exception {

                File docFile = new File(System.getProperty("user.dir") + "/files/Documents/" + file);
                // Throws when the copy is missing, which shows as a form error. When the desktop
                // API is unsupported, nothing opens and the task still succeeds.
                if (docFile.exists()) {
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(docFile);
                    }
                } else {
                    throw new Exception("File not exist");
                }

                return null;
            }
        };

    }

    /**
     * True once at least one save has succeeded in this form.
     */
    public boolean isMakeChanges() {
        return _isMakeChanges;
    }

    /**
     * Runs on the FX thread using the shared connection. Both flags reset to 0 first, so picking a
     * non-holiday date clears a previous holiday.
     */
    private void checkHoliday(String date) throws SQLException {

        _isHolidayTime = 0;
        _HolidayCategory = 0;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        // HC becomes 0 when category is 0 or NULL and 1 for any other value, so e.g. category 2 is
        // reported as a special holiday.
        pstm = conn.prepareStatement("SELECT id, description, IF(category=0 OR category IS NULL, 0, 1 ) AS HC FROM holidays_tbl WHERE holiday_date = '" + date + "'");
        rs = pstm.executeQuery();
        if (rs.next()) {
            _isHolidayTime = 1;
            _HolidayCategory = rs.getInt("HC");
            functions.userControlStatus(formStatusLbl, (rs.getInt("HC")==0?"Regular Holiday \"": "Special Holiday \"" )+rs.getString("description")+"\"", "info", 5);
        }
        rs.close();
        pstm.close();
    }

/**
 * Background lookup with two modes. Type 0 loads either the picked detachment's rates (dmName
 * given) or the undeleted detachment names, and in both cases feeds every undeleted employee name
 * to autocompletion. Type 1 resolves empName to _empID. The returned list is empty except when
 * detachment names are loaded.
 */
private Task<ObservableList<String>> getID(int type, String empName, String dmName) {
        return new Task<ObservableList<String>>() {
            @Override
            protected ObservableList<String> call() throws ClassNotFoundException, SQLException, Exception {
                ObservableList<String> _obl = null;
                _obl = FXCollections.observableArrayList();
                // Opens a new connection and stores it in the shared field, which checkHoliday
                // later uses.
                conn = DBConnection.mysqlConnect(false);
                PreparedStatement pstm = null;
                ResultSet rs = null;
                switch (type) {
                    case 0: //populate detachments
                        if (dmName != null) {
                            dmRates = null;
                            dmDWR = null;
                            pstm = conn.prepareStatement("SELECT id, dm_rate_perday, dm_dailywagerate FROM detachments_tbl WHERE dm_name=? LIMIT 1");
                            pstm.setString(1, dmName);
                            rs = pstm.executeQuery();
                            if (rs.next()) {
                                dmRates = rs.getString("dm_rate_perday");
                                dmDWR = rs.getString("dm_dailywagerate");
                                _dmID = rs.getInt("id");
                                // Copies the values to the boxes on the FX thread. The fields stay
                                // set for the save, which compares the DWR box with dmDWR.
                                Platform.runLater(() -> {
                                    totalratesTxtbx.setText(dmRates);
                                    dwrTxtbx.setText(dmDWR);
                                });

                            }
                        } else {
                            pstm = conn.prepareStatement("SELECT dm_name FROM detachments_tbl WHERE deleted_at IS NULL");
                            rs = pstm.executeQuery();
                            while (rs.next()) {
                                _obl.add(rs.getString("dm_name"));
                            }
                        }
                        // Runs on both type 0 branches, so picking a detachment also re-adds every
                        // employee name; the set keeps them unique.
                        pstm = conn.prepareStatement("SELECT lastname, firstname FROM employees_tbl WHERE deleted_at IS NULL");
                        rs = pstm.executeQuery();
                        while (rs.next()) {
                            // Builds names as "lastname, firstname", the same form that type 1
                            // splits.
                            String name = rs.getString("lastname") + ", " + rs.getString("firstname");
                            Platform.runLater(() -> nameList(name));
                        }
                        break;
                    case 1:
                        // The comma separates the two parts: "A, B" gives lastname "A" and
                        // firstname "B". Only the firstname part is trimmed, and any text after a
                        // second comma is ignored.
                        if (!empName.contains(",")) {
                            throw new Exception("Invalid Employee Name");
                        }
                        String[] arr = empName.split(",");
                        pstm = conn.prepareStatement("SELECT id FROM employees_tbl WHERE lastname=? AND firstname=? LIMIT 1");
                        pstm.setString(1, arr[0]);
                        pstm.setString(2, arr[1].trim());
                        rs = pstm.executeQuery();
                        // With no match, _empID stays 0, which the save handler reports as an
                        // invalid name.
                        if (rs.next()) {
                            _empID = rs.getInt("id");
                        }
                        break;
                }
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                return _obl;
            }
        };
}
    
    
    /**
     * Saves or loads by id. Id 0 inserts a new row from the form; any other id either updates that
     * row from the form or reads it into the form, as isUpdate chooses. It reads the controls from
     * the worker thread and sends UI changes through Platform.runLater.
     */
    private Task<Void> LoadAttendance(int id, boolean isUpdate) {
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, IOException, Exception {
                PreparedStatement pstm = null;
                ResultSet rs = null;
                switch (id) {
                    case 0: //New Attendance
                        conn = DBConnection.mysqlConnect(true);
                        pstm = conn.prepareStatement("INSERT INTO attendance_tbl(empid, date, total_days, timein, timeout, dmid, rates, file, isdate_holiday, holiday_category, custom_dwr, created_at) VALUES(?,?,?,?,?,?,?,?,?,?,?,NOW())");

                        pstm.setInt(1, _empID);
                        pstm.setString(2, datePayDtpick.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        pstm.setString(3, totalDaysTxtbx.getText());
                        // Unset times are stored as an empty string, set ones as LocalTime text
                        // such as "08:30".
                        pstm.setString(4, timeInTimepicker.getValue() != null ? timeInTimepicker.getValue().toString() : "");
                        pstm.setString(5, timeOutTimePicker.getValue() != null ? timeOutTimePicker.getValue().toString() : "");
                        pstm.setInt(6, _dmID);
                        pstm.setString(7, totalratesTxtbx.getText());
                        pstm.setString(8, attachFilePath.getText());
                        pstm.setInt(9, _isHolidayTime);
                        pstm.setInt(10, _HolidayCategory);
                        // custom_dwr is stored only when the box differs from the detachment's
                        // rate. With a rate of "500", a box of "550" stores "550" and a box of
                        // "500" stores null.
                        if (dmDWR != null) {
                            pstm.setString(11, !dmDWR.equals(dwrTxtbx.getText()) ? dwrTxtbx.getText() : null);
                        } else {
                            pstm.setString(11, null);
                        }
                        pstm.executeUpdate();

                        // Records the employee's posting to the detachment once; the NOT EXISTS
                        // guard skips the insert when that pair already exists.
                        pstm = conn.prepareStatement("INSERT INTO posting_tbl (empid, dmid) SELECT " + _empID + ", " + _dmID + " FROM DUAL WHERE NOT EXISTS "
                                + "(    SELECT empid, dmid FROM posting_tbl WHERE empid=" + _empID + " AND dmid=" + _dmID + ");");
                        pstm.executeUpdate();

                        // Copies only when a file was browsed and the Documents folder check
                        // passes.
                        if ((filePath != null) && (selectedFile != null)) {
                            if (functions.checkFolder("Documents")) {
                                functions.CopyFile(new File(filePath),
                                        new File(System.getProperty("user.dir") + "/files/Documents/" + selectedFile));
                            }
                        }
                        Platform.runLater(() -> {
                            functions.userControlStatus(formStatusLbl, "New Attendance for " + nameTxtbx.getText() + " has been submitted.", "success", 3);
                        });
                        break;

                    default:
                        conn = DBConnection.mysqlConnect(isUpdate);
                        if (isUpdate) {
                            conn = DBConnection.mysqlConnect(true);
                            // Optional custom_dwr and file clauses change the indexes of the
                            // parameters after the tenth. Here holiday_category is bound before
                            // isdate_holiday, the reverse of the insert.
                            pstm = conn.prepareStatement("UPDATE attendance_tbl SET empid=?, date=?, total_days=?, timein=?, timeout=?, "
                                    + "dmid=?,rates=?,file=?,holiday_category=?,isdate_holiday=?, "
                                    + (dmDWR != null ? " custom_dwr=?, " : "")
                                    + (filePath != null ? "file=?," : "")
                                    + "created_at=NOW() WHERE id=" + id);
                            pstm.setInt(1, _empID);
                            pstm.setString(2, datePayDtpick.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                            pstm.setString(3, totalDaysTxtbx.getText());
                            // Unlike the insert, unset times are written as SQL NULL here.
                            pstm.setTime(4, timeInTimepicker.getValue() != null ? Time.valueOf(timeInTimepicker.getValue()) : null);
                            pstm.setTime(5, timeOutTimePicker.getValue() != null ? Time.valueOf(timeOutTimePicker.getValue()) : null);
                            pstm.setInt(6, _dmID);
                            pstm.setString(7, totalratesTxtbx.getText());
                            pstm.setString(8, attachFilePath.getText());
                            pstm.setInt(9, _HolidayCategory);
                            pstm.setInt(10, _isHolidayTime);

                            if (dmDWR != null) {
                                pstm.setString(11, !dmDWR.equals(dwrTxtbx.getText()) ? dwrTxtbx.getText() : null);
                            }
                            if ((filePath != null) && (selectedFile != null)) {
                                if (functions.checkFolder("Documents")) {
                                    // the file parameter follows custom_dwr only when that column is in the statement
                                    pstm.setString(dmDWR != null ? 12 : 11, selectedFile);
                                    functions.CopyFile(new File(filePath),
                                            new File(System.getProperty("user.dir") + "/files/Documents/" + selectedFile));
                                }
                            }
                            pstm.executeUpdate();
                            Platform.runLater(() -> {
                                functions.userControlStatus(formStatusLbl, "Successfully Updated.", "success", 3);
                            });
                        } else {
                            // Clears these fields first, so a record that is not found fills those
                            // controls with nulls rather than a previous record's values.
                            empname = null;
                            date = null;
                            totaldays = null;
                            dmRates = null;
                            file = null;
                            dmName = null;
                            timeIn = null;
                            timeOut = null;
                            // The INNER JOINs mean a row whose employee or detachment is missing
                            // is not found.
                            pstm = conn.prepareStatement("SELECT att.id, emp.empid, IFNULL(att.dmid, 0) AS dmid,"
                                    + "CONCAT(emp.lastname, ', ' , emp.firstname) AS 'empname',dm.dm_name,att.date,att.total_days,att.timein, "
                                    + "att.timeout,att.rates, att.file,"
                                    + " holiday_category,isdate_holiday, custom_dwr, dm.dm_dailywagerate FROM attendance_tbl att"
                                    + " INNER JOIN employees_tbl emp ON att.empid=emp.id"
                                    + " INNER JOIN detachments_tbl dm ON att.dmid=dm.id"
                                    + " WHERE att.id=" + id + "");
                            rs = pstm.executeQuery();
                            if (rs.next()) {

                                _dmID = Integer.parseInt(rs.getString("dmid"));
                                // toLocalTime keeps a NULL time as null for the pickers.
                                timeIn = toLocalTime(rs.getTime("timein"));
                                timeOut = toLocalTime(rs.getTime("timeout"));
                                dmName = rs.getString("dm_name");
                                empname = rs.getString("empname");
                                date = rs.getString("date");
                                dmRates = rs.getString("rates");
                                file = rs.getString("file");
                                totaldays = rs.getString("total_days");
                                // selectedFile takes the stored name so View can open it. filePath
                                // stays null unless Browse is used, which keeps the optional file
                                // clause out of a later update.
                                selectedFile = rs.getString("file");
                                _isHolidayTime = rs.getInt("isdate_holiday");
                                _HolidayCategory = rs.getInt("holiday_category");
                                customDWR = rs.getString("custom_dwr");
                                // the detachment's rate, to which the save compares the DWR box
                                dmDWR = customDWR != null ? rs.getString("dm_dailywagerate") : null;

                            }
                            // Setting a different name here fires the name listener and resets
                            // _empID, so the save then looks the employee up by name.
                            Platform.runLater(() -> {
                                nameTxtbx.setText(empname);
                                datePayDtpick.setValue(!"".equals(date) ? functions.stringToLocalDate(date) : null);

                                // These values are set in code, so the focus-guarded combo and
                                // date handlers do not run, and the stored rates and holiday flags
                                // are kept.
                                detachmentListCmbx.setValue(dmName);
                                totalDaysTxtbx.setText(totaldays);
                                timeInTimepicker.setValue(timeIn);
                                timeOutTimePicker.setValue(timeOut);
                                totalratesTxtbx.setText(dmRates);
                                attachFilePath.setText(file);
                                attachFilePath.setText(selectedFile);

                                // The view button is enabled only when the record has an
                                // attachment.
                                viewAttachFileBtn.setDisable(selectedFile == null);

                                dwrTxtbx.setText(customDWR);
                                // dmDWR is non-null only when the record had a custom rate, so the
                                // DWR box stays disabled for records saved without one.
                                dwrTxtbx.setDisable(dmDWR == null);

                            });

                        }
                        break;
                }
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
     * Converts a nullable TIME value, returning null for null.
     */
    public static LocalTime toLocalTime(Time time) {
        return time != null ? time.toLocalTime() : null;
    }
}
