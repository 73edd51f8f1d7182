/*
 * Runs the main window of a payroll and attendance desk. After initialize receives the login
 * manager and the signed-in user, it picks a half-month pay period, wires every table column,
 * button and link, and starts background loads. Each load method builds a JavaFX Task that queries
 * MySQL through DBConnection on a new thread, swaps the resulting list into its table on success,
 * and shows an error in statusLbl on failure. Selection drives a chain: picking a detachment loads
 * its posted employees for the period, and picking one of those loads that employee's attendance
 * rows. Dialogs go through openScreen, which blocks until the modal window closes and returns its
 * controller, so callers reload only when the dialog reports changes.
 */
package com.lansarix;

import com.lansarix.model.AttendanceObject;
import com.lansarix.model.CashAdvanceObject;
import com.lansarix.model.CollectionObject;
import com.lansarix.model.DMDTRObject;
import com.lansarix.model.DetachmentObject;
import com.lansarix.model.EmployeeObject;
import com.lansarix.model.PayrollObject;
import com.lansarix.model.ReimburseObject;
import com.lansarix.model.libQueries;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.ExportFile;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FormMainController {

    @FXML
    private Circle userPicCircle;
    @FXML
    private Label usernameLbl;
    @FXML
    private Label userRoleLbl;
    @FXML
    private Label statusLbl;
    @FXML
    private DatePicker periodStartDtpick;
    @FXML
    private DatePicker periodEndDtpick;
    @FXML
    private Hyperlink logoutLink;
    @FXML
    private Hyperlink settingsLink;
    @FXML
    private Hyperlink aboutLink;
    @FXML
    private Hyperlink holidayLink;
    @FXML
    private Hyperlink importDtrLink;
    @FXML
    private Hyperlink importPrLink;
    @FXML
    private Hyperlink moreDetailsLink;

    /**
     * Selecting a row here reloads the posted-employee list, and the selection also enables the
     * edit, DTR setup and new post buttons.
     */
    @FXML
    private TableView<DetachmentObject> detachmentsTblv;
    @FXML
    private TableColumn<DetachmentObject, String> dmNameCol;
    @FXML
    private TableColumn<DetachmentObject, String> dmStatusCol;
    @FXML
    private TableColumn<DetachmentObject, String> dmPostedCol;
    @FXML
    private TableColumn<DetachmentObject, String> dmRateCol;
    @FXML
    private TableColumn<DetachmentObject, String> dmDWRCol;
    @FXML
    private TableColumn<DetachmentObject, String> dmWithHPCol;

    /**
     * Selecting a row here reloads the attendance list and enables the add attendance button. The
     * payroll summary button acts on this selection.
     */
    @FXML
    private TableView<DMDTRObject> postedEmpTblv;
    @FXML
    private JFXButton payrollSummaryBtn;

    @FXML
    private JFXButton newEmployeeBtn;
    @FXML
    private JFXButton openEmployeeBtn;
    @FXML
    private TableView<EmployeeObject> employeesTblv;
    @FXML
    private TableColumn<EmployeeObject, String> empNumberCol;
    @FXML
    private TableColumn<EmployeeObject, String> empLastNameCol;
    @FXML
    private TableColumn<EmployeeObject, String> empFirstNameCol;
    @FXML
    private TableColumn<EmployeeObject, String> empMiddleNameCol;
    @FXML
    private TableColumn<EmployeeObject, String> empPositionCol;
    @FXML
    private TableColumn<EmployeeObject, String> empStatusCol;

    @FXML
    private JFXButton newDetachmentBtn;
    @FXML
    private JFXButton editDetachmentBtn;

    @FXML
    private Label attDmNameLbl;
    @FXML
    private JFXButton dtrSetupBtn;
    @FXML
    private JFXButton newPostBtn;
    @FXML
    private JFXButton addAttendanceBtn;
    @FXML
    private JFXButton editAttendanceBtn;
    @FXML
    private TableColumn<DMDTRObject, String> postedNameCol;
    @FXML
    private TableColumn<DMDTRObject, String> postedDaysCol;
    @FXML
    private TableColumn<DMDTRObject, Boolean> postedHPCol;
    @FXML
    private TableColumn<DMDTRObject, Boolean> postedNewCol;
    /**
     * The edit attendance button stays disabled until a row here is selected.
     */
    @FXML
    private TableView<AttendanceObject> attendanceTblv;
    @FXML
    private TableColumn<AttendanceObject, String> attDateCol;
    @FXML
    private TableColumn<AttendanceObject, String> attDaysCol;
    @FXML
    private TableColumn<AttendanceObject, String> attTimeInCol;
    @FXML
    private TableColumn<AttendanceObject, String> attTimeOutCol;
    /**
     * Set on the background thread of loadPostedEmployees when any holiday row falls inside the
     * period, and passed to the new post dialog.
     */
    private boolean _periodHasHoliday;

    /**
     * Filled by loadPayroll only with rows from approved_payroll_view that match the current
     * period exactly.
     */
    @FXML
    private TableView<PayrollObject> payrollTblv;
    @FXML
    private TableColumn<PayrollObject, String> prDmCol;
    @FXML
    private TableColumn<PayrollObject, String> prEmpCol;
    @FXML
    private TableColumn<PayrollObject, String> prDaysCol;
    @FXML
    private TableColumn<PayrollObject, String> prGPCol;
    @FXML
    private TableColumn<PayrollObject, String> prDeductionCol;
    @FXML
    private TableColumn<PayrollObject, String> prNPCol;
    @FXML
    private TableColumn<PayrollObject, String> prAtmCol;
    @FXML
    private TableColumn<PayrollObject, String> prCashCol;
    @FXML
    private JFXButton openPayrollBtn;
    @FXML
    private JFXButton exportPayrollBtn;

    /**
     * This list and the collections and reimbursements lists are reloaded together by
     * loadDeductions. Any dialog that edits one of them refreshes all three.
     */
    @FXML
    private TableView<CashAdvanceObject> deductionsTblv;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedDateCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedEmpCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedDmCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedTypeCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedAmountCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedPaidCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedBalanceCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedInstallmentCol;
    @FXML
    private TableColumn<CashAdvanceObject, String> dedHoldCol;
    @FXML
    private JFXButton newDeductionBtn;
    @FXML
    private JFXButton editDeductionBtn;
    @FXML
    private JFXButton historyDeductionBtn;
    @FXML
    private TableView<CollectionObject> collectionsTblv;
    @FXML
    private TableColumn<CollectionObject, String> collDateCol;
    @FXML
    private TableColumn<CollectionObject, String> collTypeCol;
    @FXML
    private TableColumn<CollectionObject, String> collFromCol;
    @FXML
    private TableColumn<CollectionObject, String> collDSCol;
    @FXML
    private TableColumn<CollectionObject, String> collChkCol;
    @FXML
    private TableColumn<CollectionObject, String> collDepositedCol;
    @FXML
    private TableColumn<CollectionObject, String> collAmountCol;
    @FXML
    private JFXButton newCollectionBtn;
    @FXML
    private JFXButton editCollectionBtn;
    @FXML
    private TableView<ReimburseObject> reimbursementsTblv;
    @FXML
    private TableColumn<ReimburseObject, String> rbDateCol;
    @FXML
    private TableColumn<ReimburseObject, String> rbDescrCol;
    @FXML
    private TableColumn<ReimburseObject, String> rbCategoryCol;
    @FXML
    private TableColumn<ReimburseObject, String> rbAmountCol;
    @FXML
    private JFXButton newReimburseBtn;
    @FXML
    private JFXButton editReimburseBtn;

    /**
     * Formats every period date sent to SQL and to dialogs, for example the 16th of a month
     * becomes the text yyyy-MM-16.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * These fields are static, so every instance of the controller shares them, and so does the
     * static getCurrentStartDatePeriod. They are null or zero until initialize runs.
     */
    private static int _userType;
    /**
     * Kept in step with periodStartDtpick by its value listener. The background queries read the
     * value when they run, not when they are queued.
     */
    private static LocalDate _periodStart;
    private static LocalDate _periodEnd;
    /**
     * Passed on to most dialogs, and used by the logout link to return to the login screen.
     */
    private LoginManager lmngr;
    /**
     * Image name of the signed-in user. It is replaced after the profile dialog reports a change,
     * so a later profile dialog opens with the new image.
     */
    private String _img;

    /**
     * This method takes parameters, so FXMLLoader does not call it on its own. The caller must
     * invoke it after loading, and only once usernameLbl is already in a scene shown in a Stage,
     * because the method resizes and centres that window through getScene().getWindow().
     */
    public void initialize(LoginManager lmngr, int usertype, String un, String img) {
        this.lmngr = lmngr;
        _userType = usertype;
        _img = img;
        usernameLbl.setText(un);
        userRoleLbl.setText(functions.getUserType(usertype));
        // The user image is looked up in the users image folder through functions.getImageURL,
        // then painted into the circle as an ImagePattern fill.
        userPicCircle.setFill(new ImagePattern(new Image(functions.getImageURL("users", img))));
        userPicCircle.setStroke(Paint.valueOf("Orange"));
        ((Stage) usernameLbl.getScene().getWindow()).sizeToScene();
        ((Stage) usernameLbl.getScene().getWindow()).centerOnScreen();

        LocalDate today = LocalDate.now();
        // The period is half a month. Days 1 to 15 give the 1st through the 15th, and later days
        // give the 16th through the month's last day. For example, day 20 of a 30-day month gives
        // 16 to 30, and lengthOfMonth accounts for February's 28 or 29.
        periodStartDtpick.setValue(today.getDayOfMonth() <= 15 ? today.withDayOfMonth(1) : today.withDayOfMonth(16));
        periodEndDtpick.setValue(today.getDayOfMonth() <= 15 ? today.withDayOfMonth(15) : today.withDayOfMonth(today.lengthOfMonth()));
        // Copied into the static fields before the listeners are added, so setting the initial
        // values does not trigger loadPeriod. The initial loads run later in this method instead.
        _periodStart = periodStartDtpick.getValue();
        _periodEnd = periodEndDtpick.getValue();
        // Each picker change stores the new date and reloads only the period-bound lists. Changing
        // both dates therefore runs loadPeriod twice.
        periodStartDtpick.valueProperty().addListener((o, oldVal, newVal) -> {
            _periodStart = newVal;
            loadPeriod();
        });
        periodEndDtpick.valueProperty().addListener((o, oldVal, newVal) -> {
            _periodEnd = newVal;
            loadPeriod();
        });

        // The logout link hands control back to the login manager and does nothing else here.
        logoutLink.setOnAction(e -> lmngr.showLoginScreen());

        // PropertyValueFactory looks up the named property, or its getter, on DetachmentObject
        // when a cell is drawn. A misspelt name gives empty cells rather than an error at this
        // line.
        dmNameCol.setCellValueFactory(new PropertyValueFactory<>("dmName"));
        dmStatusCol.setCellValueFactory(new PropertyValueFactory<>("status"));
        dmPostedCol.setCellValueFactory(new PropertyValueFactory<>("posted"));
        dmRateCol.setCellValueFactory(new PropertyValueFactory<>("rate"));
        dmDWRCol.setCellValueFactory(new PropertyValueFactory<>("numOfDays"));
        dmWithHPCol.setCellValueFactory(new PropertyValueFactory<>("TAPR"));
        loadDetachments();

        settingsLink.setOnAction(e -> openSettings());
        aboutLink.setOnAction(e -> openAbout());
        userPicCircle.setOnMouseReleased(e -> openUserProfile());
        usernameLbl.setOnMouseReleased(e -> openUserProfile());

        // These factories read the public property fields of EmployeeObject directly, so a renamed
        // field fails to compile instead of leaving the column blank.
        empNumberCol.setCellValueFactory(param -> param.getValue().empid);
        empLastNameCol.setCellValueFactory(param -> param.getValue().lastname);
        empFirstNameCol.setCellValueFactory(param -> param.getValue().firstname);
        empMiddleNameCol.setCellValueFactory(param -> param.getValue().middlename);
        empPositionCol.setCellValueFactory(param -> param.getValue().designation);
        empStatusCol.setCellValueFactory(param -> param.getValue().status);
        newEmployeeBtn.setOnAction(e -> openEmployeeDetails(0));
        openEmployeeBtn.setOnAction(e -> openSelectedEmployee());
        // A double click calls openSelectedEmployee, which checks for a selection itself. Clicking
        // empty rows with nothing selected therefore opens nothing.
        employeesTblv.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2) {
                openSelectedEmployee();
            }
        });
        loadEmployees();

        newDetachmentBtn.setOnAction(e -> openDetachment(0));
        // Binding the disabled state to an empty selection guarantees a selected row whenever the
        // action below runs, so its getSelectedItem call cannot return null.
        editDetachmentBtn.disableProperty().bind(detachmentsTblv.getSelectionModel().selectedItemProperty().isNull());
        editDetachmentBtn.setOnAction(e -> openDetachment(Integer.parseInt(detachmentsTblv.getSelectionModel().getSelectedItem().getID())));
        // fire() does nothing on a disabled button, so a double click with no detachment selected
        // is ignored through the binding above.
        detachmentsTblv.setOnMouseClicked(e -> {
            if (e.getClickCount() == 2) {
                editDetachmentBtn.fire();
            }
        });
        // The holiday calendar dialog needs no setup here. The empty consumer lets T be inferred
        // as Object.
        holidayLink.setOnAction(e -> openScreen("HolidayCalendar", "Holiday Calendar", c -> { }));

        postedNameCol.setCellValueFactory(c -> c.getValue().empname);
        postedDaysCol.setCellValueFactory(c -> c.getValue().totalDays);
        postedHPCol.setCellValueFactory(c -> c.getValue().withHP);
        postedNewCol.setCellValueFactory(c -> c.getValue().isNewPosted);
        attDateCol.setCellValueFactory(c -> c.getValue().date);
        attDaysCol.setCellValueFactory(c -> c.getValue().totalDays);
        attTimeInCol.setCellValueFactory(c -> c.getValue().timein);
        attTimeOutCol.setCellValueFactory(c -> c.getValue().timeout);
        // This starts the selection chain. Replacing the posted-employee items clears that table's
        // selection, which calls loadAttendanceRows again, first clearing the rows and then
        // reloading them once the previous employee is reselected.
        detachmentsTblv.getSelectionModel().selectedItemProperty().addListener((o, oldVal, newVal) -> loadPostedEmployees());
        postedEmpTblv.getSelectionModel().selectedItemProperty().addListener((o, oldVal, newVal) -> loadAttendanceRows());
        dtrSetupBtn.disableProperty().bind(detachmentsTblv.getSelectionModel().selectedItemProperty().isNull());
        // The new post button follows the DTR setup button's disabled state, so both need a
        // selected detachment before selectedDmID is called.
        newPostBtn.disableProperty().bind(dtrSetupBtn.disableProperty());
        addAttendanceBtn.disableProperty().bind(postedEmpTblv.getSelectionModel().selectedItemProperty().isNull());
        editAttendanceBtn.disableProperty().bind(attendanceTblv.getSelectionModel().selectedItemProperty().isNull());
        // The dialog blocks until it closes, so the posted list is reloaded afterwards in every
        // case, including when the dialog failed to load.
        dtrSetupBtn.setOnAction(e -> {
            openScreen("DmDTRSetup", "DTR Setup", (DmDTRSetupController c) -> c.initialize(lmngr, selectedDmID(), _periodStart.format(YMD), _periodEnd.format(YMD)));
            loadPostedEmployees();
        });
        newPostBtn.setOnAction(e -> {
            // _periodHasHoliday comes from the latest loadPostedEmployees run. It can be stale if
            // that load has not finished yet.
            DTRNewPostController post = openScreen("DTRNewPost", "New Post", (DTRNewPostController c) -> c.initialize(lmngr, selectedDmID(), _periodHasHoliday));
            // A null controller means the layout could not be loaded, and nothing is added.
            if (post != null && post.isNewPost()) {
                // The new posting is appended to the table in place, built from the dialog's
                // values without a query. The next loadPostedEmployees replaces it with whatever
                // the database returns.
                postedEmpTblv.getItems().add(new DMDTRObject(String.valueOf(selectedDmID()), post.getEmpID(), post.getEmpname(), post.getTotalDays(), post.getTotalNDiff(), null, null,
                        post.getShiftIn(), post.getShiftOut(), post.isPresentOnHoliday(), false, true, false, false, post.isReliever(), "0", null, false));
            }
        });
        // openAttendance reads the posted-employee selection without a null check. It relies on
        // this button's binding to a non-empty selection.
        addAttendanceBtn.setOnAction(e -> openAttendance(0));
        editAttendanceBtn.setOnAction(e -> openAttendance(Integer.parseInt(attendanceTblv.getSelectionModel().getSelectedItem().getID())));
        loadPostedEmployees();

        // This button has no disabled binding, so it checks for a selected posted employee itself.
        payrollSummaryBtn.setOnAction(e -> {
            DMDTRObject emp = postedEmpTblv.getSelectionModel().getSelectedItem();
            if (emp != null) {
                // A posted-employee row exists only while a detachment is selected, because
                // loadPostedEmployees clears the list when none is. isPayrollPosted runs its query
                // on the calling thread before the dialog opens.
                openPayrollSummary(Integer.parseInt(emp.getDmID()), Integer.parseInt(emp.getEmpID()), detachmentsTblv.getSelectionModel().getSelectedItem().getDmName(),
                        emp.getEmpName(), _periodStart.format(YMD), _periodEnd.format(YMD), isPayrollPosted(emp.getEmpID(), emp.getDmID()));
            }
        });
        prDmCol.setCellValueFactory(c -> c.getValue().prDetachment);
        prEmpCol.setCellValueFactory(c -> c.getValue().prEmpName);
        prDaysCol.setCellValueFactory(c -> c.getValue().prTotalDays);
        prGPCol.setCellValueFactory(c -> c.getValue().prGP);
        prDeductionCol.setCellValueFactory(c -> c.getValue().prTotalDeduction);
        prNPCol.setCellValueFactory(c -> c.getValue().prNP);
        prAtmCol.setCellValueFactory(c -> c.getValue().prAtm);
        prCashCol.setCellValueFactory(c -> c.getValue().prCash);
        // Rows in the payroll table come from approved_payroll_view, so the summary opens with
        // isApproved set to true and with the row's own dates rather than the pickers' dates.
        openPayrollBtn.setOnAction(e -> {
            PayrollObject pr = payrollTblv.getSelectionModel().getSelectedItem();
            if (pr != null) {
                openPayrollSummary(Integer.parseInt(pr.getDmID()), Integer.parseInt(pr.getPREmpID()), pr.getDetachment(), pr.getEmpname(), pr.getPRDateStart(), pr.getPRDateEnd(), true);
            }
        });
        exportPayrollBtn.setOnAction(e -> exportPayroll());
        // Both links open the same DTRImport layout and differ only in the mode text, "dtr" or
        // "pr". Neither reloads any list afterwards.
        importDtrLink.setOnAction(e -> openScreen("DTRImport", "Import DTR", (DTRImportController c) -> c.initialize(lmngr, "dtr", _periodStart.format(YMD), _periodEnd.format(YMD))));
        importPrLink.setOnAction(e -> openScreen("DTRImport", "Import Payroll", (DTRImportController c) -> c.initialize(lmngr, "pr", _periodStart.format(YMD), _periodEnd.format(YMD))));
        // The first payroll load uses the default period set above.
        loadPayroll();

        // These names must match the property or getter names on CashAdvanceObject,
        // CollectionObject and ReimburseObject. A mismatch leaves the column blank.
        dedDateCol.setCellValueFactory(new PropertyValueFactory<>("date"));
        dedEmpCol.setCellValueFactory(new PropertyValueFactory<>("empName"));
        dedDmCol.setCellValueFactory(new PropertyValueFactory<>("dmName"));
        dedTypeCol.setCellValueFactory(new PropertyValueFactory<>("type"));
        dedAmountCol.setCellValueFactory(new PropertyValueFactory<>("amount"));
        dedPaidCol.setCellValueFactory(new PropertyValueFactory<>("totalPaid"));
        dedBalanceCol.setCellValueFactory(new PropertyValueFactory<>("totalBalance"));
        dedInstallmentCol.setCellValueFactory(new PropertyValueFactory<>("installment"));
        dedHoldCol.setCellValueFactory(new PropertyValueFactory<>("status"));
        collDateCol.setCellValueFactory(new PropertyValueFactory<>("collDate"));
        collTypeCol.setCellValueFactory(new PropertyValueFactory<>("collType"));
        collFromCol.setCellValueFactory(new PropertyValueFactory<>("collReceivedFrom"));
        collDSCol.setCellValueFactory(new PropertyValueFactory<>("collDSNum"));
        collChkCol.setCellValueFactory(new PropertyValueFactory<>("collChkNum"));
        collDepositedCol.setCellValueFactory(new PropertyValueFactory<>("collDateDeposted"));
        collAmountCol.setCellValueFactory(new PropertyValueFactory<>("collAmount"));
        rbDateCol.setCellValueFactory(new PropertyValueFactory<>("date"));
        rbDescrCol.setCellValueFactory(new PropertyValueFactory<>("descr"));
        rbCategoryCol.setCellValueFactory(new PropertyValueFactory<>("category"));
        rbAmountCol.setCellValueFactory(new PropertyValueFactory<>("amount"));
        // One call fills three tables: deductions, collections and reimbursements.
        loadDeductions();

        // A new deduction opens with mode 0, zero IDs, empty names, "0" as the total paid, and the
        // current period start as its date.
        newDeductionBtn.setOnAction(e -> {
            AddCashAdvanceController c = openScreen("AddCashAdvance", "New Deduction",
                    (AddCashAdvanceController ctl) -> ctl.initialize(lmngr, 0, 0, getCurrentStartDatePeriod(), 0, "", 0, "", "0"));
            if (c != null && c.isMakeChanges()) {
                loadDeductions();
            }
        });
        // Unlike the detachment edit button, this button has no binding, so a click with no row
        // selected does nothing.
        editDeductionBtn.setOnAction(e -> {
            CashAdvanceObject row = deductionsTblv.getSelectionModel().getSelectedItem();
            if (row != null) {
                // Edit mode passes 1 with the row's own IDs, names, date and total paid.
                // Integer.parseInt throws if any ID text is not a whole number.
                AddCashAdvanceController c = openScreen("AddCashAdvance", "Edit Deduction",
                        (AddCashAdvanceController ctl) -> ctl.initialize(lmngr, 1, Integer.parseInt(row.getID()), row.getDate(), Integer.parseInt(row.getEmpID()),
                                row.getEmpName(), Integer.parseInt(row.getDmID()), row.getDmName(), row.getTotalPaid()));
                if (c != null && c.isMakeChanges()) {
                    loadDeductions();
                }
            }
        });
        // The history dialog is only viewed, so no list is reloaded after it closes.
        historyDeductionBtn.setOnAction(e -> {
            CashAdvanceObject row = deductionsTblv.getSelectionModel().getSelectedItem();
            if (row != null) {
                openScreen("DeductionHistory", "Deduction History",
                        (DeductionHistoryController ctl) -> ctl.initialize(lmngr, row.getDmName(), row.getEmpName(), row.getDate(),
                                Integer.parseInt(row.getDmID()), Integer.parseInt(row.getEmpID()), Integer.parseInt(row.getID()), row.getType()));
            }
        });
        // ID 0 opens the collections dialog for a new entry, and openCollection titles the window
        // "New Collection" for it.
        newCollectionBtn.setOnAction(e -> openCollection(0));
        // The guard skips the call when nothing is selected, because reading getID on a null row
        // would throw.
        editCollectionBtn.setOnAction(e -> {
            if (collectionsTblv.getSelectionModel().getSelectedItem() != null) {
                openCollection(Integer.parseInt(collectionsTblv.getSelectionModel().getSelectedItem().getID()));
            }
        });
        newReimburseBtn.setOnAction(e -> openReimburse(0));
        editReimburseBtn.setOnAction(e -> {
            if (reimbursementsTblv.getSelectionModel().getSelectedItem() != null) {
                openReimburse(Integer.parseInt(reimbursementsTblv.getSelectionModel().getSelectedItem().getID()));
            }
        });
        // Only the current period dates are passed. The dialog receives neither the login manager
        // nor the user type.
        moreDetailsLink.setOnAction(e -> openScreen("DashMoreDetails", "More Details",
                (DashMoreDetailsController ctl) -> ctl.initialize(_periodStart.format(YMD), _periodEnd.format(YMD))));

    }

    /**
     * This instance method returns the shared static value set by the most recent initialize.
     */
    public int getUserType() {
        return _userType;
    }

    /**
     * Static, so it can be called without an instance, but it throws a NullPointerException if no
     * controller has run initialize yet.
     */
    public static String getCurrentStartDatePeriod() {
        return _periodStart.format(YMD);
    }

    /** Reloads the lists that depend on the chosen pay period. */
    private void loadPeriod() {
        // Only these two lists filter by the period dates. Detachments, employees and deductions
        // do not depend on the period and are not reloaded.
        loadPostedEmployees();
        loadPayroll();
    }

    /**
     * Detachment rows are loaded on a new thread, and the table receives them on the JavaFX thread
     * through setOnSucceeded.
     */
    private void loadDetachments() {
        Task<ObservableList<DetachmentObject>> loadTask = new Task<ObservableList<DetachmentObject>>() {
            @Override
            protected ObservableList<DetachmentObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<DetachmentObject> list = FXCollections.observableArrayList();
                try (Connection conn = DBConnection.mysqlConnect(false)) {
                    // The LEFT JOIN keeps detachments that have no postings. COUNT(p.empid)
                    // ignores the NULLs that join produces, so those detachments show 0 posted.
                    // Soft-deleted detachments are excluded through deleted_at.
                    PreparedStatement pst = conn.prepareStatement("SELECT d.`id`, d.`dm_name`, d.`dm_isactive`, COUNT(p.`empid`) AS TotalPosted, "
                            + "d.`dm_rate_perday`, d.`dm_dailywagerate`, d.`dm_with_holidaypay` FROM detachments_tbl d "
                            + "LEFT JOIN posting_tbl p ON d.`id`=p.`dmid` WHERE ISNULL(d.`deleted_at`) GROUP BY d.`id` ORDER BY d.`dm_name`");
                    ResultSet rs = pst.executeQuery();
                    while (rs.next()) {
                        // A dm_isactive value of 1 maps to ACTIVE, and anything else maps to
                        // INACTIVE. Any dm_with_holidaypay above 0 maps to YES, so 2 also reads
                        // YES.
                        list.add(new DetachmentObject(rs.getString("id"), rs.getString("dm_name"), rs.getInt("dm_isactive") == 1 ? "ACTIVE" : "INACTIVE",
                                rs.getString("TotalPosted"), rs.getString("dm_rate_perday"), rs.getString("dm_dailywagerate"),
                                rs.getInt("dm_with_holidaypay") > 0 ? "YES" : "NO"));
                    }
                    // The result set and statement are closed here, and the connection is closed
                    // by the try-with-resources block.
                    rs.close();
                    pst.close();
                }
                return list;
            }
        };
        // Task success and failure handlers run on the JavaFX thread, so touching the table and
        // status label there is allowed.
        loadTask.setOnSucceeded(e -> detachmentsTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        // Each call starts a separate thread. Two quick calls can finish in either order, and the
        // table keeps the later result.
        new Thread(loadTask).start();
    }

    /** Opens a screen as a modal dialog (scene set first), initializes its controller, waits, and returns the controller. */
    private <T> T openScreen(String name, String title, Consumer<T> init) {
        try {
            // The layout path is relative to this class's package, so name must match a file in
            // its layout folder, for example "Settings" resolves to layout/Settings.fxml.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("layout/" + name + ".fxml"));
            Parent root = loader.load();
            Stage stage = new Stage();
            // APPLICATION_MODAL blocks input to every other window of the application until this
            // dialog closes.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle(title);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
            // The scene is attached before init runs, so a controller's initialize can already
            // reach its nodes' scene and the new Stage.
            stage.setScene(new Scene(root));
            T controller = loader.getController();
            // T is fixed by the lambda the caller passes. A layout whose controller is another
            // class makes the call inside init throw ClassCastException, which the IOException
            // catch below does not handle.
            init.accept(controller);
            // showAndWait returns only after the dialog closes, so the caller reads the
            // controller's isMakeChanges result after the user is done.
            stage.showAndWait();
            return controller;
        } catch (IOException ex) {
            // Only a failed layout load lands here. The message goes to the status label and null
            // is returned, which is why every caller checks for null.
            functions.userControlStatus(statusLbl, ex.getMessage(), "error", 10);
            return null;
        }
    }

    private void openSettings() {
        // The settings dialog only receives the login manager, and nothing is reloaded after it
        // closes.
        openScreen("Settings", "Settings", (SettingsController c) -> c.initialize(lmngr));
    }

    private void openAbout() {
        // The about dialog needs no setup, so the empty consumer makes T Object and the returned
        // value is ignored.
        openScreen("About", "About", c -> { });
    }

    private void openUserProfile() {
        // The dialog gets the current user ID from LoginController plus the image and the label
        // texts shown in this window.
        UserProfileController controller = openScreen("UserProfile", "User Profile",
                (UserProfileController c) -> c.initialize(LoginController.getUserID(), _img, usernameLbl.getText(), userRoleLbl.getText()));
        // Only the picture is refreshed from the dialog. The name and role labels keep their old
        // text.
        if (controller != null && controller.isMakeChanges()) {
            _img = controller.getNewImage();
            userPicCircle.setFill(new ImagePattern(new Image(functions.getImageURL("users", _img))));
        }
    }

    /**
     * Employees load on a background thread, just as detachments do, and are swapped into the
     * table on success.
     */
    private void loadEmployees() {
        Task<ObservableList<EmployeeObject>> loadTask = new Task<ObservableList<EmployeeObject>>() {
            @Override
            protected ObservableList<EmployeeObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<EmployeeObject> list = FXCollections.observableArrayList();
                try (Connection conn = DBConnection.mysqlConnect(false)) {
                    // Unlike the detachment query, this one does not filter on deleted_at.
                    // Soft-deleted employees are listed too, and deleted_at is passed into each
                    // row.
                    PreparedStatement pst = conn.prepareStatement("SELECT `id`, `empid`, `lastname`, `firstname`, `middlename`, `positionid`, "
                            + "`deleted_at`, `empstatus` FROM employees_tbl ORDER BY `lastname`, `firstname`");
                    ResultSet rs = pst.executeQuery();
                    while (rs.next()) {
                        // An empstatus of 1 maps to ACTIVE, and every other value maps to
                        // INACTIVE.
                        list.add(new EmployeeObject(rs.getString("id"), rs.getString("empid"), rs.getString("lastname"), rs.getString("firstname"),
                                rs.getString("middlename"), rs.getString("positionid"), rs.getString("deleted_at"),
                                rs.getInt("empstatus") == 1 ? "ACTIVE" : "INACTIVE", null));
                    }
                    rs.close();
                    pst.close();
                }
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> employeesTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    /**
     * This method is shared by the open button and by a double click on the table.
     */
    private void openSelectedEmployee() {
        EmployeeObject emp = employeesTblv.getSelectionModel().getSelectedItem();
        if (emp != null) {
            // Integer.parseInt throws NumberFormatException if the stored ID is not a whole
            // number.
            openEmployeeDetails(Integer.parseInt(emp.getID()));
        }
    }

    /**
     * ID 0 opens the details dialog for a new employee. Any other ID opens that employee's record.
     */
    private void openEmployeeDetails(int id) {
        // The list reloads only when the dialog reports changes.
        EmployeeDetailsController controller = openScreen("EmployeeDetails", " Employee Details", (EmployeeDetailsController c) -> c.initialize(lmngr, null, id));
        if (controller != null && controller.isMakeChanges()) {
            loadEmployees();
        }
    }

    /**
     * ID 0 means a new detachment and chooses the "New Detachment" title. Any other ID chooses
     * "Update Detachment".
     */
    private void openDetachment(int id) {
        AddDedachmentController controller = openScreen("AddDedachment", id == 0 ? "New Detachment" : "Update Detachment", (AddDedachmentController c) -> c.initialize(lmngr, id));
        if (controller != null && controller.isMakeChanges()) {
            loadDetachments();
        }
    }

    /**
     * This throws a NullPointerException if no detachment is selected. Its callers run only from
     * buttons that are disabled without a selection.
     */
    private int selectedDmID() {
        return Integer.parseInt(detachmentsTblv.getSelectionModel().getSelectedItem().getID());
    }

    /**
     * emp is assumed non-null because addAttendanceBtn and editAttendanceBtn are both disabled
     * unless a posted employee is selected.
     */
    private void openAttendance(int id) {
        DMDTRObject emp = postedEmpTblv.getSelectionModel().getSelectedItem();
        // ID 0 adds a new attendance row, and an attendance ID edits that row for the selected
        // employee.
        AddAttendanceController att = openScreen("AddAttendance", "Attendance", (AddAttendanceController c) -> c.initialize(lmngr, id, Integer.parseInt(emp.getEmpID()), emp.getEmpName()));
        if (att != null && att.isMakeChanges()) {
            // Saving attendance changes the employee's day total, so the posted list is reloaded.
            // That reload reselects the employee and in turn refreshes the attendance rows.
            loadPostedEmployees();
        }
    }

    /** Lists the employees posted at the selected detachment with their attendance totals for the pay period. */
    private void loadPostedEmployees() {
        // The label and the list are updated at once on the JavaFX thread. Only the query runs in
        // the background.
        DetachmentObject dm = detachmentsTblv.getSelectionModel().getSelectedItem();
        attDmNameLbl.setText(dm == null ? "No detachment selected" : dm.getDmName());
        // With no detachment selected, the list is emptied and no query runs. Emptying it also
        // clears its selection, which empties the attendance table.
        if (dm == null) {
            postedEmpTblv.getItems().clear();
            return;
        }
        Task<ObservableList<DMDTRObject>> loadTask = new Task<ObservableList<DMDTRObject>>() {
            @Override
            protected ObservableList<DMDTRObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<DMDTRObject> list = FXCollections.observableArrayList();
                try (Connection conn = DBConnection.mysqlConnect(false)) {
                    // The period test sits in the LEFT JOIN's ON clause, not in WHERE, so a posted
                    // employee with no attendance in the period still yields one row, with
                    // TotalDays 0 from IFNULL. The INNER JOIN drops postings whose employee row is
                    // missing.
                    PreparedStatement pst = conn.prepareStatement("SELECT pst.`empid`, pst.`dmid`, CONCAT(emp.`lastname`, ', ', emp.`firstname`) AS empname, "
                            + "IFNULL(SUM(att.`total_days`), 0) AS TotalDays, IFNULL(MAX(att.`isdate_holiday`), 0) AS WithHP, emp.`shiftin`, emp.`shiftout`, "
                            + "pst.`custom_rates`, pst.`custom_dwr`, pst.`pay_freq` FROM posting_tbl pst INNER JOIN employees_tbl emp ON pst.`empid`=emp.`id` "
                            + "LEFT JOIN attendance_tbl att ON att.`empid`=pst.`empid` AND att.`dmid`=pst.`dmid` AND att.`date` BETWEEN ? AND ? "
                            + "WHERE pst.`dmid`=? GROUP BY pst.`empid`, pst.`dmid` ORDER BY empname");
                    // The first two parameters are the period bounds in yyyy-MM-dd form for the
                    // attendance BETWEEN, and the third is the detachment ID.
                    pst.setString(1, _periodStart.format(YMD));
                    pst.setString(2, _periodEnd.format(YMD));
                    pst.setString(3, dm.getID());
                    ResultSet rs = pst.executeQuery();
                    while (rs.next()) {
                        // WithHP is MAX(isdate_holiday) over the period, so it becomes true when
                        // at least one attendance day in the period carries a value of 1.
                        list.add(new DMDTRObject(rs.getString("dmid"), rs.getString("empid"), rs.getString("empname"), rs.getString("TotalDays"), "0",
                                rs.getString("custom_rates"), rs.getString("custom_dwr"), rs.getString("shiftin"), rs.getString("shiftout"),
                                rs.getInt("WithHP") == 1, true, false, false, false, "1", "0", rs.getString("pay_freq"), false));
                    }
                    rs.close();
                    pst.close();
                    // This second query on the same connection only sets _periodHasHoliday. It
                    // does not change the rows returned.
                    pst = conn.prepareStatement("SELECT COUNT(*) FROM holidays_tbl WHERE `holiday_date` BETWEEN ? AND ?");
                    // Both bounds are formatted as month and day only, for example a 16-to-30
                    // period in month 06 compares holiday_date between "06-16" and "06-30".
                    pst.setString(1, _periodStart.format(DateTimeFormatter.ofPattern("MM-dd")));
                    pst.setString(2, _periodEnd.format(DateTimeFormatter.ofPattern("MM-dd")));
                    rs = pst.executeQuery();
                    // rs.next() is checked first, so an empty result counts as no holiday instead
                    // of throwing.
                    _periodHasHoliday = rs.next() && rs.getInt(1) > 0;
                    rs.close();
                    pst.close();
                }
                return list;
            }
        };
        // The previous selection is read when the load finishes, just before setItems replaces the
        // list and clears the selection.
        loadTask.setOnSucceeded(e -> {
            DMDTRObject selected = postedEmpTblv.getSelectionModel().getSelectedItem();
            postedEmpTblv.setItems(loadTask.getValue());
            // The employee is found again in the new list by empID and reselected, so the
            // attendance list follows the same person across reloads. If that employee is gone,
            // nothing is selected.
            postedEmpTblv.getItems().stream().filter(p -> selected != null && p.getEmpID().equals(selected.getEmpID())).findFirst().ifPresent(p -> postedEmpTblv.getSelectionModel().select(p));
        });
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    /** Lists the selected posted employee's attendance rows of the pay period. */
    private void loadAttendanceRows() {
        // Old rows are cleared before the new load starts, so the previous employee's attendance
        // is not shown while the query runs.
        DMDTRObject emp = postedEmpTblv.getSelectionModel().getSelectedItem();
        attendanceTblv.getItems().clear();
        if (emp == null) {
            return;
        }
        Task<ObservableList<AttendanceObject>> loadTask = new Task<ObservableList<AttendanceObject>>() {
            @Override
            protected ObservableList<AttendanceObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<AttendanceObject> list = FXCollections.observableArrayList();
                try (Connection conn = DBConnection.mysqlConnect(false)) {
                    // Rows are limited to the selected employee, that employee's detachment and
                    // the period, and sorted by date. The shift times come from the employee
                    // record.
                    PreparedStatement pst = conn.prepareStatement("SELECT att.`id`, att.`date`, att.`total_days`, emp.`shiftin`, emp.`shiftout`, att.`timein`, att.`timeout` "
                            + "FROM attendance_tbl att INNER JOIN employees_tbl emp ON att.`empid`=emp.`id` "
                            + "WHERE att.`empid`=? AND att.`dmid`=? AND att.`date` BETWEEN ? AND ? ORDER BY att.`date`");
                    pst.setString(1, emp.getEmpID());
                    pst.setString(2, emp.getDmID());
                    pst.setString(3, _periodStart.format(YMD));
                    pst.setString(4, _periodEnd.format(YMD));
                    ResultSet rs = pst.executeQuery();
                    while (rs.next()) {
                        list.add(new AttendanceObject(rs.getString("id"), rs.getString("date"), rs.getString("total_days"), rs.getString("shiftin"), rs.getString("shiftout"),
                                rs.getString("timein"), null, null, rs.getString("timeout"), null, null, null, null));
                    }
                    rs.close();
                    pst.close();
                }
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> attendanceTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    /**
     * dateStart and dateEnd are passed both as one "start ~ end" label and as separate values. The
     * payroll list reloads only when the summary reports changes.
     */
    private void openPayrollSummary(int dmID, int empID, String dmName, String empName, String dateStart, String dateEnd, boolean isApproved) {
        PayrollSummaryController summary = openScreen("PayrollSummary", "Payroll Summary", (PayrollSummaryController c) -> c.initialize(lmngr, "PR",
                dateStart + " ~ " + dateEnd, dmID, empID, dmName, empName, dateStart, dateEnd, _userType, isApproved));
        if (summary != null && summary.isMakeChanges()) {
            loadPayroll();
        }
    }

    /**
     * This method returns true when at least one payroll_tbl row matches the employee, the
     * detachment and exactly the current start and end dates. A period that only overlaps a stored
     * one counts as not posted.
     */
    private boolean isPayrollPosted(String empID, String dmID) {
        try (Connection conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst = conn.prepareStatement("SELECT `id` FROM payroll_tbl WHERE `empid`=? AND `dmid`=? AND `date`=? AND `date_end`=?")) {
            pst.setString(1, empID);
            pst.setString(2, dmID);
            pst.setString(3, _periodStart.format(YMD));
            pst.setString(4, _periodEnd.format(YMD));
            // Only the existence of a first row is used, never the id value.
            return pst.executeQuery().next();
        } catch (Exception ex) {
            // On any failure the error is shown and false is returned, so the summary opens as not
            // posted.
            functions.userControlStatus(statusLbl, functions.getBugReportMessage(ex), "error", 10);
            return false;
        }
    }

    /** Lists the posted payroll of the pay period. */
    private void loadPayroll() {
        // The dates are captured before the task starts, so a picker change during the query
        // cannot mix two periods in one load.
        String dateStart = _periodStart.format(YMD), dateEnd = _periodEnd.format(YMD);
        Task<ObservableList<PayrollObject>> loadTask = new Task<ObservableList<PayrollObject>>() {
            @Override
            protected ObservableList<PayrollObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<PayrollObject> list = FXCollections.observableArrayList();
                try (Connection conn = DBConnection.mysqlConnect(false)) {
                    // The exact match on both date and date_end means only payroll stored for this
                    // exact period appears.
                    PreparedStatement pst = conn.prepareStatement("SELECT * FROM approved_payroll_view WHERE `date`=? AND `date_end`=? ORDER BY `dmname`, `empname`");
                    pst.setString(1, dateStart);
                    pst.setString(2, dateEnd);
                    ResultSet rs = pst.executeQuery();
                    while (rs.next()) {
                        // Each money column goes through functions.formatPhpDecimal before
                        // display. The ID, name and date columns are passed through unchanged.
                        list.add(new PayrollObject(rs.getString("id"), rs.getString("empid"), rs.getString("dmid"), rs.getString("date"), rs.getString("date_end"),
                                rs.getString("dmname"), rs.getString("empname"), rs.getString("totaldays"), functions.formatPhpDecimal(rs.getString("GP")),
                                functions.formatPhpDecimal(rs.getString("13monthpay")), functions.formatPhpDecimal(rs.getString("EmpShare")),
                                functions.formatPhpDecimal(rs.getString("OtherDeductions")), functions.formatPhpDecimal(rs.getString("TotalDeductions")),
                                functions.formatPhpDecimal(rs.getString("NetPay")), functions.formatPhpDecimal(rs.getString("ATMReleased")),
                                functions.formatPhpDecimal(rs.getString("CashReleased")), false, rs.getString("atm_num"), rs.getString("released_at"), rs.getString("approved_at")));
                    }
                    rs.close();
                    pst.close();
                }
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> payrollTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    /** Exports the period's posted payroll to an Excel file chosen by the user. */
    private void exportPayroll() {
        // A chooser filtered to .xlsx files is shown over the main window.
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Export Payroll");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Excel File", "*.xlsx"));
        // The suggested name is "Payroll " followed by the period start in yyyy-MM-dd form and
        // ".xlsx".
        chooser.setInitialFileName("Payroll " + _periodStart.format(YMD) + ".xlsx");
        // showSaveDialog returns null when the user cancels, and in that case nothing is exported.
        File file = chooser.showSaveDialog(statusLbl.getScene().getWindow());
        if (file != null) {
            // The text passed to libQueries is the WHERE, GROUP BY and ORDER BY tail of the report
            // query. It selects this exact period and groups rows by date, employee and
            // detachment.
            Task<Void> exportTask = new ExportFile().doExport(libQueries.getPayrollSummaryXLSXReport("WHERE `pr`.`date`='" + _periodStart.format(YMD) + "' AND `pr`.`date_end`='"
                    + _periodEnd.format(YMD) + "' GROUP BY `pr`.`date`, `pr`.`empid`, `pr`.`dmid` ORDER BY `pr`.`date`, `pr`.`dmname` ASC"), file.getAbsolutePath());
            // The success message shows only the file name, not the full path.
            exportTask.setOnSucceeded(e -> functions.userControlStatus(statusLbl, "Payroll exported to " + file.getName(), "success", 10));
            exportTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(exportTask.getException()), "error", 10));
            new Thread(exportTask).start();
        }
    }

    /**
     * ID 0 opens a new collection, and any other ID edits that collection.
     */
    private void openCollection(int id) {
        CollectionsController c = openScreen("Collections", id == 0 ? "New Collection" : "Edit Collection",
                (CollectionsController ctl) -> ctl.initialize(lmngr, id));
        // A change reloads all three finance lists, since loadDeductions fills collections too.
        if (c != null && c.isMakeChanges()) {
            loadDeductions();
        }
    }

    /**
     * ID 0 opens a new reimbursement. A change reloads all three finance lists, which include
     * reimbursements.
     */
    private void openReimburse(int id) {
        AddReimburseController c = openScreen("AddReimburse", id == 0 ? "New Reimbursement" : "Edit Reimbursement",
                (AddReimburseController ctl) -> ctl.initialize(lmngr, id));
        if (c != null && c.isMakeChanges()) {
            loadDeductions();
        }
    }

    /** Fills the Deductions, Collections and Reimbursements lists. */
    private void loadDeductions() {
        // These lists are created here, filled on the background thread, and attached to their
        // tables only on success. No attached table observes them while they change. A failed load
        // leaves the tables showing their previous lists.
        ObservableList<CashAdvanceObject> deductions = FXCollections.observableArrayList();
        ObservableList<CollectionObject> collections = FXCollections.observableArrayList();
        ObservableList<ReimburseObject> reimbursements = FXCollections.observableArrayList();
        Task<Void> loadTask = new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                try (Connection conn = DBConnection.mysqlConnect(false)) {
                    // Rows come from deductions_balance_view, which supplies the paid and balance
                    // columns shown in the table.
                    ResultSet rs = conn.prepareStatement("SELECT * FROM deductions_balance_view ORDER BY `empname`, `date`").executeQuery();
                    while (rs.next()) {
                        // A status of 1 shows as HOLD, and any other value shows as an empty cell.
                        deductions.add(new CashAdvanceObject(rs.getString("id"), rs.getString("date"), rs.getString("dmid"), rs.getString("empid"), rs.getString("empname"),
                                rs.getString("amount"), rs.getString("paid"), rs.getString("balance"), rs.getString("installment"), rs.getString("type"),
                                rs.getString("tags"), rs.getString("approved_at"), rs.getString("dmname"), rs.getInt("status") == 1 ? "HOLD" : ""));
                    }
                    // Closing the statement also closes its result set, which lets rs be reused
                    // for the next query.
                    rs.getStatement().close();
                    // Only collections with no deleted_at are listed, sorted by collection date.
                    rs = conn.prepareStatement("SELECT * FROM collections_tbl WHERE `deleted_at` IS NULL ORDER BY `coll_date`").executeQuery();
                    while (rs.next()) {
                        collections.add(new CollectionObject(rs.getString("id"), rs.getString("coll_date"), rs.getString("coll_type"), rs.getString("coll_received_from"),
                                rs.getString("coll_check_number"), rs.getString("coll_ds_number"), rs.getString("coll_date_deposited"), rs.getString("coll_amount"),
                                rs.getString("file"), null));
                    }
                    rs.getStatement().close();
                    // Reimbursements have no delete filter here and are all listed, sorted by
                    // date.
                    rs = conn.prepareStatement("SELECT * FROM reimbursements_tbl ORDER BY `date`").executeQuery();
                    while (rs.next()) {
                        reimbursements.add(new ReimburseObject(rs.getString("id"), rs.getString("date"), rs.getString("description"), rs.getString("category"),
                                rs.getString("amount"), null));
                    }
                    rs.getStatement().close();
                }
                return null;
            }
        };
        // All three tables are updated together in one step on the JavaFX thread.
        loadTask.setOnSucceeded(e -> {
            deductionsTblv.setItems(deductions);
            collectionsTblv.setItems(collections);
            reimbursementsTblv.setItems(reimbursements);
        });
        // A failure in any of the three queries fails the whole task, and none of the tables
        // changes.
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

}
