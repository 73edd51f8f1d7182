/*
 * Runs a dialog for posting an employee. It first loads every employee name into an autocomplete
 * list, then looks up the typed name and keeps that employee's details for the caller. Both
 * queries go through LoadEmpInfo as Tasks on new threads: type 0 runs at initialize, and type 1
 * runs when the post button is pressed. After a successful lookup the window hides, and the caller
 * reads isNewPost and the getters, where isNewPost is true only when a matching name was not
 * rejected as inactive.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXSpinner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

public class DTRNewPostController {
    
    @FXML
    private TextField nameTxtbx;
    @FXML
    private TextField totalDaysTxtbx;
    @FXML
    private Label statLbl;
    @FXML
    private JFXSpinner statusSpinner;
    @FXML
    private JFXButton postBtn;
    
    /**
     * Assigned by each task, which opens the connection itself and closes it in its finally block.
     */
    private Connection conn;
    private AutoCompletionBinding<String> autoCompleteSearch;
    /**
     * A set, so a name that arrives on several rows is offered only once.
     */
    private Set<String> possibleWords = new HashSet<>();
    @FXML
    private TextField totalNDiffTxtbx;
    @FXML
    private JFXCheckBox poh_chkbx;
    
    /**
     * Posting id given to initialize; an employee whose row for this id has empstatus 0 is refused
     * as inactive.
     */
    private int _dmID;
    @FXML
    private JFXCheckBox isReliever_chkbx;
    
    private String empname;
    private String empid;
    private String totalDays;
    private String shiftin;
    private String shiftout;
    private String ndiff;
    private boolean _isNewPostArrive;
    private boolean _isPresentOnHoliday;
    
    /**
     * Adds the name, then rebuilds the autocompletion binding over the whole set after disposing
     * the previous one; runs once per name loaded.
     */
    private void nameList(String name) {
        possibleWords.add(name);
        if(autoCompleteSearch != null) {
            autoCompleteSearch.dispose();
        }
        autoCompleteSearch = TextFields.bindAutoCompletion(nameTxtbx, possibleWords);
    }
    
    public boolean isNewPost() {
        return _isNewPostArrive;
    }
    
    public boolean isPresentOnHoliday() {
        return _isPresentOnHoliday;
    }
    
    public String getEmpID() {
        return empid;
    }
    
    public String getEmpname() {
        return empname;
    }
    
    public String getTotalDays() {
        return totalDays;
    }
    
    public String getTotalNDiff() {
        return ndiff;
    }
    
    public String getShiftIn() {
        return shiftin;
    }
    
    public String getShiftOut() {
        return shiftout;
    }
    
    /**
     * Returns a code rather than a boolean: 2 when the reliever box is checked, otherwise 1.
     */
    public String isReliever() {
        return (isReliever_chkbx.isSelected()) ? "2" : "1";
    }
    
    /**
     * dmID selects the posting checked for inactive status, and isHoliday decides whether the
     * present-on-holiday box is shown at all.
     */
    public void initialize(LoginManager lmngr, int dmID, boolean isHoliday) {
        
        _dmID = dmID;
        _isNewPostArrive = false;
        _isPresentOnHoliday = false;
        
        poh_chkbx.setVisible(isHoliday);
        // Updated on each click, so the flag reflects the box's last state when the dialog closes.
        poh_chkbx.setOnAction((e) -> _isPresentOnHoliday = poh_chkbx.isSelected());
        
        //initialize textfields
        totalDaysTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        totalNDiffTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        
        //JFXButton
        postBtn.setOnAction((e) -> {
            // The lookup runs on a worker thread, but its success handler runs later on the JavaFX
            // thread, so totalDays and ndiff below are set before the window hides.
            LoadEmpInfo(1, nameTxtbx.getText());
            //Get inputs values from textfields.
            totalDays = totalDaysTxtbx.getText();
            ndiff = totalNDiffTxtbx.getText();
        });
        
        //Load Employee names..
        statusSpinner.setVisible(true);
        // The spinner shown just before is hidden by either task handler.
        LoadEmpInfo(0, null);
    }
    
    //LOAD EMPLOYEE NAMES 0 || GET EMPLOYEE INFO 1
    private void LoadEmpInfo(int type, String name) {
        // Only a type 1 lookup closes the dialog on success; any failure shows its message in
        // statLbl.
        Task<Void> loadTask = getEmployeeNames(type, name);
        loadTask.setOnSucceeded((e) -> {
            statusSpinner.setVisible(false);
            if(type == 1)
                postBtn.getScene().getWindow().hide();
        });
        
        loadTask.setOnFailed((e) -> {
            statusSpinner.setVisible(false);
            functions.userControlStatus(statLbl, functions
                    .getBugReportMessage(loadTask.getException()), "error", 10);
        });
        
        new Thread(loadTask).start();
    }
    
    private Task<Void> getEmployeeNames(int type, String name) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, Exception {

                conn = DBConnection.mysqlConnect(false);
                try { // the connection is closed, with its statement and result set, however the lookup ends
                PreparedStatement pstm = null;
                ResultSet rs = null;
                // The LEFT JOIN keeps employees with no posting, and their empstatus defaults to
                // 1, so they are never treated as inactive. With a name, rows are grouped per
                // employee and posting, so one employee can match several rows; without a name,
                // there is one row per employee.
                pstm = conn.prepareStatement("SELECT `emp`.`id`,`pst`.`dmid`, CONCAT("
                        + "`emp`.`lastname`,', ', `emp`.`firstname`) AS empname, "
                        + "IFNULL(`pst`.`empstatus`, 1) AS `empstatus`,`pst`.`pay_freq` "
                    + "FROM employees_tbl emp "
                    + "LEFT JOIN posted_emp_view pst ON `emp`.`id`=`pst`.`empid` "
                    + ((type > 0) ? 
                        "WHERE CONCAT(`emp`.`lastname`,', ', `emp`.`firstname`)=? "
                            + "GROUP BY `emp`.`id`, `pst`.`dmid`" : "GROUP BY `emp`.`id`"));
                if (type > 0) {
                    pstm.setString(1, name);
                }

                rs = pstm.executeQuery();
                while (rs.next()) {
                    switch (type) {
                        case 0:
                            String listName = rs.getString("empname");
                            Platform.runLater(() -> nameList(listName));
                            break;
                        default :
                            //Get emp infos of the matching name.
                            if(rs.getString("empname").equals(name)) {
                                empid = rs.getString("id");
                                empname = rs.getString("empname");
                                // Shift times are fixed at 06:00:00 and 18:00:00 rather than read
                                // from the query.
                                shiftin = "06:00:00";
                                shiftout = "18:00:00";
                                _isNewPostArrive = true;
                                // Only the row for this dialog's posting can reject the employee:
                                // a row with dmid equal to _dmID and empstatus 0 throws, while an
                                // inactive row for another posting is accepted.
                                if (rs.getInt("dmid") == _dmID && rs.getInt("empstatus") == 0) {
                                    _isNewPostArrive = false;
                                    throw new Exception(""+rs.getString("empname")+" has been marked inactive.");
                                }
                            } else {
                                // A row whose name is not exactly equal to the typed text ends the
                                // lookup with an error.
                                _isNewPostArrive = false;
                                throw new Exception("Invalid name, please try again.");
                            } break;
                    }
                } if (type > 0 && !_isNewPostArrive) {
                    // When no rows come back, the flag stays false, and this is reported as an
                    // invalid name.
                    throw new Exception("Invalid name, please try again.");
                } if (pstm != null) {
                    pstm.close();
                } if (rs != null) {
                    rs.close();
                }
                } finally {
                    conn.close();
                }
                return null;
            }
        };
    }
    
    /**
     * Holder that pairs an id and a name as JavaFX string properties, with plain getters and
     * setters over them; as an inner class it needs an enclosing controller instance.
     */
    public class emp {
        public StringProperty id;
        public StringProperty name;

        public emp(String v1, String v2) {
            this.id = new SimpleStringProperty(v1);
            this.name = new SimpleStringProperty(v2);
        }
        
        public void setID(String value) {id.set(value);}
        public String getID() {return id.get();}
                
        public void setName(String value) {name.set(value);}
        public String getName() {return name.get();}
    }
}
