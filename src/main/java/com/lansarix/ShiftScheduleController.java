/*
 * Manages the shift schedules (in and out times) stored in the MySQL table shift_schedule_tbl. It
 * loads the rows into a table, adds a new pair from two time pickers, and removes a row through a
 * per-row Remove label. Every database call runs in a Task on a new thread, and the UI changes in
 * that Task's succeeded or failed handler. LoadSchedules reads with type 0 and inserts with type
 * 1. After each successful add or removal the table reloads with type 0 and _isMakeChanges is set,
 * which the caller can read through isMakeChanges.
 */
package com.lansarix;

import com.lansarix.model.ShiftSchedules;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;
import com.jfoenix.controls.JFXTimePicker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

public class ShiftScheduleController {

    @FXML
    private JFXTimePicker shiftInTimepckr;
    @FXML
    private TableView<ShiftSchedules> shiftTblv;
    @FXML
    private TableColumn<ShiftSchedules, String> shiftinCol;
    @FXML
    private TableColumn<ShiftSchedules, String> shiftoutCol;
    @FXML
    private TableColumn<ShiftSchedules, String> actionCol;
    @FXML
    private JFXTimePicker shiftOutTimepckr;
    @FXML
    private JFXSpinner statusSpinner;
    @FXML
    private JFXButton addBtn;

    /**
     * Set to false only in initialize and to true after any successful insert or delete.
     */
    private boolean _isMakeChanges;

    public void initialize(LoginManager lmngr) {
        _isMakeChanges = false;
        try {
            // Pickers default to 06:00 AM and 06:00 PM, parsed with the pattern hh:mm a. A parse
            // failure is only logged.
            functions.setTimePickerValue(shiftInTimepckr, "hh:mm a", "06:00 AM");
            functions.setTimePickerValue(shiftOutTimepckr, "hh:mm a", "06:00 PM");
        } catch (ParseException ex) {
            Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
        }
        shiftinCol.setCellValueFactory((param) -> param.getValue().shiftin);
        shiftoutCol.setCellValueFactory((param) -> param.getValue().shiftout);
        // The cell factory below ignores this value and renders a Remove label for each non-empty
        // row.
        actionCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        Callback<TableColumn<ShiftSchedules, String>, TableCell<ShiftSchedules, String>> cellfactory
                = (TableColumn<ShiftSchedules, String> param) -> {
                    final TableCell<ShiftSchedules, String> cell = new TableCell<ShiftSchedules, String>() {
                        final Label removeBtn = new Label();

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            // Cells are reused across rows, so empty ones must drop the label or
                            // blank rows would keep a stale Remove control.
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {
                                // The handler is replaced on every updateItem, so it always
                                // deletes the schedule currently shown in this cell, looked up by
                                // row index.
                                ShiftSchedules sched = getTableView().getItems().get(getIndex());
                                removeBtn.setOnMouseReleased((e) -> {
                                    // Deletes by the row's id. Success sets the change flag and
                                    // reloads the table. Failure only shows an alert and leaves
                                    // the table as is.
                                    Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM shift_schedule_tbl WHERE `id`=" + sched.getID());
                                    removeTask.setOnSucceeded((event) -> {
                                        _isMakeChanges = true;
                                        LoadScheds(0);
                                    });
                                    removeTask.setOnFailed((event) -> {
                                        new Alert(Alert.AlertType.ERROR, functions.getBugReportMessage(removeTask.getException()), ButtonType.OK).show();
                                    });
                                    new Thread(removeTask).start();
                                });
                                functions.setupButtonRow(removeBtn, "Remove", "x.png");
                                setGraphic(removeBtn);
                                setText(null);
                            }

                        }
                    };
                    return cell;
                };
        actionCol.setCellFactory(cellfactory);

