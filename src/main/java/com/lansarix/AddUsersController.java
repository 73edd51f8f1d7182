/*
 * Dialog that creates a user row in users_tbl. initialize attaches listeners that enable save only
 * when the two password fields match and are not both empty. It also loads three role names and
 * sets a save handler that checks the username locally. The handler then runs isAlreadyExist on a
 * worker thread and starts the addUser task only when that lookup returns false. A successful
 * insert sets the changes flag and hides the window, which callers read through isMakeChanges.
 */
package com.lansarix;

import com.lansarix.utils.Crypt;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXSpinner;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AddUsersController {

    @FXML
    private TextField usernameTxtbx;

    @FXML
    private PasswordField newPassTxtbx;

    @FXML
    private PasswordField confirmTxtbx;

    @FXML
    private ComboBox userRoleCmbx;

    @FXML
    private JFXButton saveBtn;

    @FXML
    private Label msgLbl;

    private Connection conn;
    /**
     * Reset in initialize and set true only when addUser succeeds.
     */
    private boolean changesMade;

    @FXML
    private Label formStatusLbl;

    @FXML
    private JFXSpinner statusSpinner;

    public void initialize() {
        changesMade = false;
        // The listener acts only while this field has focus, so it reacts to typing here. For
        // example, "abc" against "ab" disables save with "Passwords do not match". Two empty
        // fields are equal, so they reach the second branch, "Passwords empty".
        newPassTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newPassTxtbx.isFocused()) {
                // Null-safe equality: if the new password is null, the fields count as mismatched
                // whenever confirm is not null.
                if ((newPassTxtbx.getText() == null) ? confirmTxtbx.getText() != null : !newPassTxtbx.getText().equals(confirmTxtbx.getText())) {
                    msgLbl.setText("Passwords do not match");
                    saveBtn.setDisable(true);
                } else if (newPassTxtbx.getText().isEmpty() && confirmTxtbx.getText().isEmpty()) {
                    msgLbl.setText("Passwords empty");
                    saveBtn.setDisable(true);
                } else {
                    msgLbl.setText("Passwords match");
                    saveBtn.setDisable(false);
                }
            }
        });

        // Mirrors the listener above, so whichever field changes last decides the label and the
        // button state.
        confirmTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            if (confirmTxtbx.isFocused()) {
                if ((newPassTxtbx.getText() == null) ? confirmTxtbx.getText() != null : !newPassTxtbx.getText().equals(confirmTxtbx.getText())) {
                    msgLbl.setText("Passwords do not match");
                    saveBtn.setDisable(true);
                } else if (newPassTxtbx.getText().isEmpty() && confirmTxtbx.getText().isEmpty()) {
                    msgLbl.setText("Passwords empty");
                    saveBtn.setDisable(true);
                } else {
                    msgLbl.setText("Passwords match");
                    saveBtn.setDisable(false);
                }
            }
        });

        // The list is cleared before adding, so calling initialize again does not duplicate the
        // roles.
        userRoleCmbx.getItems().clear();
        userRoleCmbx.getItems().addAll(Arrays.asList("Manager", "Payroll Auditor", "Payroll Clerk"));

        // contains is exact and case-sensitive, so only these lowercase spellings are rejected.
        List<String> invalidNames = Arrays.asList("admin", "administrative", "administration", "admins", "user", "users");

        saveBtn.setOnAction((event) -> {
            // An empty name only moves focus. A reserved name or one under 4 characters, e.g.
            // "bob", shows an error. A missing role focuses the combo box.
            if (usernameTxtbx.getText().isEmpty()) {
                usernameTxtbx.requestFocus();
            } else if (invalidNames.contains(usernameTxtbx.getText()) || usernameTxtbx.getText().length() < 4) {
                functions.userControlStatus(formStatusLbl, "Invalid username.", "error", 10);
                usernameTxtbx.requestFocus();
            } else if (userRoleCmbx.getValue() == null) {
                userRoleCmbx.requestFocus();
            } else {
                statusSpinner.setVisible(true);

                // Role number is combo index plus one: Manager 1, Payroll Auditor 2, Payroll Clerk
                // 3. The password is read when save is clicked.
                Task<Void> newUserTask = addUser(usernameTxtbx.getText(), newPassTxtbx.getText(), (userRoleCmbx.getSelectionModel().getSelectedIndex() + 1));

                newUserTask.setOnSucceeded(doneEvent -> {
                    changesMade = true;
                    saveBtn.getScene().getWindow().hide();
                });

                newUserTask.setOnFailed(failEvent -> {
                    statusSpinner.setVisible(false);
                    functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(newUserTask.getException()), "error", 10);

                });

                // The uniqueness lookup runs first; newUserTask is built above but started only
                // from this task's success handler, when the name is free.
                Task<Boolean> isUsernameTaken = isAlreadyExist(usernameTxtbx.getText());

                isUsernameTaken.setOnSucceeded(doneEvent -> {
                    if (isUsernameTaken.getValue()) {
                        statusSpinner.setVisible(false);
                        functions.userControlStatus(formStatusLbl, "This Username is already taken. :'(", "error", 10);
                        usernameTxtbx.requestFocus();
                    } else {
                        new Thread(newUserTask).start();
                    }
                });

                isUsernameTaken.setOnFailed(failEvent -> {
                    functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(isUsernameTaken.getException()), "error", 10);
                });
     
                new Thread(isUsernameTaken).start();
            }
        });
    }

    public boolean isMakeChanges() {
        return changesMade;
    }

    /**
     * Returns true only when a row with deleted_at NULL is found and its un is equal to the given
     * name; otherwise returns false.
     */
    private Task<Boolean> isAlreadyExist(String un) {

        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws SQLException, ClassNotFoundException, IOException, Exception {
                Boolean returnValue = null;
                PreparedStatement pst;
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement("SELECT un FROM users_tbl WHERE un=? AND deleted_at IS NULL");
                pst.setString(1, un);
                ResultSet rs = pst.executeQuery();

                if (rs.next()) {
                    // Uses exact String equality, so a row the database matched that differs by
                    // case or spacing counts as not taken.
                    if (rs.getString("un").equals(un)) {
                        returnValue = true;
                    }else{
                        returnValue = false;
                    }
                } else {
                    returnValue = false;
                }
                rs.close();
                pst.close();
                return returnValue;
            }
        };
    }

    /**
     * The insert stores the result of Crypt.generateStringValue(pss, salt) in pss, the salt from
     * Crypt.getSalt(30) in pslt, and the numeric role. Writes pass true to mysqlConnect, while the
     * lookup passes false.
     */
    public Task<Void> addUser(String un, String pss, int role) {


        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {

                PreparedStatement pstm = null;
                conn = DBConnection.mysqlConnect(true);
                String salt = Crypt.getSalt(30);

                pstm = conn.prepareStatement("INSERT INTO users_tbl (un, pss, pslt,role, created_at) VALUES(?,?,?,?,NOW())");
                pstm.setString(1, un);
                pstm.setString(2, Crypt.generateStringValue(pss, salt));
                pstm.setString(3, salt);
                pstm.setInt(4, role);
                pstm.execute();

                pstm.close();

                return null;
            }
        };

    }

    /**
     * Shows a modal "Error" dialog over the window that owns btn; showAndWait blocks until the Ok
     * button hides it.
     */
    private void showMessage(JFXButton btn, String message) {
            
        JFXAlert alert = new JFXAlert((Stage) (btn).getScene().getWindow());
        alert.initModality(Modality.APPLICATION_MODAL);
        // Clicking the overlay does not close the dialog, so Ok is the only way out.
        alert.setOverlayClose(false);
        JFXDialogLayout layout = new JFXDialogLayout();

        layout.setHeading(new Label("Error"));
        layout.setBody(new Label(message));
        JFXButton acceptBtn = new JFXButton("Ok");
        acceptBtn.getStyleClass().add("dialog-accept");
        acceptBtn.setOnAction((new EventHandler<ActionEvent>() {
            @Override

            public void handle(ActionEvent event) {
                alert.hideWithAnimation();
            }
        }));

        layout.setActions(acceptBtn);
        alert.setContent(layout);
        alert.showAndWait();
    }

}
