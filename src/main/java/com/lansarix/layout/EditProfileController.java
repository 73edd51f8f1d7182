/*
 * Runs a change-password dialog. initialize attaches live listeners that compare the new and
 * confirm fields and enable the save button only when the two match and are not both empty. It
 * also attaches a save handler that checks the fields before any database work. A valid save runs
 * three background Tasks in a fixed chain: check the current password against the stored salted
 * hash, check that the new password does not match that same hash, then write a new salted hash. A
 * caller reads isMakeChanges after the window closes to learn whether the write succeeded.
 */
package com.lansarix.layout;

import com.lansarix.utils.Crypt;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class EditProfileController {

    @FXML
    private PasswordField newPassTxtbx;
    @FXML
    private PasswordField confirmTxtbx;
    @FXML
    private Label msgLbl;
    @FXML
    private JFXButton saveBtn;
    @FXML
    private PasswordField currentPassTxtbx;
    /**
     * Every Task's call() assigns this field on its own worker thread, so it holds whichever
     * connection was opened most recently.
     */
    private Connection conn;
    /**
     * Becomes true only in the update Task's success handler, just before the window hides. It
     * stays false if the dialog closes any other way or any step fails.
     */
    private boolean _isMakeChanges;
    private boolean isUnChange = false;
    /**
     * Set by initialize and returned unchanged by getNewUsername; no code in this class alters it.
     */
    private String _username;

    /**
     * Call this once, after the FXML fields are injected, because it attaches the listeners and
     * the save handler; each further call would add another set. The id selects the users_tbl row
     * that every Task reads or writes.
     */
    public void initialize(int id, String un) {
        _isMakeChanges = false;
        _username = un;

        newPassTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            // The listener reacts only while this field has focus, so text changes made while
            // focus is elsewhere leave the label and the button unchanged.
            if (newPassTxtbx.isFocused()) {
                // This is a null-aware inequality. When the new text is non-null it is compared
                // with equals; otherwise it counts as a mismatch only if the confirm text is
                // non-null. For example, "abcd" against "abc" shows the mismatch message and
                // disables save.
                if (newPassTxtbx.getText() != null ? !newPassTxtbx.getText().equals(confirmTxtbx.getText()) : confirmTxtbx.getText() != null) {
                    msgLbl.setText("Passwords do not match");
                    saveBtn.setDisable(true);
                } else {
                    // This branch runs only when the two texts are equal, so both empty means
                    // nothing has been typed yet, and save stays disabled.
                    if (newPassTxtbx.getText().isEmpty() && confirmTxtbx.getText().isEmpty()) {
                        msgLbl.setText("Passwords empty");
                        saveBtn.setDisable(true);
                    } else {
                        msgLbl.setText("Passwords match");
                        saveBtn.setDisable(false);
                    }
                }
            }
        });

        // Mirrors the listener above for the confirm field, so whichever field the user edits last
        // updates the label and the button.
        confirmTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            if (confirmTxtbx.isFocused()) {
                if (newPassTxtbx.getText() != null ? !newPassTxtbx.getText().equals(confirmTxtbx.getText()) : confirmTxtbx.getText() != null) {
                    msgLbl.setText("Passwords do not match");
                    saveBtn.setDisable(true);
                } else {
                    if (newPassTxtbx.getText().isEmpty() && confirmTxtbx.getText().isEmpty()) {
                        msgLbl.setText("Passwords empty");
                        saveBtn.setDisable(true);
                    } else {
                        msgLbl.setText("Passwords match");
                        saveBtn.setDisable(false);
                    }
                }
            }
        });

        saveBtn.setOnAction(event -> {
            // The checks are repeated here because the listeners react only to focused edits. The
            // branches are tried in order, and the first one that fails shows its dialog and ends
            // the handler.
            if (currentPassTxtbx.getText().isEmpty() || newPassTxtbx.getText().isEmpty()
                    || confirmTxtbx.getText().isEmpty()) {
                showMessage(saveBtn, "Please complete all required fields.");
            } else if (!newPassTxtbx.getText().equals(confirmTxtbx.getText())) {
                showMessage(saveBtn, "Password did not matched!");
                currentPassTxtbx.clear();
                newPassTxtbx.clear();
                confirmTxtbx.clear();
                confirmTxtbx.requestFocus();
            } else if (newPassTxtbx.getText().length() <= 3) {
                showMessage(saveBtn, "Please input more than 5 Characters.");
                newPassTxtbx.clear();
                newPassTxtbx.requestFocus();
            } else if (confirmTxtbx.getText().length() <= 3) {
                showMessage(saveBtn, "Please input more than 5 Characters.");
                confirmTxtbx.clear();
                confirmTxtbx.requestFocus();
            } else {

                // The three Tasks are built in reverse order of execution so that each success
                // handler can refer to the next one. Only isValidPass is started directly, at the
                // end of this branch.
                Task<Void> updatePss = updatePsswd(id, newPassTxtbx.getText());
                updatePss.setOnSucceeded(workerEvent -> {
                    // The flag is set before hiding so that code resuming after the window closes
                    // already sees true.
                    _isMakeChanges = true;
                    saveBtn.getScene().getWindow().hide();
                });
                // Task handlers run on the JavaFX application thread, so it is valid to open the
                // dialog from here; the message comes from functions.getBugReportMessage applied
                // to the Task's exception.
                updatePss.setOnFailed(workerEvent -> showMessage(saveBtn, functions.getBugReportMessage(updatePss.getException())));
                // Reuses the credential check with the new password. A result of true means the
                // new password verifies against the stored hash and salt, i.e. it equals the
                // current one, and the update is refused.
                Task<Boolean> isSameToOld = isValidUserCred(id, newPassTxtbx.getText());
                isSameToOld.setOnSucceeded(workerEvent -> {
                    if (isSameToOld.getValue()) {
                        showMessage(saveBtn, "Password must differ from old password.");
                        newPassTxtbx.clear();
                        confirmTxtbx.clear();
                        newPassTxtbx.requestFocus();
                    } else {
                        // The update starts only here, so the write happens only after both checks
                        // have succeeded.
                        new Thread(updatePss).start();
                    }
                });
                isSameToOld.setOnFailed(workerEvent -> showMessage(saveBtn, functions.getBugReportMessage(isSameToOld.getException())));
                // First link in the chain: verifies the typed current password before anything
                // else touches the new one.
                Task<Boolean> isValidPass = isValidUserCred(id, currentPassTxtbx.getText());
                isValidPass.setOnSucceeded(workerEvent -> {
                    if (isValidPass.getValue()) {
                        new Thread(isSameToOld).start();
                    } else {
                        showMessage(saveBtn, "The current password you’ve entered is incorrect.");
                        currentPassTxtbx.requestFocus();
                    }
                });
                isValidPass.setOnFailed(workerEvent -> showMessage(saveBtn, functions.getBugReportMessage(isValidPass.getException())));
                new Thread(isValidPass).start();
            }
        });
    }

    public String getNewUsername() {
        return _username;
    }

    public boolean isMakeChanges() {
        return _isMakeChanges;
    }

    /**
     * Returns TRUE when a users_tbl row has un equal to the given name. The extra Java equals
     * makes the match exact even if the SQL comparison is looser. Returns FALSE when no row is
     * found or the text differs.
     */
    private Task<Boolean> isAlreadyExist(final String un) {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws SQLException, ClassNotFoundException, IOException, Exception {
                Boolean returnValue = null;
                //Connect to database
                conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst;
                ResultSet rs;
                pst = conn.prepareStatement("SELECT `un` FROM users_tbl WHERE `un`=?");
                pst.setString(1, un);
                rs = pst.executeQuery();
                if (rs.next()) {
                    if (rs.getString("un").equals(un)) {
                        returnValue = Boolean.TRUE;
                    } else {
                        returnValue = Boolean.FALSE;
                    }
                } else {
                    returnValue = Boolean.FALSE;
                }
                return returnValue;
            }
        };
    }

    /**
     * Each call creates a fresh salt with Crypt.getSalt(30) and stores it in pslt next to the
     * value from Crypt.generateStringValue, and sets updated_at. Both columns must be written
     * together because isValidUserCred reads both to verify a password.
     */
    public Task<Void> updatePsswd(int id, String pss) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                PreparedStatement pstm = null;
                //Connect to database
                conn = DBConnection.mysqlConnect(true);
                try {
                    String salt = Crypt.getSalt(30);
                    pstm = conn.prepareStatement("UPDATE users_tbl SET `pss`=?, `pslt`=?, `updated_at`=NOW() WHERE `id`=" + id);
                    pstm.setString(1, Crypt.generateStringValue(pss, salt));
                    pstm.setString(2, salt);
                    pstm.execute();
                    pstm.close();
                } finally {
                    // Closes the connection even if prepare or execute throws. The exception still
                    // propagates, so the Task fails and its onFailed handler shows the error.
                    conn.close();
                }
                return null;
            }
        };
    }

    /**
     * Loads the row for id and passes the given text, the stored pss and the stored pslt to
     * Crypt.verifyStringValue. Returns FALSE when no row has that id.
     */
    private Task<Boolean> isValidUserCred(final int id, String pss) {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws SQLException, ClassNotFoundException, IOException, Exception {
                Boolean returnValue = null;
                //Connect to database
                conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst;
                ResultSet rs;
                pst = conn.prepareStatement("SELECT id, un, pss, pslt FROM users_tbl WHERE id=?");
                pst.setInt(1, id);
                rs = pst.executeQuery();
                if (rs.next()) {
                    //Compare password
                    if (Crypt.verifyStringValue(pss, rs.getString("pss"), rs.getString("pslt"))) {
                        returnValue = Boolean.TRUE;
                    } else {
                        returnValue = Boolean.FALSE;
                    }
                } else {
                    returnValue = Boolean.FALSE;
                }
                conn.close();
                return returnValue;
            }
        };
    }

    /**
     * Used by every error path in this class. It builds an application-modal alert owned by the
     * button's window with the heading "Error". Clicking the overlay does not close it, and
     * showAndWait blocks until Ok hides it.
     */
    private void showMessage(JFXButton btn, String message) {
        JFXAlert alert = new JFXAlert((Stage) btn.getScene().getWindow());
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.setOverlayClose(false);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label("Error"));
        layout.setBody(new Label(message));
        JFXButton acceptBtn = new JFXButton("Ok");
        acceptBtn.getStyleClass().add("dialog-accept");
        acceptBtn.setOnAction(event -> alert.hideWithAnimation());
        layout.setActions(acceptBtn);
        alert.setContent(layout);
        alert.showAndWait();
    }
}
