/*
 * Runs the login screen. `initialize` wires handlers onto the username combo box, password field,
 * buttons and links, then starts a background task. That task opens the MySQL connection into
 * `conn`, loads usernames, and applies pending one-time database updates tracked in `config_tbl`,
 * showing progress on the status label and bar. Submitting runs a second background task that
 * checks the credentials against `users_tbl` over the same `conn`. On a match it stores the user's
 * role, name, image and id, then has `LoginManager` show the main form on the FX thread. The login
 * fields stay disabled until the connection task succeeds, so authentication only runs after
 * `conn` has been opened.
 */
package com.lansarix;

import com.lansarix.utils.Crypt;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.ResourceManager;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.validation.RequiredFieldValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.ibatis.jdbc.ScriptRunner;
import org.controlsfx.control.textfield.AutoCompletionBinding;

public class LoginController {

    @FXML
    private JFXPasswordField passwordpf;
    @FXML
    private JFXButton loginBtn;

    /**
     * Static, so the counter is shared by every instance; only `generateSessionID` changes it.
     */
    private static int _idSession = 0;

    private AutoCompletionBinding<String> autoCompleteSearch;
    private Set<String> possibleWords = new HashSet<>();

    @FXML
    private Circle userProfilePic;
    @FXML
    private Label requestResetPass;
    @FXML
    private JFXProgressBar loginProgressBar;
    @FXML
    private GridPane loginFields;
    @FXML
    private Hyperlink tryagain_btn;
    /**
     * Assigned on the worker thread by the connection task and reassigned by `executeNewUpdate`
     * after each applied update. It is null until that task runs, and `isValidUserCred` reads
     * whatever connection it holds last.
     */
    private Connection conn = null;
    @FXML
    private Label messageLbl;
    private LoginManager lmngr;

    /**
     * Reset to role 1 with null name and image by `initialize`, overwritten by a successful
     * credential check, and passed to `LoginManager.showMainForm`.
     */
    private int _userRole;
    private String _userImg;
    private String _userName;
    /**
     * Starts true; the reset-password link sets it false, after which `authenticateUser` does
     * nothing for any button or Enter press.
     */
    private boolean isUserOnLoginField = true;
    /**
     * Static and null until the first successful credential check creates it, so `getUserID` may
     * only be called after a login has succeeded.
     */
    private static IntegerProperty _userID;
    @FXML
    private Label statusLbl;
    @FXML
    private Label messageLbl11;
    @FXML
    private Hyperlink settingsBtn;
    @FXML
    private JFXComboBox username_cmbx;
    /**
     * Rebuilt on the worker thread by `getUsernames` and copied into the combo box by the success
     * handler on the FX thread.
     */
    private List<String> uns;

    public static int getUserID() {
        return _userID.get();
    }

    /**
     * Passing true disables the field grid, the login button and the reset link together; false
     * enables all three.
     */
    public void flds(Boolean b) {
        loginFields.setDisable(b);
        loginBtn.setDisable(b);
        requestResetPass.setDisable(b);
    }

    public LoginController() {
        userProfilePic = new Circle();
    }

