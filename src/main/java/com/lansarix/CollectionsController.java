/*
 * Drives a dialog that adds, edits or displays one row of collections_tbl, along with an optional
 * attached document that is copied into files/Documents under the working directory. initialize
 * wires the controls and, for a positive id, starts a background load that fills the form. The
 * save button starts a background insert when id is 0 and an update when id is positive. Each
 * database or file operation runs as a JavaFX Task on a new thread, with the spinner shown while
 * it runs and any error written to formStatusLbl. The filePath and selectedFile fields are shared
 * by the browse handler, the save task and the view button, and _isMakeChanges tells the success
 * handler and callers whether a save was requested.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.ImageView;

public class CollectionsController {
    
    @FXML
    private Label formStatusLbl;
    @FXML
    private JFXSpinner statusSpinner;
    
    /**
     * Record id given to initialize: 0 means a new record, and a positive value selects the row to
     * load and later update.
     */
    private int _collID;
    /**
     * Set true just before a save starts and back to false if it fails; the success handler hides
     * the window only when it is true, so the initial load leaves the dialog open.
     */
    private boolean _isMakeChanges;
    @FXML
    private ImageView refreshImageView11;
    
    @FXML
    private DatePicker dateCollectionDtpick;
    @FXML
    private ComboBox paymentMethodCmbx;
    @FXML
    private TextField receivedFromTxtbx;
    @FXML
    private TextField depositSlipTxtbx;
    @FXML
    private TextField checkNumTxtbx;
    @FXML
    private DatePicker dateDepositedDtpick;
    @FXML
    private TextField amountTxtbx;
    @FXML
    private TextField attachFilePath;
    @FXML
    private JFXButton viewAttachFileBtn;
    @FXML
    private JFXButton browseBtn;
    
    /**
     * Absolute path of the file picked in the browse dialog, used as the copy source on save; it
     * stays null until a file is picked.
     */
    private String filePath;
    /**
     * Bare file name of the attachment, set by browse or by the load, stored in the file column
     * and used as the name under files/Documents for copying and opening.
     */
    private String selectedFile;
    private Connection conn;
    /**
     * The row values read by the load task are kept in fields so the Platform.runLater block can
     * use them after the query has finished.
     */
    private String coll_date;
    private String coll_type;
    private String coll_received_from;
    private String coll_ds_number;
    private String coll_check_number;
    private String coll_date_deposited;
    private String coll_amount;
    @FXML
    private JFXButton saveBtn;
    
    
    /**
     * Sets up the dialog for record id; the two payment methods are appended and handlers
     * registered on every call, so it is meant to run once after the FXML is loaded.
     */
    public void initialize(LoginManager lmngr, int id) {
        
        _collID = id;
        _isMakeChanges = false;
        
        saveBtn.setText("Save");
        viewAttachFileBtn.setDisable(true);
        
        //COLLECTIONS TYPES
        paymentMethodCmbx.getItems().add("Check Deposit");
        paymentMethodCmbx.getItems().add("Cash Deposit");
        
        //DATEPICKER FORMATS
        dateCollectionDtpick.setConverter( functions.setDatePickerProperties("MMM. dd, yyyy") );
        dateDepositedDtpick.setConverter( functions.setDatePickerProperties("MMM. dd, yyyy") );
        
        /***************
         ***TEXTFORMATTER FOR AMOUNT
         ***************/
        amountTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormatAmount()));
        
        //Browse Button for Attach Documents
        browseBtn.setOnAction((e) -> {
            // A null result, as when the chooser is cancelled, leaves the previous choice
            // untouched.
            File file = functions.getFilePathString("Select Picture", "File");
            if(file != null) {
                filePath = null;
                selectedFile = null;
                filePath = file.getAbsolutePath();
                selectedFile = file.getName();
                attachFilePath.setText(selectedFile);
                //Check if filepath is already exist
                File f = new File(System.getProperty("user.dir") + "/files/Documents/" + selectedFile);
                if(f.exists()) {
                    functions.userControlStatus(formStatusLbl, "This file is already exist, Do you want to replace it?", "info", 5);
                    saveBtn.setText("Yes & Save");
                } else
                    saveBtn.setText("Save");
            }
        });
        
        //View Atacch Documents
        viewAttachFileBtn.setOnAction((e) -> openDocFile(selectedFile));
        
        //Disable Button when changes empty
        saveBtn.disableProperty().bind(Bindings.createBooleanBinding(() -> (paymentMethodCmbx.getValue() == null), paymentMethodCmbx.valueProperty())
                .or(Bindings.createBooleanBinding(() -> (depositSlipTxtbx.getText().trim().isEmpty()), depositSlipTxtbx.textProperty()))
                .or(Bindings.createBooleanBinding(() -> (receivedFromTxtbx.getText().trim().isEmpty()), receivedFromTxtbx.textProperty()))
                .or(Bindings.createBooleanBinding(() -> (amountTxtbx.getText().trim().isEmpty()), amountTxtbx.textProperty()))
                .or(Bindings.createBooleanBinding(() -> (dateDepositedDtpick.getValue() == null), dateDepositedDtpick.valueProperty()))
                .or(Bindings.createBooleanBinding(() -> (dateCollectionDtpick.getValue() == null), dateCollectionDtpick.valueProperty()))
        );
        
        //Save Button Action
        saveBtn.setOnAction((e) -> {
            // Set before the task starts so the success handler knows to close the dialog.
            _isMakeChanges = true;
            // An id of 0 takes the insert branch, while a positive id is passed with isUpdate
            // true, so the task writes that row instead of reloading it.
            modifyColl(id, (id > 0) ? true : false);
        });
        
        //Payment Method ComboBox Action
        paymentMethodCmbx.setOnAction((e) -> {
            // Index 1 is Cash Deposit, the second item added above, so the check number field is
            // disabled for cash; an empty check number is saved as CASH.
            checkNumTxtbx.setDisable(paymentMethodCmbx.getSelectionModel().getSelectedIndex() == 1);
        });
        
        //Refresh Info Coll.
        if(_collID > 0)
            modifyColl(_collID, false);
    }
    
    /**
     * OPEN DOCUMENT FILES
     */
    private void openDocFile(String file) {
        // The open runs on a worker thread, and whichever handler fires hides the spinner again.
        statusSpinner.setVisible(true);
        Task<Void> openTask = openDocsFile(file);
        openTask.setOnSucceeded((e) -> {
            statusSpinner.setVisible(false);
        });
        
        openTask.setOnFailed((e) -> {
            statusSpinner.setVisible(false);
            // A missing file reaches this handler as the FILE NOT FOUND exception thrown by the
            // task.
            functions.userControlStatus(formStatusLbl, functions
                .getBugReportMessage(openTask.getException()), "error", 10);
        });
        
        new Thread(openTask).start();
    }
    
    private Task<Void> openDocsFile(String file) {
        return new Task<Void>() {
            @Override
            protected Void call() throws IOException, Exception {
                File docFile = null;
                docFile = new File(System.getProperty("user.dir") + "/files/Documents/" + file);
                
                // When the desktop API is unsupported, the task still succeeds without opening
                // anything; only a missing file fails it.
                if(docFile.exists()) {
                    if(Desktop.isDesktopSupported())
                        Desktop.getDesktop().open(docFile);
                } else throw new Exception("FILE NOT FOUND.");
                return null;
            }
        };
    }
    
    /**
     * MODIFY FUNCTION/TASK
     */
    private void modifyColl(int id, boolean isUpdate) {
        // Uses the same spinner and handler pattern as openDocFile; both handlers run on the
        // JavaFX thread.
        statusSpinner.setVisible(true);
        Task<Void> task = modifyCollItem(id, isUpdate);
        task.setOnSucceeded((e) -> {
            statusSpinner.setVisible(false);
            //Close dialog if changes are made.
            if(_isMakeChanges)
                saveBtn.getScene().getWindow().hide();
        });
        
        task.setOnFailed((e) -> {
            statusSpinner.setVisible(false);
            // Reset so a failed save is not reported as a change; the dialog stays open with the
            // error shown.
            _isMakeChanges = false;
            functions.userControlStatus(formStatusLbl, functions
                .getBugReportMessage(task.getException()), "error", 10);
        });
        
        new Thread(task).start();
    }
    
    /**
     * True from the moment save is pressed until that save fails, so after the dialog closes it
     * shows whether a save went through.
     */
    public boolean isMakeChanges() {
        return _isMakeChanges;
            
    }
    
    /**
     * Picks the work from id and isUpdate: 0 inserts, a nonzero id with isUpdate updates, and a
     * nonzero id without it reloads the row into the form. Control values are read directly on the
     * worker thread and written back only through Platform.runLater.
     */
    private Task<Void> modifyCollItem(int id, boolean isUpdate) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                
                ResultSet rs = null;
                PreparedStatement pst = null;
                Connection conn = null;
                
                try {
                switch (id) {
                    
                    case 0: //ADD
                        //Save Collections.
                        conn = DBConnection.mysqlConnect(true);
                        pst = conn.prepareStatement("INSERT INTO collections_tbl(coll_date, "
                                + "coll_type, coll_received_from, coll_ds_number, coll_check_number, "
                                + "coll_date_deposited, coll_amount, file, created_at) VALUES(?,?,?,?,?,?,?,?,NOW())");
                        // Dates are stored as yyyy-MM-dd text, year first with a zero-padded month
                        // and day.
                        pst.setString(1, dateCollectionDtpick.getValue()
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        pst.setString(2, paymentMethodCmbx.getValue().toString());
                        pst.setString(3, receivedFromTxtbx.getText());
                        pst.setString(4, depositSlipTxtbx.getText());
                        // An empty check number, as for cash deposits, is stored as the literal
                        // CASH.
                        pst.setString(5, (checkNumTxtbx.getText().isEmpty()) ? "CASH": checkNumTxtbx.getText());
                        pst.setString(6, dateDepositedDtpick.getValue()
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        pst.setString(7, amountTxtbx.getText());
                        // Stores the text of the attach field, which browse sets to the bare file
                        // name.
                        pst.setString(8, attachFilePath.getText());
                        pst.executeUpdate();
                        pst.close();
                        
                        //Save document filepaths.
                        if(filePath != null && selectedFile != null) {
                            //Check if documents folder exists.
                            if(functions.checkFolder("Documents")) {
                                functions.CopyFile(new File(filePath),
                                    new File(System.getProperty("user.dir") + "/files/Documents/" + selectedFile));
                            }
                        }
                        break;
                    
                    default: //UPDATE / REFRESH
                        conn = DBConnection.mysqlConnect(isUpdate);
                        if (isUpdate) {
                            pst = conn.prepareStatement("UPDATE collections_tbl SET "
                                    + "coll_date=?, coll_type=?, coll_received_from=?, coll_ds_number=?, "
                                    + "coll_check_number=?, coll_date_deposited=?, coll_amount=?, file=? "
                                    + "WHERE id="+id);
                            pst.setString(1, dateCollectionDtpick.getValue()
                                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                            pst.setString(2, paymentMethodCmbx.getValue().toString());
                            pst.setString(3, receivedFromTxtbx.getText());
                            pst.setString(4, depositSlipTxtbx.getText());
                            pst.setString(5, (checkNumTxtbx.getText().isEmpty()) ? "CASH": checkNumTxtbx.getText());
                            pst.setString(6, dateDepositedDtpick.getValue()
                                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                            pst.setString(7, amountTxtbx.getText());
                            // selectedFile holds either the newly picked name or the one loaded
                            // from the row, so column 8 gets it in both branches; only a new pick
                            // triggers a copy.
                            if(filePath != null && selectedFile != null) {
                                //Add selected document file.
                                pst.setString(8, selectedFile);
                                //Check if documents folder exists.
                                if(functions.checkFolder("Documents")) {
                                    functions.CopyFile(new File(filePath),
                                        new File(System.getProperty("user.dir") + "/files/Documents/" + selectedFile));
                                }
                            } else {
                                //Keep the currently attached file.
                                pst.setString(8, selectedFile);
                            }
                            pst.executeUpdate();
                            pst.close();
                        } else {
                           
                           //Initialize Collections Variable
                           coll_date = null;
                           coll_type = null;
                           coll_received_from = null;
                           coll_ds_number = null;
                           coll_check_number = null;
                           coll_date_deposited = null;
                           coll_amount = null;
                           selectedFile = null;
                           
                            //GET DETAILS FROM DATABASE OF THE SELECTED COLLECTION
                            pst = conn.prepareStatement("SELECT coll_date, coll_type, "
                                    + "coll_received_from, coll_ds_number, coll_check_number, "
                                    + "coll_date_deposited, coll_amount, file FROM collections_tbl WHERE id="+id+"");
                            rs = pst.executeQuery();
                            // Only the first row is read; if no row matches, every field stays
                            // null.
                            if (rs.next()) {
                                coll_date = rs.getString("coll_date");
                                coll_type = rs.getString("coll_type");
                                coll_received_from = rs.getString("coll_received_from");
                                coll_ds_number = rs.getString("coll_ds_number");
                                coll_check_number = rs.getString("coll_check_number");
                                coll_date_deposited = rs.getString("coll_date_deposited");
                                coll_amount = rs.getString("coll_amount");
                                selectedFile = rs.getString("file");
                            }
                            
                            // Control updates must run on the JavaFX thread, so they are queued
                            // here, and the task may already have finished by the time they run.
                            Platform.runLater(() -> {
                                //Populate Records of Collections
                                dateCollectionDtpick.setValue( (!"".equals(coll_date)) ? 
                                        functions.stringToLocalDate(coll_date) : null);
                                paymentMethodCmbx.setValue(coll_type);
                                receivedFromTxtbx.setText(coll_received_from);
                                depositSlipTxtbx.setText(coll_ds_number);
                                checkNumTxtbx.setText(coll_check_number);
                                dateDepositedDtpick.setValue( (!"".equals(coll_date_deposited)) ? 
                                        functions.stringToLocalDate(coll_date_deposited) : null);
                                amountTxtbx.setText(coll_amount);
                                attachFilePath.setText(selectedFile);
                                
                                //Set Disable Attach File according to selectedfile value.
                                viewAttachFileBtn.setDisable((selectedFile == null) ? true : false);
                            });
                        } break;
                }
                } finally {
                    // Closes whatever was opened, on every path including exceptions; under JDBC,
                    // closing the statement a second time after the insert has no effect.
                    if (rs != null) rs.close();
                    if (pst != null) pst.close();
                    if (conn != null) conn.close();
                }
                return null;
            }
        };
    }
}
