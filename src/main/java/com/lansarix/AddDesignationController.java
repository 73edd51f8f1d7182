/*
 * Adds a designation title: clicking the add button inserts the typed text into designations_tbl
 * with the current time, then hides the window.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;

public class AddDesignationController implements Initializable {

    @FXML
    private TextField designationtxtbx;
    @FXML
    private JFXButton addBtn;

    private Connection conn = null;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.addBtn.setOnAction(e -> {
            // An empty field only moves focus back to it and nothing is inserted; whitespace-only
            // text is not empty, so it is saved as typed.
            if (this.designationtxtbx.getText().isEmpty()) {
                this.designationtxtbx.requestFocus();
            } else {
                try {
                    // Any failure, including a missing driver class, shows its message in an error
                    // alert, is logged at SEVERE, and leaves the window open for another try.
                    this.conn = DBConnection.mysqlConnect(true);
                    PreparedStatement pst = this.conn.prepareStatement("INSERT INTO designations_tbl(title, created_at) VALUES(?, NOW())");
                    pst.setString(1, this.designationtxtbx.getText());
                    pst.executeUpdate();
                    pst.close();
                    this.addBtn.getScene().getWindow().hide();
                } catch (ClassNotFoundException ex) {
                    new Alert(Alert.AlertType.ERROR, ex.getMessage(), ButtonType.OK).show();
                    Logger.getLogger(AddDesignationController.class.getName()).log(Level.SEVERE, null, ex);
                } catch (Exception ex) {
                    new Alert(Alert.AlertType.ERROR, ex.getMessage(), ButtonType.OK).show();
                    Logger.getLogger(AddDesignationController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

}