    /**
     * Called by the owner with its `LoginManager` after the FXML is loaded. It resets the user
     * state, sets the logo and validator, and registers all handlers before `isDBOnline` starts
     * the first connection attempt, so the handlers exist before any task callback fires.
     */
    public void initialize(LoginManager loginManager) {
        _userRole = 1;
        _userImg = null;
        _userName = null;

        this.lmngr = loginManager;

        try {
            userProfilePic.setFill(new ImagePattern(new Image("/com/lansarix/resources/LFLogo.png")));
            userProfilePic.setStroke(Paint.valueOf("Orange"));
            passwordpf.getValidators().add(setValidator("Password can't be empty"));
        } catch (NullPointerException ex) {
            Logger.getLogger(LoginManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Each click starts a fresh connection task, which redoes the username load and the update
        // checks.
        tryagain_btn.setOnMouseClicked(e -> isDBOnline());
        // Opens the database configuration wizard as an application-modal window; `showAndWait`
        // blocks this handler until the wizard closes.
        settingsBtn.setOnMouseClicked(e -> {
            try {
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("layout/SetupWizard.fxml"));
                Parent root = loader.load();
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(true);
                stage.setTitle("Database Configuration");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));
                SetupWizardController controller = loader.getController();
                controller.initialize(lmngr);
                stage.showAndWait();
            } catch (IOException ex) {
                Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Switches the form into recovery mode: the username is emptied, the password field is
        // disabled and relabelled as a recovery code, and the button reads "Continue". Because
        // `isUserOnLoginField` becomes false, later presses no longer authenticate.
        requestResetPass.setOnMouseReleased(e -> {
            isUserOnLoginField = false;
            username_cmbx.getValidators().clear();
            passwordpf.getValidators().clear();
            passwordpf.getValidators().add(setValidator("Password can't be empty"));
            username_cmbx.setValue("");
            username_cmbx.requestFocus();
            passwordpf.setDisable(true);
            passwordpf.setPromptText("Recovery Code");
            passwordpf.setText("");
            requestResetPass.setVisible(false);
            loginBtn.setText("Continue");
        });
        // The button action and the three Enter-key filters below all pass the combo box's current
        // value and the password text to `authenticateUser`. The value must be non-null, because
        // `toString()` is called on it.
        loginBtn.setOnAction(e -> {
            try {
                authenticateUser(loginManager, username_cmbx.getValue().toString(), passwordpf.getText());
            } catch (ParseException ex) {
                Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        loginBtn.addEventFilter(KeyEvent.KEY_PRESSED, (e) -> {
            if (e.getCode() == KeyCode.ENTER) {
                try {
                    authenticateUser(loginManager, username_cmbx.getValue().toString(), passwordpf.getText());
                } catch (ParseException ex) {
                    Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Once the typed text reaches 45 characters, further key-typed events are consumed, so
        // typing stops at 45 characters.
        username_cmbx.addEventFilter(KeyEvent.KEY_TYPED, (e) -> {
            if (username_cmbx.getValue() != null && username_cmbx.getValue().toString().length() >= 45) {
                e.consume();
            }
        });
        username_cmbx.addEventFilter(KeyEvent.KEY_PRESSED, (e) -> {
            if (e.getCode() == KeyCode.ENTER) {
                try {
                    authenticateUser(loginManager, username_cmbx.getValue().toString(), passwordpf.getText());
                } catch (ParseException ex) {
                    Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        passwordpf.addEventFilter(KeyEvent.KEY_TYPED, (e) -> {
            if (passwordpf.getText().length() >= 45) {
                e.consume();
            }
        });
        passwordpf.addEventFilter(KeyEvent.KEY_PRESSED, (e) -> {
            if (e.getCode() == KeyCode.ENTER) {
                try {
                    authenticateUser(loginManager, username_cmbx.getValue().toString(), passwordpf.getText());
                } catch (ParseException ex) {
                    Logger.getLogger(LoginController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        // Validation runs when focus leaves the control (the new focus value is false), not on
        // every keystroke.
        username_cmbx.focusedProperty().addListener((o, oldVal, newVal) -> {
            try {
                if (!newVal) {
                    username_cmbx.validate();
                }
            } catch (NullPointerException ex) {
                Logger.getLogger(LoginManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        passwordpf.focusedProperty().addListener((o, oldVal, newVal) -> {
            try {
                if (!newVal) {
                    passwordpf.validate();
                }
            } catch (NullPointerException ex) {
                Logger.getLogger(LoginManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        isDBOnline();
    }

    /**
     * Returns a new `RequiredFieldValidator` on each call, so every field gets its own instance
     * with the given message.
     */
    private RequiredFieldValidator setValidator(String msg) {
        RequiredFieldValidator validator = new RequiredFieldValidator();
        validator.setMessage(msg);
        return validator;
    }

    /**
     * Replaces `uns` with the usernames of rows whose `deleted_at` is null, in ascending order.
     * The result set and statement are closed only inside the non-null result branch.
     */
    private void getUsernames(Connection conn) throws SQLException {
        uns = new ArrayList<>();
        PreparedStatement pst = null;
        ResultSet rs = null;
        pst = conn.prepareStatement("SELECT `un` FROM users_tbl WHERE `deleted_at` IS NULL ORDER BY `un` ASC");
        rs = pst.executeQuery();
        if (rs != null) {
            while (rs.next()) {
                uns.add(rs.getString("un"));
            }
            rs.close();
            if (null != pst) {
                pst.close();
            }
        }
    }

    /**
     * Runs `checkDBConnection` on a new thread. `Task` delivers the running, succeeded and failed
     * callbacks on the FX thread, so they may touch controls directly. While it runs the fields
     * are disabled and the progress bar shows.
     */
    private void isDBOnline() {
        Task<Void> checkDBTask = checkDBConnection();
        statusLbl.setText("Connecting...");
        statusLbl.setStyle("-fx-text-fill:BLACK");
        checkDBTask.setOnSucceeded((t) -> {
            flds(false);
            // Fills the combo box from the list the task just built and selects its first entry,
            // which gives the Enter and button handlers a non-null value whenever at least one
            // user exists.
            username_cmbx.getItems().setAll(uns);
            username_cmbx.getSelectionModel().selectFirst();
            loginProgressBar.setVisible(false);
            // Resets the bar to indeterminate, because the update steps leave it at a fixed
            // fraction such as 0.5.
            loginProgressBar.setProgress(-1);
            tryagain_btn.setVisible(false);
            settingsBtn.setVisible(false);
            statusLbl.setText("");
            statusLbl.setStyle("-fx-text-fill:BLACK");
        });
        checkDBTask.setOnRunning((t) -> {
            flds(true);
            tryagain_btn.setVisible(false);
            settingsBtn.setVisible(false);
            loginProgressBar.setVisible(true);
        });
        checkDBTask.setOnFailed((t) -> {
            statusLbl.setStyle("-fx-text-fill:RED");
            flds(true);
            loginProgressBar.setVisible(false);
            tryagain_btn.setVisible(true);
            settingsBtn.setVisible(true);
            // Only a message containing "Computer Clock" is shown as it is; any other failure
            // shows the generic "Connection Failed" text, with retry and settings links offered.
            String errorMsg = functions.getBugReportMessage(checkDBTask.getException());
            if (errorMsg.contains("Computer Clock")) {

                statusLbl.setText(errorMsg);
            } else {
                 statusLbl.setText("Connection Failed");
            }
        });
        new Thread(checkDBTask).start();
    }

    /**
     * Prints the throwable's full stack trace into a `StringWriter` and returns that text.
     */
    private String getStackTraceString(Throwable ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Loads the report window, hands `lmngr`, the message and the error text to its controller,
     * and blocks in `showAndWait` until the user closes it.
     */
    private void showReportProblem(LoginManager lmngr, String msg, String errorMsg) {
        try {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("layout/ReportMailer.fxml"));
            Parent root = loader.load();
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            stage.setTitle("Report a problem");
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
            stage.setScene(new Scene(root));
            ReportMailerController controller = loader.getController();
            controller.initialize(lmngr, msg, errorMsg);
            stage.showAndWait();
        } catch (IOException ex) {
            Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The task body runs on a worker thread. It connects, loads usernames, and then tries four
     * updates in a fixed order. Any exception stops the sequence and fails the task, which
     * triggers the failure handler in `isDBOnline`.
     */
    private Task<Void> checkDBConnection() {
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                conn = DBConnection.mysqlConnect(true);
                if (conn != null) {
                    getUsernames(conn);
                }

                /*Update tables structure or data*/
                float total = 4;
                // With four updates the increment is 100 / 4 = 25. Each update that actually runs
                // adds 25 (25, 50, 75, 100%), while skipped ones add nothing, so on a later start
                // the bar may never move.
                increment = 100f / total;
                progress = 0;
                executeNewUpdate("TBL0143", "ALTER TABLE `pms_db`.`payroll_tbl` CHANGE `HDMFLoans_value` `HDMFLoans_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, ADD COLUMN `SSSCalamityLoan` VARCHAR(45) NULL AFTER `HDMFLoans_value`, ADD COLUMN `SSSCalamityLoan_value` VARCHAR(45) NULL AFTER `SSSCalamityLoan`, CHANGE `Cash Loan_value` `Cash Loan_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Cash Advance_value` `Cash Advance_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Uniform_value` `Uniform_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `License_value` `License_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Clients Charges_value` `Clients Charges_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Vest_value` `Vest_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Logo_value` `Logo_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Patches_value` `Patches_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Shirt_value` `Shirt_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Cap_value` `Cap_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `I.D._value` `I.D._value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Meat Collection_value` `Meat Collection_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Egg Collection_value` `Egg Collection_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `St. Peter_value` `St. Peter_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL, CHANGE `Other_value` `Other_value` VARCHAR(45) CHARSET latin1 COLLATE latin1_swedish_ci NULL;");
                executeNewUpdate("TBL0144", "UPDATE payroll_tbl pr LEFT JOIN employees_tbl emp ON pr.`empid`=emp.`id` "
                        + "SET pr.atm_num = emp.atm_num, "
                        + "pr.`ATMReleased` = pr.`NetPay`,"
                        + " pr.`CashReleased` =  (pr.`13monthpay` + pr.`TotalDeductions`)"
                        + " WHERE emp.atm_num IS NOT NULL");
                // Names containing ".sql" are run as script files from the resources db folder
                // rather than as inline statements.
                executeNewUpdate("TBL0145", "view_update.sql");
                executeNewUpdate("TBL0146", "pr_view.sql");
                return null;
            }
        };
    }

    /**
     * Inserts one cutoff row with type 1 and the current server time, with both dates placed
     * directly into the SQL text.
     */
    private void insertCutOffs(Connection conn, String dateStart, String dateEnd) throws SQLException {
        PreparedStatement pstm = null;
        pstm = conn.prepareStatement("INSERT INTO cutoffs_tbl(`date_start`, `date_end`,`type`,`created_at`) VALUES('" + dateStart + "','" + dateEnd + "',1,NOW())");
        pstm.executeUpdate();
        if (pstm != null) {
            pstm.close();
        }
    }

    /**
     * Runs `tblQ` only when `SHOW TABLES LIKE` finds no table matching `tbl`. Because this is a
     * LIKE pattern, `_` and `%` in `tbl` act as wildcards.
     */
    private void createNewTable(String tbl, String tblQ) throws SQLException {
        Statement st = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        pst = conn.prepareStatement("SHOW TABLES LIKE '" + tbl + "'");
        rs = pst.executeQuery();
        if (!rs.next()) {
            st = conn.createStatement();
            st.executeUpdate(tblQ);
            st.close();
        }
        rs.close();
        pst.close();
    }

    /**
     * Returns true when a `config_tbl` row exists for the id and its `log_date` is still null,
     * meaning the update was registered but not finished.
     */
    private boolean isSetupPending(String setupID) throws SQLException {
        boolean returnValue = false;
        PreparedStatement pst = null;
        ResultSet rs = null;
        pst = conn.prepareStatement("SELECT `setup_id` FROM `config_tbl` WHERE setup_id='" + setupID + "' AND log_date IS NULL LIMIT 1");
        rs = pst.executeQuery();
        if (rs.next()) {
            returnValue = true;
        }
        rs.close();
        pst.close();
        return returnValue;
    }

    /**
     * Written on the worker thread and read later inside `Platform.runLater`, so the label shows
     * whatever value holds when the FX thread runs the lambda.
     */
    private float increment = 0;
    private float progress = 0;

    // Applies an update only once per setup id; applied ids are recorded in config_tbl.
    private void executeNewUpdate(String setupID, String updateQuery) throws SQLException, InterruptedException, FileNotFoundException, IOException, Exception {
        Statement st = null;
        PreparedStatement pst = null, pst1 = null;
        pst = conn.prepareStatement("INSERT INTO `config_tbl`(`setup_id`) "
                + "SELECT '" + setupID + "' FROM DUAL "
                + "WHERE NOT EXISTS "
                + "(SELECT `setup_id` FROM config_tbl WHERE setup_id='" + setupID + "');");
        // The insert adds a row only when the id is absent. A row left with a null `log_date` (its
        // update failed earlier) is still pending and gets retried. For example: first start,
        // insert 1 row, pending, run, stamp `log_date`; next start, insert 0 rows, not pending,
        // skip.
        if (pst.executeUpdate() == 1 || isSetupPending(setupID)) {
            if (isSetupPending(setupID)) {
                progress += increment;
                Platform.runLater(() -> {
                    statusLbl.setText((int) (progress) + "% " + "Updating database structure.. ");
                    loginProgressBar.setProgress(progress / 100);
                });
                // Each applied update sleeps one second before and one after, so it takes at least
                // two seconds.
                Thread.sleep(1000);
                if (updateQuery.contains(".sql")) {
                    ScriptRunner sr = new ScriptRunner(conn);
                    // Stop-on-error makes a failing script throw. This leaves `log_date` null, so
                    // the same id is retried on the next start.
                    sr.setStopOnError(true);
                    Reader reader = new BufferedReader(new FileReader(ResourceManager.extract("/com/lansarix/resources/db/" + updateQuery)));
                    sr.runScript(reader);
                    reader.close();
                    // Closing the runner closes the shared connection, which is why a new one is
                    // opened below before `log_date` is stamped.
                    sr.closeConnection();
                } else if (!updateQuery.contains(".sql")) {
                    st = conn.createStatement();
                    st.executeUpdate(updateQuery);
                    if (st != null) {
                        st.close();
                    }
                }
                Thread.sleep(1000);
                // Both branches end by closing and reopening `conn`, so the stamp and later
                // queries use a fresh connection.
                conn.close();
                conn = DBConnection.mysqlConnect(true);
                // Stamping `log_date` is what makes `isSetupPending` return false for this id from
                // then on.
                pst1 = conn.prepareStatement("UPDATE `config_tbl` SET log_date=NOW() WHERE `setup_id`='" + setupID + "'");
                if (pst1.executeUpdate() == 1) {
                    if (pst1 != null) {
                        pst1.close();
                    }
                }
            }
        }
        if (pst != null) {
            pst.close();
        }

    }

    /**
     * Runs on a worker thread. It looks up the non-deleted row with a bound username, requires the
     * returned `un` to equal the input ignoring case, then checks the password with
     * `Crypt.verifyStringValue` against the stored `pss` and `pslt`. A missing row or a failed
     * check yields false, and SQL or IO errors fail the task instead.
     */
    private Task<Boolean> isValidUserCred(String un, String pss) {
        return new Task<Boolean>() {
            @Override
            protected Boolean call() throws SQLException, ClassNotFoundException, IOException {
                Boolean returnValue;
                PreparedStatement pst = conn.prepareStatement("SELECT id, img, imgblob, un, pss, pslt, role FROM users_tbl WHERE un=? AND deleted_at IS NULL");
                pst.setString(1, un);
                ResultSet rs = pst.executeQuery();
                if (rs.next() && rs.getString("un").equalsIgnoreCase(un)) {
                    if (Crypt.verifyStringValue(pss, rs.getString("pss"), rs.getString("pslt"))) {
                        returnValue = true;
                        // These fields are written on the worker thread and read later by
                        // `showMainForm` on the FX thread.
                        _userName = rs.getString("un");
                        _userRole = rs.getInt("role");
                        _userImg = rs.getString("img");
                        _userID = new SimpleIntegerProperty(rs.getInt("id"));
                        // The image is cached under `user.dir/files/users/<img>`. When that file
                        // is missing and both `img` and `imgblob` are non-null, the blob is
                        // written there, but only if `functions.checkFolder("users")` returns
                        // true.
                        File imgFile = new File(System.getProperty("user.dir") + "/files/users/" + rs.getString("img"));
                        if (!imgFile.exists()) {
                            if (rs.getString("img") != null && rs.getString("imgblob") != null) {
                                if (functions.checkFolder("users")) {
                                    try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                                        Blob blob = rs.getBlob("imgblob");
                                        int len = (int) blob.length();
                                        // JDBC blob positions start at 1, so this reads the whole
                                        // blob, with its length cast to int.
                                        byte[] buf = blob.getBytes(1, len);
                                        fos.write(buf, 0, len);
                                        fos.flush();
                                    }
                                }
                            }
                        }
                    } else {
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
     * Disables the fields and offers retry before opening a modal alert; `showAndWait` keeps this
     * handler blocked until OK hides it.
     */
    private void showErroMessage(String msg) {
        flds(true);
        loginProgressBar.setVisible(false);
        tryagain_btn.setVisible(true);

        JFXAlert alert = new JFXAlert((Stage) tryagain_btn.getScene().getWindow());
        alert.initModality(Modality.APPLICATION_MODAL);
        alert.setOverlayClose(false);
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label("Error"));
        layout.setBody(new Label(msg));
        JFXButton acceptBtn;
        acceptBtn = new JFXButton("OK");
        acceptBtn.getStyleClass().add("dialog-accept");
        acceptBtn.setOnAction(e -> {
            alert.hideWithAnimation();
        });
        layout.setActions(acceptBtn);
        alert.setContent(layout);
        alert.showAndWait();
    }

    /**
     * Runs only in login mode. The show-form task is built first but started only after the
     * credential task reports true. A false result re-enables the fields and flashes an error for
     * three seconds, while an exception goes to `showErroMessage`.
     */
    private void authenticateUser(LoginManager loginManager, String un, String pss) throws ParseException {
        if (isUserOnLoginField) {
            loginProgressBar.setVisible(true);
            flds(true);
            Task<Void> showFormTask = showMainForm(loginManager);
            showFormTask.setOnSucceeded((t) -> {
            });
            showFormTask.setOnFailed((t) -> {
            });
            Task<Boolean> authenUserTask = isValidUserCred(un, pss);
            authenUserTask.setOnSucceeded((t) -> {
                if (authenUserTask.getValue()) {
                    flds(true);
                    loginProgressBar.setVisible(false);
                    new Thread(showFormTask).start();
                } else {
                    flds(false);
                    passwordpf.requestFocus();
                    requestResetPass.setVisible(true);
                    loginProgressBar.setVisible(false);
                    messageLbl.setText("Invalid Username or Password.");
                    // `tl` is static, so a new failure replaces the reference. The earlier
                    // timeline still fires once after three seconds and clears the label.
                    tl = new Timeline(new KeyFrame(Duration.seconds(3), (e) -> {
                        messageLbl.setText("");
                        tl.stop();
                    }));
                    tl.play();
                }
            });
            authenUserTask.setOnFailed((t) -> {
                showErroMessage(functions.getBugReportMessage(authenUserTask.getException()));
            });
            new Thread(authenUserTask).start();
        }
    }

    private static Timeline tl;

    /**
     * The worker thread only queues `loginManager.showMainForm` onto the FX thread and returns at
     * once, passing the user role, name and image set by the credential check.
     */
    private Task<Void> showMainForm(LoginManager loginManager) {
        return new Task<Void>() {
            @Override
            protected Void call() {
                Platform.runLater(() -> {
                    loginManager.showMainForm(_userRole, _userName, _userImg);
                });
                return null;
            }
        };
    }

    /**
     * Empties the username value and the password text, leaving the combo box items and the form
     * mode unchanged.
     */
    public void clearFields() {
        username_cmbx.setValue("");
        passwordpf.clear();
    }

    /**
     * Increments the shared counter before formatting, so the first call returns "session 1" and
     * the next "session 2".
     */
    private String generateSessionID() {
        _idSession++;
        return "session " + _idSession;
    }

}
