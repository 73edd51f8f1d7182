/*
 * Drives a form that creates or edits one row of detachments_tbl: per-day and daily-wage rates,
 * status, holiday-pay and static-OT flags, a benefits group, and a set of formula text fields
 * built from named operands. The opener calls initialize(lmngr, id) after loading the FXML. An id
 * of 0 means a new record; a positive id means edit mode, in which a background Task first reads
 * the row and pushes its values into the controls on the FX thread. Saving checks each formula
 * field in a fixed order with isValidExpression, then runs the Task from LoadDetachment on a new
 * thread to insert or update. The private value fields carry a loaded row from the worker thread
 * to the runLater block, and makeChanges tells the opener, through isMakeChanges, whether anything
 * was saved.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXSpinner;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.PopOver;

public class AddDedachmentController {

    @FXML
    private Label categoryLbl11;
    @FXML
    private TextField dmNameTxtbx;
    @FXML
    private Label categoryLbl1111;
    @FXML
    private TextField dmRateTxtbx;
    @FXML
    private Label formStatusLbl;
    @FXML
    private JFXSpinner statusSpinner;

    @FXML
    private JFXButton saveBtn;
    /**
     * Holds the record id passed to initialize; the handlers use the id parameter they capture,
     * not this field.
     */
    private int dmId = 0;
    /**
     * Only values 0 and 2 make the save button visible.
     */
    private int userType;
    /**
     * Assigned afresh by the worker task on each run, then handed to isAlreadyExist on the insert
     * path.
     */
    private Connection conn = null;

    @FXML
    private JFXCheckBox dmStatusChkbx;
    private boolean returnValue = false;
    /**
     * Set true after a successful save, or when the contribution table dialog reports its own
     * changes; read through isMakeChanges once this form closes.
     */
    private boolean makeChanges = false;
    @FXML
    private JFXCheckBox dmWithHPChkbx;
    @FXML
    private TextField dmDWRTxtbx;
    @FXML
    private ComboBox setGroupCmbx;
    @FXML
    private Label categoryLbl112;
    @FXML
    private Label totalPostedLbl;
    @FXML
    private ImageView contributionTableBtn;
    /**
     * Replaced with a new loader each time the contribution table is opened, so it only refers to
     * the latest dialog.
     */
    private FXMLLoader loader;
    @FXML
    private TextField restDayWorkingTxtbx;
    @FXML
    private TextField restDayNWTxtbx;
    @FXML
    private TextField serviceIncentiveTxtbx;
    @FXML
    private TextField dayIncentiveTxtbx;
    @FXML
    private TextField regularOTTxtbx;
    @FXML
    private TextField holidayOTTxtbx;
    @FXML
    private TextField ndTxtbx;
    @FXML
    private TextField uaTxtbx;
    @FXML
    private TextField marginTxtbx;
    @FXML
    private ImageView operandsInfoImgv;
    @FXML
    private AnchorPane root;
    @FXML
    private TextField thirtyMonthPayTxtbx;
    @FXML
    private JFXCheckBox dmWithHPWeekDayOnlyChkbx;
    @FXML
    private TextField regHolidayTxtbx;
    @FXML
    private TextField specialHolidayTxtbx;
    @FXML
    private TextField regularHolidayOTTxtbx;
    @FXML
    private TextField specialHolidayOTTxtbx;
    @FXML
    private TextField sundayRestdayOTTxtbx;
    @FXML
    private JFXCheckBox dmStaticHrsOTChkbx;
    /**
     * The worker thread fills these when loading a row, and the runLater block reads them on the
     * FX thread; each load first resets them so a missing row shows blanks.
     */
    private String dmName;
    private String dmRate;
    private String dmDWR;
    private String totalPosted;
    private String thirtyMonthPay;
    private String restDayWorking;
    private String restDayNW;
    private String serviceIncentive;
    private String dayIncentive;
    private String regularOT;
    private String sundayRestdayOT;
    private String regularHolidayOT;
    private String specialHolidayOT;
    private String holidayOT;
    private String nightdifferential;
    private String uniformallowance;
    private String margin;
    private String reg_hol;
    private String special_hol;
    /**
     * withHP uses 0 for no holiday pay, 1 for holiday pay, and 2 for weekday-only holiday pay;
     * benefitsGroup is stored one above the combo box index.
     */
    private int dmStatus, withHP, benefitsGroup, isStatic_Hrs_OT;
    private double totalAllowable;

    /**
     * Precondition: root must already sit in a scene shown in a Stage, because the code below
     * casts root.getScene().getWindow() and would throw a NullPointerException without one.
     */
    public void initialize(LoginManager lmngr, int id) {
        this.dmId = id;
        this.makeChanges = false;
        this.userType = new FormMainController().getUserType();
        setGroupCmbx.getItems().addAll(functions.getBenefitsGroups());
        // Gives a new record a default group; the stored value is this index plus one, so the
        // first entry is saved as 1.
        setGroupCmbx.getSelectionModel().selectFirst();
        saveBtn.setVisible((userType == 0 || userType == 2));

        // A replacement whose new text is one non-digit character is turned back into the text it
        // would replace. An insertion of one character is dropped if it is not a digit, or if it
        // is a point and the box already holds one. Example: with "12" typed, "." is accepted;
        // with "12.5", another "." or an "a" is dropped.
        UnaryOperator<TextFormatter.Change> filter = (TextFormatter.Change t) -> {
            if (t.isReplaced()) {
                if (t.getText().matches("[^0-9]")) {
                    t.setText(t.getControlText().substring(t.getRangeStart(), t.getRangeEnd()));
                }
            }
            if (t.isAdded()) {
                if (t.getControlText().contains(".")) {
                    if (t.getText().matches("[^0-9]")) {
                        t.setText("");
                    }
                } else {
                    if (t.getText().matches("[^0-9.]")) {
                        t.setText("");
                    }
                }
            }
            return t;
        };
        // Only the two rate boxes get this filter; the formula fields accept free text and are
        // checked on save instead.
        dmRateTxtbx.setTextFormatter(new TextFormatter(filter));
        dmDWRTxtbx.setTextFormatter(new TextFormatter(filter));

        // A new record can be saved only once its trimmed name is non-empty. In edit mode, the
        // listeners below re-enable the button on user edits instead.
        if (id == 0) {
            saveBtn.disableProperty().bind(Bindings.createBooleanBinding(() -> {
                return (dmNameTxtbx.getText().trim().isEmpty());
            }, dmNameTxtbx.textProperty()));
        } else {

            // These listeners re-enable save only when the edited box has focus, so text filled in
            // by the load task's runLater block does not count as a user change.
            textBoxListener(regHolidayTxtbx);
            textBoxListener(specialHolidayTxtbx);
            textBoxListener(dmNameTxtbx);
            textBoxListener(dmRateTxtbx);
            textBoxListener(dmDWRTxtbx);
            textBoxListener(thirtyMonthPayTxtbx);
            textBoxListener(restDayWorkingTxtbx);
            textBoxListener(restDayNWTxtbx);
            textBoxListener(serviceIncentiveTxtbx);
            textBoxListener(dayIncentiveTxtbx);
            textBoxListener(regularOTTxtbx);
            textBoxListener(regularHolidayOTTxtbx);
            textBoxListener(specialHolidayOTTxtbx);
            textBoxListener(sundayRestdayOTTxtbx);
            textBoxListener(holidayOTTxtbx);
            textBoxListener(ndTxtbx);
            textBoxListener(uaTxtbx);
            textBoxListener(marginTxtbx);

            dmStatusChkbx.setOnAction((ae) -> {
                if (dmStatusChkbx.isFocused()) {
                    saveBtn.setDisable(false);
                }
            });
            // Mirrors the holiday-pay box onto the weekday-only box, so checking or unchecking it
            // sets both.
            dmWithHPChkbx.setOnAction((ae) -> {
                if (dmWithHPChkbx.isFocused()) {
                    dmWithHPWeekDayOnlyChkbx.setSelected(dmWithHPChkbx.isSelected());
                    saveBtn.setDisable(false);
                }
            });
            dmStaticHrsOTChkbx.setOnAction((ae) -> {
                if (dmStaticHrsOTChkbx.isFocused()) {
                    saveBtn.setDisable(false);
                }
            });
            // Checking weekday-only also forces holiday pay on, which keeps the pair consistent
            // with code 2 meaning both are checked. Unchecking weekday-only leaves holiday pay as
            // it was.
            dmWithHPWeekDayOnlyChkbx.setOnAction((ae) -> {
                if (dmWithHPWeekDayOnlyChkbx.isFocused()) {
                    if (dmWithHPWeekDayOnlyChkbx.isSelected()) {
                        dmWithHPChkbx.setSelected(true);
                    }
                    saveBtn.setDisable(false);
                }
            });
            // ComboBox.setValue during loading fires this action, so the focus check keeps a
            // programmatic load from enabling save.
            setGroupCmbx.setOnAction((ae) -> {
                if (setGroupCmbx.isFocused()) {
                    saveBtn.setDisable(false);
                }
            });
        }
        Stage rootStage = (Stage) root.getScene().getWindow();
        // The legend lists the operand names that isValidExpression substitutes before
        // test-evaluating a formula.
        VBox vbox = new VBox(new Label("Valid Operands:"), new Label("pr = Posting Rate"), new Label("dw = Daily Wage Rate"), new Label("nod = Total Number Of Days"), new Label("sil = Service Incentive Leave"), new Label("ndiff = Total Night Differential"));
        vbox.setSpacing(5);
        vbox.setAlignment(Pos.CENTER_LEFT);
        vbox.setPadding(new Insets(10));
        PopOver popOver = new PopOver(vbox);
        popOver.setDetachable(false);
        popOver.setAnimated(false);
        popOver.setAutoHide(true);
        popOver.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        operandsInfoImgv.setOnMouseReleased((mouseEvent) -> {
            popOver.show(operandsInfoImgv);
        });
        // Hides the auto-hiding popover when the window is closed so it does not outlive its
        // owner; this replaces any close-request handler already set on that stage.
        rootStage.setOnCloseRequest((windowEvent) -> {
            popOver.hide();
        });
        // Opens the contribution table as a modal dialog for the currently selected group, passing
        // the zero-based index rather than the stored value. showAndWait blocks until the dialog
        // closes, then that dialog's change flag is carried into makeChanges. Load failures are
        // only logged.
        contributionTableBtn.setOnMouseReleased(e -> {
            try {
                loader = new FXMLLoader(getClass().getResource("layout/GovContributionTable.fxml"));
                // This local root shadows the root field, which stays the form's own pane.
                Parent root = loader.load();
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("Government Contribution Table");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));
                GovContributionTableController controller = loader.getController();
                controller.initialize(lmngr, setGroupCmbx.getSelectionModel().getSelectedIndex());
                stage.showAndWait();
                if (controller.isMakeChanges()) {
                    this.makeChanges = true;
                }
            } catch (IOException ex) {
                Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Formula fields are checked in this fixed order. The first invalid one shows its error
        // and takes focus, and the fields after it are not checked on this click.
        saveBtn.setOnAction((event) -> {
            if (!isValidExpression(thirtyMonthPayTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on 13th Month Pay", "error", 10);
                thirtyMonthPayTxtbx.requestFocus();
            } else if (!isValidExpression(restDayWorkingTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Rest Day Working", "error", 10);
                restDayWorkingTxtbx.requestFocus();
            } else if (!isValidExpression(restDayNWTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Rest Day Non-Working", "error", 10);
                restDayNWTxtbx.requestFocus();
            } else if (!isValidExpression(serviceIncentiveTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Service Incentive Leave", "error", 10);
                serviceIncentiveTxtbx.requestFocus();
            } else if (!isValidExpression(dayIncentiveTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on 5 Days Incentive Leave", "error", 10);
                dayIncentiveTxtbx.requestFocus();
            } else if (!isValidExpression(regularOTTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Regular OT", "error", 10);
                regularOTTxtbx.requestFocus();
            } else if (!isValidExpression(sundayRestdayOTTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Sunday Restday OT", "error", 10);
                sundayRestdayOTTxtbx.requestFocus();
            } else if (!isValidExpression(regularHolidayOTTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Regular Holiday OT", "error", 10);
                regularHolidayOTTxtbx.requestFocus();
            } else if (!isValidExpression(specialHolidayOTTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Special Holiday OT", "error", 10);
                specialHolidayOTTxtbx.requestFocus();
            } else if (!isValidExpression(holidayOTTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Sunday / Holiday OT", "error", 10);
                holidayOTTxtbx.requestFocus();
            } else if (!isValidExpression(ndTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Night Differential", "error", 10);
                ndTxtbx.requestFocus();
            } else if (!isValidExpression(uaTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Uniform Allowance", "error", 10);
                uaTxtbx.requestFocus();
            } else if (!isValidExpression(marginTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Margin", "error", 10);
                marginTxtbx.requestFocus();
            } else if (!isValidExpression(regHolidayTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Regular Holiday", "error", 10);
                regHolidayTxtbx.requestFocus();
            } else if (!isValidExpression(specialHolidayTxtbx.getText())) {
                functions.userControlStatus(formStatusLbl, "Invalid Expression on Special Holiday", "error", 10);
                specialHolidayTxtbx.requestFocus();
            } else {
                statusSpinner.setVisible(true);
                // With id 0 the task's switch takes the insert branch whatever the flag says; with
                // a positive id, true selects the update branch.
                final Task<Void> loadDMTask = LoadDetachment(id, id > 0);
                // Task handlers run on the FX thread. An update keeps the form open with save
                // disabled until the next edit, while a new record closes the window.
                loadDMTask.setOnSucceeded((ev) -> {
                    this.makeChanges = true;
                    statusSpinner.setVisible(false);
                    if (id > 0) {
                        this.saveBtn.setDisable(true);
                        functions.userControlStatus(formStatusLbl, "Successfully updated.", "success", 3);
                    }
                    if (id == 0) {
                        this.saveBtn.getScene().getWindow().hide();
                    }
                });
                // The exception text reaches the label through getBugReportMessage, including the
                // duplicate-name message thrown by the insert branch.
                loadDMTask.setOnFailed((ev) -> {
                    statusSpinner.setVisible(false);
                    functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
                });
                new Thread(loadDMTask).start();
            }
        });
        // Edit mode reads the row once on opening; the success handler is empty because the task
        // already applies the values through Platform.runLater.
        if (id > 0) {
            final Task<Void> loadDMTask = LoadDetachment(id, false);
            loadDMTask.setOnSucceeded((ev) -> {
            });
            loadDMTask.setOnFailed((ev) -> {
                functions.userControlStatus(formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
            });
            new Thread(loadDMTask).start();
        }

    }

    /**
     * Used only in edit mode; in add mode the save button's disable property is bound, so it
     * cannot be set directly.
     */
    private void textBoxListener(TextField txtbx) {
        txtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            if (txtbx.isFocused()) {
                saveBtn.setDisable(false);
            }
        });
    }

    /**
     * The opener reads this after the form closes, as this class does with the contribution table
     * controller.
     */
    public boolean isMakeChanges() {
        return makeChanges;
    }

    /**
     * Null or empty text counts as valid, so an empty formula can be saved and is then stored as
     * NULL.
     */
    private boolean isValidExpression(String expr) {
        boolean returnValue = true;
        String sil = "0";
        if (expr != null) {
            if (!expr.isEmpty()) {
                // An expression naming any operand is evaluated with the names swapped for fixed
                // sample numbers, so only its syntax is tested, not a real result. Example:
                // "dw*nod" becomes "373*7".
                if (expr.contains("dw") || expr.contains("pr") || expr.contains("nod") || expr.contains("sil") || expr.contains("ndiff")) {
                    // operands are replaced with sample values so the expression can be test-evaluated
                    try {
                        // sil is replaced by the service incentive formula itself, with its own
                        // dw, pr and nod substituted, or by "0" if that box is empty. Example:
                        // with "dw/2" there, "sil+nod" becomes "373/2+7".
                        sil = (!"".equals(serviceIncentiveTxtbx.getText()) && serviceIncentiveTxtbx.getText() != null ? serviceIncentiveTxtbx.getText().replaceAll("dw", "373").replaceAll("pr", "373").replaceAll("nod", "7") : "0");
                        functions.evalExp(expr.replaceAll("dw", "373").replaceAll("pr", "373").replaceAll("nod", "7").replaceAll("sil", sil).replaceAll("ndiff", "7"));
                    } catch (Exception ex) {
                        returnValue = false;
                    }
                } else if (!expr.contains("[a-zA-Z]+")) {
                    // The expression is evaluated as written; any exception from evalExp marks it
                    // invalid.
                    try {
                        functions.evalExp(expr);
                    } catch (Exception ex) {
                        returnValue = false;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Only rows whose deleted_at is NULL count, so a name used solely by rows with deleted_at set
     * can be reused. The caller owns the connection and this method leaves it open.
     */
    private boolean isAlreadyExist(Connection conn, String str) throws SQLException {
        boolean returnValue = false;
        PreparedStatement pstm = null;
        ResultSet rs = null;
        pstm = conn.prepareStatement("SELECT id FROM detachments_tbl WHERE `dm_name`=? AND ISNULL(`deleted_at`)");
        pstm.setString(1, str);
        rs = pstm.executeQuery();
        if (rs.next()) {
            returnValue = true;
        }
        if (rs != null) {
            rs.close();
        }
        if (pstm != null) {
            pstm.close();
        }
        return returnValue;
    }

    /**
     * The switch branches on id, not isUpdate. With id 0 it inserts; otherwise isUpdate true
     * updates the row, and false loads it into the form. Any exception thrown here fails the task
     * and runs the caller's setOnFailed handler.
     */
    private Task<Void> LoadDetachment(int id, boolean isUpdate) {
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                PreparedStatement pstm = null;
                ResultSet rs = null;
                switch (id) {
                    case 0:
                        conn = DBConnection.mysqlConnect(true);
                        // The duplicate check runs on the same connection before the insert, and
                        // its message reaches the user through the caller's failure handler.
                        if (isAlreadyExist(conn, dmNameTxtbx.getText())) {
                            throw new Exception("\"" + dmNameTxtbx.getText() + "\" is already exist, please try another name.");
                        }
                        // The 22 placeholders follow the column list, so the setter indexes below
                        // must keep this order. For example, parameter 13 (sunday_holiday_ot)
                        // takes holidayOTTxtbx, and parameter 19 (sunday_restday_ot) takes
                        // sundayRestdayOTTxtbx.
                        pstm = conn.prepareStatement("INSERT INTO detachments_tbl(`dm_name`, `dm_isactive`, `dm_rate_perday`, `dm_dailywagerate`,`dm_with_holidaypay`,`govdeduction_group`, `thirty_month_pay`,`sunday_restday_working`,`restday_non_working`,`service_incentive`,`days_incentive`,`regular_ot`,`sunday_holiday_ot`,`night_differential`,`uniform_allowance`,`margin`,`regular_holiday`,`special_holiday`,`sunday_restday_ot`,`regular_holiday_ot`,`special_holiday_ot`,`static_ot_hrs`,created_at) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NOW())");
                        pstm.setString(1, dmNameTxtbx.getText());
                        pstm.setInt(2, (dmStatusChkbx.isSelected() ? 1 : 0));
                        // On insert, the two rates are bound as typed, an empty string included,
                        // while the formula fields below turn empty text into SQL NULL.
                        pstm.setString(3, dmRateTxtbx.getText());
                        pstm.setString(4, dmDWRTxtbx.getText());
                        // Code 2 is written whenever weekday-only is checked, 1 when only holiday
                        // pay is checked, and 0 when neither is.
                        if (dmWithHPWeekDayOnlyChkbx.isSelected()) {
                            pstm.setInt(5, 2);
                        } else if (dmWithHPChkbx.isSelected() && !dmWithHPWeekDayOnlyChkbx.isSelected()) {
                            pstm.setInt(5, 1);
                        } else if (!dmWithHPChkbx.isSelected() && !dmWithHPWeekDayOnlyChkbx.isSelected()) {
                            pstm.setInt(5, 0);
                        }
                        // The zero-based combo index is shifted up by one, so the first group is
                        // stored as 1; loading maps it back through getSelectedbenefitsGroup.
                        pstm.setInt(6, setGroupCmbx.getSelectionModel().getSelectedIndex() + 1);
                        pstm.setString(7, ("".equals(thirtyMonthPayTxtbx.getText()) ? null : thirtyMonthPayTxtbx.getText()));
                        pstm.setString(8, ("".equals(restDayWorkingTxtbx.getText()) ? null : restDayWorkingTxtbx.getText()));
                        pstm.setString(9, ("".equals(restDayNWTxtbx.getText()) ? null : restDayNWTxtbx.getText()));
                        pstm.setString(10, ("".equals(serviceIncentiveTxtbx.getText()) ? null : serviceIncentiveTxtbx.getText()));
                        pstm.setString(11, ("".equals(dayIncentiveTxtbx.getText()) ? null : dayIncentiveTxtbx.getText()));
                        pstm.setString(12, ("".equals(regularOTTxtbx.getText()) ? null : regularOTTxtbx.getText()));
                        pstm.setString(13, ("".equals(holidayOTTxtbx.getText()) ? null : holidayOTTxtbx.getText()));
                        pstm.setString(14, ("".equals(ndTxtbx.getText()) ? null : ndTxtbx.getText()));
                        pstm.setString(15, ("".equals(uaTxtbx.getText()) ? null : uaTxtbx.getText()));
                        pstm.setString(16, ("".equals(marginTxtbx.getText()) ? null : marginTxtbx.getText()));
                        pstm.setString(17, ("".equals(regHolidayTxtbx.getText()) ? null : regHolidayTxtbx.getText()));
                        pstm.setString(18, ("".equals(specialHolidayTxtbx.getText()) ? null : specialHolidayTxtbx.getText()));
                        pstm.setString(19, ("".equals(sundayRestdayOTTxtbx.getText()) ? null : sundayRestdayOTTxtbx.getText()));
                        pstm.setString(20, ("".equals(regularHolidayOTTxtbx.getText()) ? null : regularHolidayOTTxtbx.getText()));
                        pstm.setString(21, ("".equals(specialHolidayOTTxtbx.getText()) ? null : specialHolidayOTTxtbx.getText()));
                        pstm.setInt(22, (dmStaticHrsOTChkbx.isSelected() ? 1 : 0));
                        pstm.executeUpdate();
                        break;
                    default:
                        conn = DBConnection.mysqlConnect(isUpdate);
                        if (isUpdate) {
                            // Uses the same parameter order as the insert; the row's created_at is
                            // also set to NOW() here.
                            pstm = conn.prepareStatement("UPDATE detachments_tbl SET `dm_name`=?, `dm_isactive`=?, `dm_rate_perday`=?, `dm_dailywagerate`=?,`dm_with_holidaypay`=?,`govdeduction_group`=?,`thirty_month_pay`=?,`sunday_restday_working`=?,`restday_non_working`=?,`service_incentive`=?,`days_incentive`=?,`regular_ot`=?,`sunday_holiday_ot`=?,`night_differential`=?,`uniform_allowance`=?,`margin`=?,`regular_holiday`=?,`special_holiday`=?,`sunday_restday_ot`=?,`regular_holiday_ot`=?,`special_holiday_ot`=?,`static_ot_hrs`=?,`created_at`=NOW() WHERE `id`=" + id);
                            pstm.setString(1, dmNameTxtbx.getText());
                            pstm.setInt(2, (dmStatusChkbx.isSelected() ? 1 : 0));
                            // Unlike the insert, an empty rate is stored as NULL on update.
                            pstm.setString(3, ("".equals(dmRateTxtbx.getText()) ? null : dmRateTxtbx.getText()));
                            pstm.setString(4, ("".equals(dmDWRTxtbx.getText()) ? null : dmDWRTxtbx.getText()));
                            // Same 0/1/2 encoding as the insert, except that code 2 here needs
                            // both boxes checked.
                            if (dmWithHPChkbx.isSelected() && dmWithHPWeekDayOnlyChkbx.isSelected()) {
                                pstm.setInt(5, 2);
                            } else if (dmWithHPChkbx.isSelected() && !dmWithHPWeekDayOnlyChkbx.isSelected()) {
                                pstm.setInt(5, 1);
                            } else if (!dmWithHPChkbx.isSelected() && !dmWithHPWeekDayOnlyChkbx.isSelected()) {
                                pstm.setInt(5, 0);
                            }
                            pstm.setInt(6, setGroupCmbx.getSelectionModel().getSelectedIndex() + 1);
                            pstm.setString(7, ("".equals(thirtyMonthPayTxtbx.getText()) ? null : thirtyMonthPayTxtbx.getText()));
                            pstm.setString(8, ("".equals(restDayWorkingTxtbx.getText()) ? null : restDayWorkingTxtbx.getText()));
                            pstm.setString(9, ("".equals(restDayNWTxtbx.getText()) ? null : restDayNWTxtbx.getText()));
                            pstm.setString(10, ("".equals(serviceIncentiveTxtbx.getText()) ? null : serviceIncentiveTxtbx.getText()));
                            pstm.setString(11, ("".equals(dayIncentiveTxtbx.getText()) ? null : dayIncentiveTxtbx.getText()));
                            pstm.setString(12, ("".equals(regularOTTxtbx.getText()) ? null : regularOTTxtbx.getText()));
                            pstm.setString(13, ("".equals(holidayOTTxtbx.getText()) ? null : holidayOTTxtbx.getText()));
                            pstm.setString(14, ("".equals(ndTxtbx.getText()) ? null : ndTxtbx.getText()));
                            pstm.setString(15, ("".equals(uaTxtbx.getText()) ? null : uaTxtbx.getText()));
                            pstm.setString(16, ("".equals(marginTxtbx.getText()) ? null : marginTxtbx.getText()));
                            pstm.setString(17, ("".equals(regHolidayTxtbx.getText()) ? null : regHolidayTxtbx.getText()));
                            pstm.setString(18, ("".equals(specialHolidayTxtbx.getText()) ? null : specialHolidayTxtbx.getText()));
                            pstm.setString(19, ("".equals(sundayRestdayOTTxtbx.getText()) ? null : sundayRestdayOTTxtbx.getText()));
                            pstm.setString(20, ("".equals(regularHolidayOTTxtbx.getText()) ? null : regularHolidayOTTxtbx.getText()));
                            pstm.setString(21, ("".equals(specialHolidayOTTxtbx.getText()) ? null : specialHolidayOTTxtbx.getText()));
                            pstm.setInt(22, (dmStaticHrsOTChkbx.isSelected() ? 1 : 0));
                            pstm.executeUpdate();
                        } else {
                            // Resets every value first, so if the query finds no row the form is
                            // filled with blanks and zeros instead of values from an earlier load.
                            dmName = "";
                            dmRate = "";
                            dmDWR = "";
                            totalPosted = "";
                            thirtyMonthPay = "";
                            restDayWorking = "";
                            restDayNW = "";
                            serviceIncentive = "";
                            dayIncentive = "";
                            regularOT = "";
                            sundayRestdayOT = "";
                            regularHolidayOT = "";
                            specialHolidayOT = "";
                            holidayOT = "";
                            nightdifferential = "";
                            uniformallowance = "";
                            margin = "";
                            reg_hol = "";
                            special_hol = "";
                            dmStatus = 0;
                            totalAllowable = 0.0d;
                            benefitsGroup = 0;
                            withHP = 0;
                            isStatic_Hrs_OT = 0;
                            // Posting counts come from a LEFT JOIN. empstatus 1 counts as Active,
                            // 0 or NULL as Inactive, and anything above 1 as Other. Example:
                            // statuses 1, 1, 0, 3 give "(4) 2 Active, 1 Inactive, 1 Other". The
                            // aggregate with a single id returns one row.
                            pstm = conn.prepareStatement("SELECT  `d`.`id`, `d`.`dm_name`, CONCAT('(',COUNT(`p`.`empid`), ') ', SUM(IFNULL(`p`.`empstatus`, 0)=1), ' Active, ' , SUM(IFNULL(`p`.`empstatus`, 0)=0), ' Inactive, ', SUM(IFNULL(`p`.`empstatus`, 0)>1), ' Other') AS TotalPosted,`d`.`dm_isactive`, `d`.`dm_with_holidaypay`, `d`.`dm_rate_perday`, `d`.`dm_dailywagerate`, `d`.`govdeduction_group`, `d`.`thirty_month_pay`, `d`.`sunday_restday_working`, `d`.`restday_non_working`, `d`.`service_incentive`, `d`.`days_incentive`, `d`.`regular_ot`, `d`.`sunday_holiday_ot`, `d`.`sunday_restday_ot`, `d`.`regular_holiday_ot`, `d`.`special_holiday_ot`, `d`.`night_differential`, `d`.`uniform_allowance`, `d`.`margin`, `d`.`regular_holiday`, `d`.`special_holiday`, `d`.`static_ot_hrs` FROM detachments_tbl d LEFT JOIN posting_tbl p ON d.`id`=p.`dmid` WHERE d.`id`=" + id);
                            rs = pstm.executeQuery();
                            // Reads at most one row; column values that are NULL come back as null
                            // Strings and 0 ints.
                            if (rs.next()) {
                                dmName = rs.getString("dm_name");
                                dmRate = rs.getString("dm_rate_perday");
                                dmDWR = rs.getString("dm_dailywagerate");
                                dmStatus = rs.getInt("dm_isactive");
                                withHP = rs.getInt("dm_with_holidaypay");
                                benefitsGroup = rs.getInt("govdeduction_group");
                                totalPosted = rs.getString("TotalPosted");
                                thirtyMonthPay = rs.getString("thirty_month_pay");
                                restDayWorking = rs.getString("sunday_restday_working");
                                restDayNW = rs.getString("restday_non_working");
                                serviceIncentive = rs.getString("service_incentive");
                                dayIncentive = rs.getString("days_incentive");
                                regularOT = rs.getString("regular_ot");
                                sundayRestdayOT = rs.getString("sunday_restday_ot");
                                regularHolidayOT = rs.getString("regular_holiday_ot");
                                specialHolidayOT = rs.getString("special_holiday_ot");
                                holidayOT = rs.getString("sunday_holiday_ot");
                                nightdifferential = rs.getString("night_differential");
                                uniformallowance = rs.getString("uniform_allowance");
                                margin = rs.getString("margin");
                                reg_hol = rs.getString("regular_holiday");
                                special_hol = rs.getString("special_holiday");
                                isStatic_Hrs_OT = rs.getInt("static_ot_hrs");
                            }
                            // Controls are changed only on the FX thread. The block reads the
                            // fields after call has finished setting them, and the focus checks
                            // keep these updates from enabling save.
                            Platform.runLater(() -> {
                                dmStatusChkbx.setSelected(dmStatus == 1);
                                dmNameTxtbx.setText(dmName);
                                dmRateTxtbx.setText(dmRate);
                                dmDWRTxtbx.setText(dmDWR);
                                totalPostedLbl.setText(totalPosted);
                                // Code 1 or 2 checks holiday pay; only code 2 also checks
                                // weekday-only.
                                dmWithHPChkbx.setSelected(withHP == 1 || withHP == 2);
                                dmWithHPWeekDayOnlyChkbx.setSelected(withHP == 2);
                                setGroupCmbx.setValue(functions.getSelectedbenefitsGroup(benefitsGroup));
                                thirtyMonthPayTxtbx.setText(thirtyMonthPay);
                                restDayWorkingTxtbx.setText(restDayWorking);
                                restDayNWTxtbx.setText(restDayNW);
                                serviceIncentiveTxtbx.setText(serviceIncentive);
                                dayIncentiveTxtbx.setText(dayIncentive);
                                regularOTTxtbx.setText(regularOT);
                                holidayOTTxtbx.setText(holidayOT);
                                sundayRestdayOTTxtbx.setText(sundayRestdayOT);
                                regularHolidayOTTxtbx.setText(regularHolidayOT);
                                specialHolidayOTTxtbx.setText(specialHolidayOT);
                                ndTxtbx.setText(nightdifferential);
                                uaTxtbx.setText(uniformallowance);
                                marginTxtbx.setText(margin);
                                regHolidayTxtbx.setText(reg_hol);
                                specialHolidayTxtbx.setText(special_hol);
                                dmStaticHrsOTChkbx.setSelected(isStatic_Hrs_OT == 1);
                            });
                        }
                        break;
                }
                // rs is set only on the load branch, so the null checks let the insert and update
                // branches share this cleanup.
                if (rs != null) {
                    rs.close();
                }
                if (pstm != null) {
                    pstm.close();
                }
                // Void tasks must return null; the caller's success handler uses only the
                // completion, never a value.
                return null;
            }
        };
    }
}
