/*
 * Lets the user view and change the database connection settings after typing the current database
 * password. Saving first tests a connection with the new values and only writes them to the local
 * config table if that test succeeds, then closes the window. initialize locks the fields, a
 * password listener unlocks them, and the save button copies the values into DBConnection before
 * doTask chains checkDBConnection and saveConfig on background threads. The status label and
 * progress bar report each stage.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public class SetupWizardController {

    @FXML
    private GridPane loginFields;
    @FXML
    private JFXTextField hostTF;
    @FXML
    private JFXTextField portTF;
    @FXML
    private JFXTextField dbNameTF;
    @FXML
    private JFXTextField usernameTF;
    @FXML
    private JFXPasswordField passTF;
    @FXML
    private Label requestResetPass;
    @FXML
    private Label statusLbl;
    @FXML
    private JFXProgressBar loginProgressBar;
    @FXML
    private JFXButton saveBtn;

    private Connection conn = null;
    private boolean confirmPss = false;

    /**
     * Initializes the controller class.
     */
    public void initialize(LoginManager lmngr) {

        statusLbl.setText("Enter Password to Continue..");

        // The fields and save button stay disabled until the typed password matches, so the
        // settings can't be edited without knowing the current password.
        hostTF.setDisable(true);
        portTF.setDisable(true);
        dbNameTF.setDisable(true);
        usernameTF.setDisable(true);
        saveBtn.setDisable(true);

        passTF.textProperty().addListener((observableValue, oldValue, newValue) -> {
            if (passTF.isFocused()) {
                // Checked on every keystroke by exact match with DBConnection's password, so the
                // fields unlock as soon as the typed text equals it.
                if (passTF.getText().equals(DBConnection.dbPass())) {
                    hostTF.setText(DBConnection.dbHost());
                    portTF.setText(DBConnection.dbPort());
                    dbNameTF.setText(DBConnection.dbName());
                    usernameTF.setText(DBConnection.dbUN());
                    passTF.setText(DBConnection.dbPass());

                    hostTF.setDisable(false);
                    portTF.setDisable(false);
                    dbNameTF.setDisable(false);
                    usernameTF.setDisable(false);
                    saveBtn.setDisable(false);

                    statusLbl.setText("");
                }
            }
        });
        // Values go into DBConnection before testing so the connection attempt in
        // checkDBConnection uses them. If the test fails they stay set in DBConnection but are not
        // written to the config table.
        saveBtn.setOnAction((e) -> {
            DBConnection.SetdbHost(hostTF.getText());
            DBConnection.SetdbPort(portTF.getText());
            DBConnection.SetdbName(dbNameTF.getText());
            DBConnection.SetdbUN(usernameTF.getText());
            DBConnection.SetdbPass(passTF.getText());
            doTask();
        });

    }

    /**
     * saveTask is built first so the check's success handler can start it. Saving therefore
     * happens only after a connection with the new values succeeds.
     */
    private void doTask() {
        statusLbl.setText("Testing Connection...");
        statusLbl.setStyle("-fx-text-fill:BLACK");
        loginProgressBar.setVisible(true);
        Task<Void> saveTask = saveConfig();
        saveTask.setOnSucceeded((event) -> {
            loginProgressBar.setVisible(false);
            // Hiding the window that holds the save button ends the wizard once the settings are
            // stored.
            saveBtn.getScene().getWindow().hide();

        });
        saveTask.setOnFailed((event) -> {
            statusLbl.setText("Configuration Error");
            statusLbl.setStyle("-fx-text-fill:RED");
            loginProgressBar.setVisible(false);
            // The exception text, formatted by getBugReportMessage, is shown in a popover anchored
            // to the status label.
            popUpMsg(functions.getBugReportMessage(saveTask.getException()), statusLbl);
        });

        Task<Void> checkDBTask = checkDBConnection();

        checkDBTask.setOnSucceeded((event) -> {
            loginProgressBar.setVisible(false);
            statusLbl.setText("");
            statusLbl.setStyle("-fx-text-fill:BLACK");
            // Task handlers run on the FX thread, so starting the save from here chains it
            // strictly after the successful check.
            new Thread(saveTask).start();
        });
        checkDBTask.setOnFailed((event) -> {
            statusLbl.setText("Connection Failed");
            statusLbl.setStyle("-fx-text-fill:RED");
            loginProgressBar.setVisible(false);
            popUpMsg(functions.getBugReportMessage(checkDBTask.getException()), statusLbl);
        });

        new Thread(checkDBTask).start();
    }

    /**
     * Wraps the message in a padded VBox and shows it in a titled PopOver whose arrow points from
     * its top-left corner to the given node.
     */
    private void popUpMsg(String msg, Node node) {
        VBox vbox = new VBox(new Label(msg));
        vbox.setAlignment(Pos.CENTER_LEFT);
        vbox.setPadding(new Insets(5.0d, 5.0d, 5.0d, 5.0d));
        PopOver popOver = new PopOver(vbox);
        popOver.setTitle("Error Message");
        popOver.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        popOver.show(node);
    }

    /**
     * Opens a MySQL connection using the values now held in DBConnection. Any exception marks the
     * task failed. The opened connection is kept in conn.
     */
    private Task<Void> checkDBConnection() {
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                conn = DBConnection.mysqlConnect(false);
                return null;
            }
        };
    }

    /**
     * Writes the five text field values into row id 1 of config_tbl through
     * DBConnection.sqliteConn. If no row has id 1, the UPDATE changes nothing and raises no error.
     */
    public Task<Void> saveConfig() {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException {
                PreparedStatement pst = null;
                pst = DBConnection.sqliteConn.prepareStatement("UPDATE config_tbl SET host=?, port=?, dbname=?, un=?, pwd=? WHERE id=1");
                try {
                    pst.setString(1, hostTF.getText());
                    pst.setString(2, portTF.getText());
                    pst.setString(3, dbNameTF.getText());
                    pst.setString(4, usernameTF.getText());
                    pst.setString(5, passTF.getText());
                    pst.execute();
                } finally {
                    // The statement is closed even when execute throws. The exception still
                    // propagates, so doTask's failure handler runs.
                    pst.close();
                }
                return null;
            }
        };
    }

}