        // The spinner is shown and the button disabled while the insert runs. Both handlers
        // restore them, which blocks a second click mid-insert.
        addBtn.setOnAction((e) -> {
            statusSpinner.setVisible(true);
            addBtn.setDisable(true);
            Task<ObservableList<ShiftSchedules>> loadTask = LoadSchedules(1);
            loadTask.setOnSucceeded((event) -> {
                _isMakeChanges = true;
                statusSpinner.setVisible(false);
                addBtn.setDisable(false);
                LoadScheds(0);
            });
            loadTask.setOnFailed((event) -> {
                statusSpinner.setVisible(false);
                addBtn.setDisable(false);
                new Alert(Alert.AlertType.ERROR, functions.getBugReportMessage(loadTask.getException()), ButtonType.OK).show();
            });
            new Thread(loadTask).start();
        });
        LoadScheds(0);

    }

    public boolean isMakeChanges() {
        return _isMakeChanges;
    }

    /**
     * Runs LoadSchedules on a new thread. Only type 0 results replace the table items. A failure
     * just hides the spinner and shows no message.
     */
    private void LoadScheds(int type) {
        statusSpinner.setVisible(true);
        Task<ObservableList<ShiftSchedules>> loadTask = LoadSchedules(type);
        loadTask.setOnSucceeded((event) -> {
            statusSpinner.setVisible(false);
            if (type == 0) {
                shiftTblv.setItems(loadTask.getValue());
            }
        });
        loadTask.setOnFailed((event) -> {
            statusSpinner.setVisible(false);
        });
        new Thread(loadTask).start();
    }

    private Task<ObservableList<ShiftSchedules>> LoadSchedules(int type) {
        return new Task<ObservableList<ShiftSchedules>>() {
            @Override
            protected ObservableList<ShiftSchedules> call() throws ClassNotFoundException, SQLException, Exception {
                ObservableList<ShiftSchedules> _obl = null;
                _obl = FXCollections.observableArrayList();
                PreparedStatement pstm = null;
                ResultSet rs = null;
                Connection conn = null;
                try {
                // Type 0 selects and type 1 inserts. Any other value runs no query and returns the
                // empty list.
                switch (type) {
                    case 0:
                        conn = DBConnection.mysqlConnect(false);
                        // DATE_FORMAT with '%h:%i %p' turns a stored 18:00:00 into "06:00 PM".
                        // Rows are ordered by shift_in, latest first.
                        pstm = conn.prepareStatement("SELECT `id`, DATE_FORMAT(`shift_in`, '%h:%i %p') AS `shift_in`, DATE_FORMAT(`shift_out`, '%h:%i %p') AS `shift_out` FROM shift_schedule_tbl ORDER BY shift_schedule_tbl.`shift_in` DESC");
                        rs = pstm.executeQuery();
                        while (rs.next()) {
                            _obl.add(new ShiftSchedules(
                                    rs.getString("id"),
                                    rs.getString("shift_in"),
                                    rs.getString("shift_out"),
                                    ""));
                        }
                        break;
                    case 1:
                        conn = DBConnection.mysqlConnect(true);
                        // Picker values are LocalTime strings, e.g. "18:00". The INSERT ... SELECT
                        // ... WHERE NOT EXISTS adds a row only if that exact in/out pair is
                        // absent, so adding a duplicate succeeds without creating a row.
                        // created_at is set by NOW().
                        pstm = conn.prepareStatement("INSERT INTO shift_schedule_tbl (`shift_in`, `shift_out`, `created_at`) SELECT '"
                                + shiftInTimepckr.getValue().toString() + "', '"
                                + shiftOutTimepckr.getValue().toString() + "', NOW() FROM DUAL WHERE NOT EXISTS (SELECT * FROM shift_schedule_tbl WHERE `shift_in`='"
                                + shiftInTimepckr.getValue().toString() + "' AND `shift_out`='"
                                + shiftOutTimepckr.getValue().toString() + "');");
                        pstm.executeUpdate();
                        break;
                }
                } finally {
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                if (conn != null) {
                    conn.close();
                }
                }
                // Filled only for type 0. A type 1 call returns it empty.
                return _obl;
            }

        };
    }

}
