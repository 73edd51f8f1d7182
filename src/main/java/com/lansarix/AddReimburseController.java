/*
 * Dialog form that adds or edits one row of reimbursements_tbl. initialize sets input formatting,
 * the two category choices and the save handler; when the given id is positive it also starts a
 * background task that reads that row and fills the form on the FX thread. Saving checks the four
 * inputs, then runs a task from the same factory on a worker thread, inserting when id is 0 and
 * updating when it is positive. On success the changes flag is set and the window hides, so the
 * caller reads isMakeChanges after the dialog closes.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class AddReimburseController {

    /**
     * Id of the row being edited, with 0 meaning a new record; assigned from the id passed to
     * initialize.
     */
    private int reimburseId = 0;

    @FXML
    private Label categoryLbl11;

    @FXML
    private TextField descriptionTxtbx;

    @FXML
    private Label categoryLbl1111;

    @FXML
    private Label categoryLbl11111;

    @FXML
    private ComboBox categoryCmbx;

    @FXML
    private DatePicker dateDtpick;

    @FXML
    private Label categoryLbl111;

    @FXML
    private TextField amountTxtbx;

    @FXML
    private Label formStatusLbl;

    @FXML
    private JFXSpinner statusSpinner;

    @FXML
    private JFXButton saveBtn;

    /**
     * Becomes true only after a save task succeeds; callers read it through isMakeChanges.
     */
    private boolean changesMade = false;

    /**
     * Replaced on every task run by a fresh DBConnection.mysqlConnect result.
     */
    private Connection conn = null;

    // Temporary variables
    private String rbDate;
    private String rbDescr;
    private String rbCategory;
    private String rbAmount;

    /**
     * Needs the FXML fields already injected, because it configures them straight away; id selects
     * add mode (0) or edit mode (positive).
     */
    public void initialize(LoginManager loginmanger, int id) {

        reimburseId = id;
        //REGULAR EXPRESSION TO ALLOW ONLY LIMITED INPUTS FOR THE CASH TEXTFIELD
        amountTxtbx.setTextFormatter(new TextFormatter<>(functions.setTextFormatAmount()));

        // The picker displays and parses the "MMM. dd, yyyy" pattern, while the value written to
        // the database is formatted separately as yyyy-MM-dd.
        dateDtpick.setConverter(functions.setDatePickerProperties("MMM. dd, yyyy"));
        categoryCmbx.getItems().add("Reimburse");
        categoryCmbx.getItems().add("Other");

        // Checks run in a fixed order (category, amount, description, date), and only the first
        // missing input is reported.
        saveBtn.setOnAction((event) -> {
            if (categoryCmbx.getValue() == null) {
                functions.userControlStatus(formStatusLbl, "Select a Category", "info", 5);

            } else if (amountTxtbx.getText().isEmpty()) {
                functions.userControlStatus(formStatusLbl, "Enter Amount", "info", 5);

            } else if (descriptionTxtbx.getText().isEmpty()) {
                functions.userControlStatus(formStatusLbl, "Enter Description", "info", 5);

            } else if (dateDtpick.getValue() == null) {
                functions.userControlStatus(formStatusLbl, "Date is required", "info", 5);

            } else {

               // For id 0 the flag is false, but case 0 of the task's switch ignores it and
               // inserts.
               Task<Void> loadDMTask = LoadModifyReimbursements(id, (id > 0) ? true : false);
                // Task handlers run on the FX thread, so hiding the window here is allowed.
                loadDMTask.setOnSucceeded(doneEvent -> {
                    changesMade = true;
                    saveBtn.getScene().getWindow().hide();
                });

                loadDMTask.setOnFailed(failEvent -> {
                    functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
                });
                // The task reads the form controls from this worker thread when it builds its
                // statement.
                new Thread(loadDMTask).start();
            }

        });

        // Edit mode loads the row with isUpdate false, which takes the SELECT path. The success
        // handler is empty because the task itself pushes the values through Platform.runLater.
        if (id > 0) {
            Task<Void> loadDMTask = LoadModifyReimbursements(id, false);
            loadDMTask.setOnSucceeded(doneEvent -> {

            });

            loadDMTask.setOnFailed(failEvent -> {
                functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
            });
            new Thread(loadDMTask).start();

        } else {
            dateDtpick.requestFocus();
        }

    }

    public boolean isMakeChanges() {
        return changesMade;
    }

    /**
     * Builds the database work without starting it. id 0 inserts; any other id either updates
     * (isUpdate true) or reads the row back into the form. The insert passes true to mysqlConnect,
     * and the other paths pass isUpdate.
     */
    private Task<Void> LoadModifyReimbursements(int id, boolean isUpdate) {

        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                PreparedStatement pstm = null;
                ResultSet rs = null;

                switch (id) {
                    case 0:
                        conn = DBConnection.mysqlConnect(true);
                        pstm = conn.prepareStatement("INSERT INTO reimbursements_tbl(date, description, category, amount, created_at) VALUES(?,?,?,?,NOW())");
                        // The picker's LocalDate is written as a yyyy-MM-dd string; the amount is
                        // stored as the raw text that the formatter allowed.
                        pstm.setString(1, dateDtpick.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        pstm.setString(2, descriptionTxtbx.getText());
                        pstm.setString(3, categoryCmbx.getValue().toString());
                        pstm.setString(4, amountTxtbx.getText());
                        pstm.executeUpdate();

                        break;

                    default:
                        conn = DBConnection.mysqlConnect(isUpdate);

                        if (isUpdate) {
                             // An update also resets created_at to NOW().
                             pstm = conn.prepareStatement("UPDATE reimbursements_tbl SET date=?, description=?, category=?, amount=?, created_at=NOW() WHERE id="+id);
                             pstm.setString(1, dateDtpick.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                             pstm.setString(2, descriptionTxtbx.getText());
                             pstm.setString(3, categoryCmbx.getValue().toString());
                             pstm.setString(4, amountTxtbx.getText());
                             pstm.executeUpdate();

                        } else {
                                
                            // Cleared first so that, when no row matches, the form receives nulls
                            // rather than values from an earlier load.
                            rbDate = null;
                            rbDescr = null;
                            rbCategory = null;
                            rbAmount = null; 

                            pstm = conn.prepareStatement("SELECT date, description, category, amount FROM reimbursements_tbl WHERE id="+id+"");
                            rs = pstm.executeQuery();

                            // Only the first matching row is read.
                            if (rs.next()) { 
                                rbDate = rs.getString("date");
                                rbDescr = rs.getString("description");
                                rbCategory = rs.getString("category");
                                rbAmount = rs.getString("amount");
                            }

                            // Control updates must happen on the FX thread, so they are queued
                            // from the worker and read the rb* fields when they run.
                            Platform.runLater(() -> {
                                // An empty date string clears the picker; any other value goes
                                // through functions.stringToLocalDate.
                                dateDtpick.setValue(!"".equals(rbDate) ? functions.stringToLocalDate(rbDate) : null);
                                descriptionTxtbx.setText(rbDescr);
                                categoryCmbx.setValue(rbCategory);
                                amountTxtbx.setText(rbAmount);
                            });
                        }
                }

                // rs is non-null only on the SELECT path; pstm stays null only if no branch
                // prepared a statement.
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
}
