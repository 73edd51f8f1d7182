/*
 * Drives the settings screen: initialize(LoginManager) must run after FXML injection, because it
 * fills the version labels and wires the users table, the payroll-year save button and the
 * add-user dialog. It then starts two background tasks, LoadGeneralSettings for the year choices
 * and LoadUsers for the user list. Every task opens its own connection into the shared conn field
 * and does its database work off the FX thread. Each task passes its UI changes back through
 * Platform.runLater or its success and failure handlers. The owner can call isMakeChanges() after
 * the window closes to learn whether the current year was saved.
 */
package com.lansarix;

import com.lansarix.model.UsersObject;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class SettingsController {
    
    /**
     * Overwritten by each task that runs, including LoadGeneralSettings and LoadUsers, which
     * initialize starts at the same time.
     */
    private Connection conn = null;
    
    @FXML // TABLEVIEW BACKUPS
    private TableView<?> backupsTblv;
    // TABLECOLUMN
    @FXML private TableColumn<?, ?> dateBackedupCol;
    @FXML private TableColumn<?, ?> dateRestoredCol;
    @FXML private TableColumn<?, ?> actionCol;
    
    @FXML private JFXButton backupBtn;
    
    @FXML private Hyperlink addNewBtn;
    @FXML private TableView<UsersObject> usersTblv;
    // TABLECOLUMN
    @FXML private TableColumn<UsersObject, String> usernameCol;
    @FXML private TableColumn<UsersObject, String> userRoleCol;
    @FXML private TableColumn<UsersObject, String> actionCol1;
    
    
    
    private FXMLLoader loader;
    
    @FXML private ComboBox yearSelectCmbx;
    @FXML private JFXButton generalSaveBtn;
    
    
    /**
     * Set to true only when the year update succeeds and never reset, so one successful save is
     * enough for isMakeChanges() to report true.
     */
    private boolean _isMakeChanges = false;
    public boolean isMakeChanges() { 
        return this._isMakeChanges;
    }
    @FXML private ComboBox dateFormatCmbx;
    public void initialize(LoginManager lmngr) { 


        
        this.buildVersionLbl.setText("v" + functions.getSystemVersion());
        this.javaVersionLbl.setText("Java " + System.getProperty("java.version"));
        
        
        // The name and role columns bind straight to the un and role values held on each
        // UsersObject.
        this.usernameCol.setCellValueFactory(param -> param.getValue().un);
        this.userRoleCol.setCellValueFactory(param -> param.getValue().role);
        // The action column looks up a "temp" property by name, but the cell factory installed
        // below ignores the item and draws a remove icon.
        this.actionCol1.setCellValueFactory(new PropertyValueFactory<>("temp"));
        
        // Only the shown value is set; no choices are added to this combo box here.
        this.dateFormatCmbx.setValue("MMM. dd, YYYY");
        
        this.generalSaveBtn.setOnAction(e -> {
            this.statusSpinner.setDisable(true);
            // The selected year is bound into the CURRENT_PR_YEAR update; if no year is selected,
            // getValue() is null and the handler throws before any task starts.
            Task<Void> task = UpdateSettings("UPDATE settings_tbl SET value=? WHERE `title`='CURRENT_PR_YEAR'", this.yearSelectCmbx.getValue().toString());
            task.setOnSucceeded(t -> {
                this.statusSpinner.setDisable(false);
                // Recorded for isMakeChanges() only after the database write has completed without
                // error.
                this._isMakeChanges = true;
                functions.userControlStatus(this.formStatusLbl, "Successfully updated.", "success", 3);
            });
            task.setOnFailed(t -> {
                this.statusSpinner.setDisable(false);
                // The failure message is built from the task's exception by
                // functions.getBugReportMessage.
                functions.userControlStatus(this.formStatusLbl, functions.getBugReportMessage(task.getException()), "error", 10);
            });
            new Thread(task).start();
        });
        
        
        Callback<TableColumn<UsersObject, String>, TableCell<UsersObject, String>> cellfactory = 
                (TableColumn<UsersObject, String> param) -> {
            // Each cell owns one removeBtn label that is reused whenever the cell is bound to a
            // different row.
            final TableCell<UsersObject, String> cell = new TableCell<UsersObject, String>() {
                final Label removeBtn = new Label();
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty rows clear both graphic and text, so a recycled cell does not keep
                    // showing a stale remove icon.
                    if(empty){
                        setGraphic(null);
                        setText(null);
                    }else {
                        // The user is looked up by the row index at update time, and the release
                        // handler is replaced on every update, so it always acts on the row the
                        // cell currently shows.
                        UsersObject user = getTableView().getItems().get(getIndex());
                        removeBtn.setOnMouseReleased(e -> {
                            final JFXAlert alert = new JFXAlert((Stage) removeBtn.getScene().getWindow());
                            alert.initModality(Modality.APPLICATION_MODAL);
                            alert.setOverlayClose(false);

                            JFXDialogLayout layout = new JFXDialogLayout();
                            layout.setHeading(new Label("Confirmation"));
                            layout.setBody(new Label("Are you sure you want to remove this?"));

                            JFXButton acceptBtn = new JFXButton("YES");
                            JFXButton noButton = new JFXButton("NO");
                            HBox hbox = new HBox(acceptBtn, noButton);
                            acceptBtn.getStyleClass().add("dialog-accept");
                            acceptBtn.setOnAction(event -> {                
                                alert.hideWithAnimation(); 
                                // Removal is a soft delete that stamps deleted_at; LoadUsers skips
                                // rows whose deleted_at is set, so the user disappears on the next
                                // reload.
                                Task<Void> removeTask = functions.ExecuteUpdate("UPDATE users_tbl SET deleted_at=NOW() WHERE id=" + user.GetID());
                                // The list is reloaded only when the update succeeds; a failed
                                // removal leaves the table unchanged.
                                removeTask.setOnSucceeded(t -> new Thread(LoadUsers()).start());
                                new Thread(removeTask).start();
                            });
                            noButton.requestFocus();
                            noButton.getStyleClass().add("dialog-accept");
                            noButton.setOnAction(event -> {
                                alert.hideWithAnimation();
                            });

                            layout.setActions(hbox);
                            alert.setContent(layout);
                            alert.showAndWait();
                        
                        });
                        
                        
                        removeBtn.setCursor(Cursor.HAND);
                        removeBtn.setGraphic(new ImageView("/com/lansarix/resources/remove.png"));
                        setGraphic(removeBtn);
                        setText(null);
                    }
                }
            };
            return cell;
        };
        
        this.actionCol1.setCellFactory(cellfactory);
        
        
        this.addNewBtn.setOnMouseReleased(e -> {
            try {
                
                // The loader is kept in a field so its controller can be fetched once loading is
                // done.
                loader = new FXMLLoader(getClass().getResource("layout/AddUsers.fxml"));
                Parent root = loader.load();
                
                Stage stage = new Stage();
                    
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("Add New User");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));

                AddUsersController controller = this.loader.getController();
                // The add-user controller is initialized before the modal is shown; showAndWait
                // then blocks until that window closes.
                controller.initialize();

                stage.showAndWait();
                
                // The users list is reloaded only if the dialog reports that a user was added.
                if (controller.isMakeChanges()) 
                    new Thread(LoadUsers()).start();
                
            } catch (IOException ex) {
                Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        
        
        
        this.backupBtn.setOnAction(e ->  {
            
        });
        
        // Both loads run on separate threads at once, so neither one waits for the other.
        new Thread(LoadGeneralSettings()).start();
        new Thread(LoadUsers()).start();
        
    }
    
    /**
     * Builds a task that binds value to the statement's single placeholder and runs the update;
     * any SQL or connection error escapes call() and fails the task, which triggers the caller's
     * onFailed handler.
     */
    private Task<Void> UpdateSettings(String query, String value) { 
        
        return new Task<Void>() {
            
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                PreparedStatement pstm = null;
                conn = DBConnection.mysqlConnect(true);
                
                pstm = conn.prepareStatement(query);
                pstm.setString(1, value);
                pstm.executeUpdate();
                
                if (pstm != null) pstm.close();
                
                return null;
            }
        };
    }
    
    /**
     * Holds the stored current payroll year; the Platform.runLater callback reads it later to
     * select that year.
     */
    private String CURRENT_PR_YR = null;
    private Task<Void> LoadGeneralSettings() { 
        
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                
                PreparedStatement pstm = null;
                ResultSet rs = null;
                
                // Reset first, so if settings_tbl has no CURRENT_PR_YEAR row the combo box value
                // ends up null.
                CURRENT_PR_YR = null;
                
                java.util.List<String> lst = new ArrayList<>();
                
                conn = DBConnection.mysqlConnect(false);
                
                // capture all cutoff years
                pstm = conn.prepareStatement("SELECT DISTINCT DATE_FORMAT(`date_start`, '%Y') AS `YEARS`"
                        + " FROM cutoffs_tbl ORDER BY `date_start` DESC");
                // Collects each distinct year with newest first; for example, cutoffs starting in
                // 2023 and 2022 give ["2023", "2022"].
                rs = pstm.executeQuery();
                while (rs.next()) {
                    lst.add(rs.getString("YEARS"));
                }
                rs.close();
                pstm.close();
                // capture the current year
                pstm = conn.prepareStatement("SELECT `value` FROM settings_tbl WHERE `title`='CURRENT_PR_YEAR'");
                rs = pstm.executeQuery();
                if (rs.next()) { 
                    CURRENT_PR_YR = rs.getString("value");
                }

                
                // The current calendar year is always offered; in 2024 the list ["2023", "2022"]
                // becomes ["2024", "2023", "2022"]. The string sort orders four-digit years the
                // same way a numeric sort would.
                if (!lst.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                    lst.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                    Collections.sort(lst, Collections.reverseOrder());
                }
                
                
                
                // Combo box changes happen on the FX thread; addAll appends to any items already
                // there instead of replacing them.
                Platform.runLater(() -> {
                    yearSelectCmbx.getItems().addAll(lst);
                    yearSelectCmbx.setValue(CURRENT_PR_YR);
                });
                
                // Closes the second query's result set and statement; the first pair was closed
                // before reuse.
                if (rs != null) rs.close();
                if (pstm != null) pstm.close();
                
                return null;
            }
        };
    }
    
    
    /**
     * Replaced by a new list on each load, then handed to the table; the table shows nothing until
     * the first load finishes.
     */
    private ObservableList<UsersObject> obl = null;
    private Task<Void> LoadUsers() { 
        
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                
                PreparedStatement pstm = null;
                ResultSet rs = null;
                Statement stmt = null;
                
                obl = FXCollections.observableArrayList();
                
                conn = DBConnection.mysqlConnect(false);
                stmt = conn.createStatement();
                // Only users with an id above 2 whose deleted_at is NULL are listed, so
                // soft-deleted users never appear.
                pstm = conn.prepareStatement("SELECT id, un, role FROM users_tbl WHERE id > 2  AND deleted_at IS NULL");
                rs = pstm.executeQuery();
                
                
                while (rs.next()) { 
                    
                    // The numeric role is turned into display text by functions.getUserType before
                    // the row is built.
                    obl.add(new UsersObject(rs.getString("id"), rs.getString("un"), functions.getUserType(rs.getInt("role"))));
                    
                }
                
                Platform.runLater(() -> {
                    // The whole list is swapped in one setItems call on the FX thread, so the
                    // table never shows a partly filled list.
                    usersTblv.setItems(obl);
                });
                
                
                if (rs != null) rs.close();
                if (pstm != null) pstm.close();
                if (stmt != null) stmt.close();
                return null;
            }
        };
    }

    
    
    
    @FXML private JFXSpinner statusSpinner;
    @FXML private Label formStatusLbl;
    @FXML private Label buildVersionLbl;
    @FXML private Label javaVersionLbl;
    @FXML private Hyperlink sendFeedbackHyperLink;
    
    private void showMessage(JFXButton btn, String message) { 
        final JFXAlert alert = new JFXAlert((Stage) btn.getScene().getWindow());
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.setOverlayClose(false);

        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label("Error"));
        layout.setBody(new Label(message));

        JFXButton acceptBtn = new JFXButton("OK");
        acceptBtn.getStyleClass().add("dialog-accept");
        acceptBtn.setOnAction(event -> alert.hideWithAnimation());

        layout.setActions(acceptBtn);
        alert.setContent(layout);

        alert.showAndWait();
    }
    
    
}
