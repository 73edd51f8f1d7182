package com.lansarix;

import com.lansarix.model.DMDTRObject;
import com.lansarix.model.DetachmentObject;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
// imports: issue 3 (users, settings, profile, about)

// imports: issue 4 (employees)

// imports: issue 5 (detachments, holidays)

// imports: issue 6 (attendance)

// imports: issue 7 (payroll)
import com.lansarix.model.PayrollObject;
import com.lansarix.model.libQueries;
import com.lansarix.utils.ExportFile;
import java.io.File;
import java.util.function.Consumer;
import javafx.stage.FileChooser;

// imports: issue 8 (deductions, collections, reimbursements)

import com.jfoenix.controls.JFXButton;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;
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

    @FXML
    private TableView<DMDTRObject> postedEmpTblv;
    @FXML
    private JFXButton payrollSummaryBtn;

    // fields: issue 3 (users, settings, profile, about)

    // fields: issue 4 (employees)

    // fields: issue 5 (detachments, holidays)

    // fields: issue 6 (attendance)

    // fields: issue 7 (payroll)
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

    // fields: issue 8 (deductions, collections, reimbursements)

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static int _userType;
    private static LocalDate _periodStart;
    private static LocalDate _periodEnd;
    private LoginManager lmngr;
    private String _img;

    public void initialize(LoginManager lmngr, int usertype, String un, String img) {
        this.lmngr = lmngr;
        _userType = usertype;
        _img = img;
        usernameLbl.setText(un);
        userRoleLbl.setText(functions.getUserType(usertype));
        userPicCircle.setFill(new ImagePattern(new Image(functions.getImageURL("users", img))));
        userPicCircle.setStroke(Paint.valueOf("Orange"));
        ((Stage) usernameLbl.getScene().getWindow()).setMaximized(true);

        LocalDate today = LocalDate.now();
        periodStartDtpick.setValue(today.getDayOfMonth() <= 15 ? today.withDayOfMonth(1) : today.withDayOfMonth(16));
        periodEndDtpick.setValue(today.getDayOfMonth() <= 15 ? today.withDayOfMonth(15) : today.withDayOfMonth(today.lengthOfMonth()));
        _periodStart = periodStartDtpick.getValue();
        _periodEnd = periodEndDtpick.getValue();
        periodStartDtpick.valueProperty().addListener((o, oldVal, newVal) -> {
            _periodStart = newVal;
            loadPeriod();
        });
        periodEndDtpick.valueProperty().addListener((o, oldVal, newVal) -> {
            _periodEnd = newVal;
            loadPeriod();
        });

        logoutLink.setOnAction(e -> lmngr.showLoginScreen());

        dmNameCol.setCellValueFactory(new PropertyValueFactory<>("dmName"));
        dmStatusCol.setCellValueFactory(new PropertyValueFactory<>("status"));
        dmPostedCol.setCellValueFactory(new PropertyValueFactory<>("posted"));
        dmRateCol.setCellValueFactory(new PropertyValueFactory<>("rate"));
        dmDWRCol.setCellValueFactory(new PropertyValueFactory<>("numOfDays"));
        dmWithHPCol.setCellValueFactory(new PropertyValueFactory<>("TAPR"));
        loadDetachments();

        // initialize: issue 3 (users, settings, profile, about)

        // initialize: issue 4 (employees)

        // initialize: issue 5 (detachments, holidays)

        // initialize: issue 6 (attendance)

        // initialize: issue 7 (payroll)
        payrollSummaryBtn.setOnAction(e -> {
            DMDTRObject emp = postedEmpTblv.getSelectionModel().getSelectedItem();
            if (emp != null) {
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
        openPayrollBtn.setOnAction(e -> {
            PayrollObject pr = payrollTblv.getSelectionModel().getSelectedItem();
            if (pr != null) {
                openPayrollSummary(Integer.parseInt(pr.getDmID()), Integer.parseInt(pr.getPREmpID()), pr.getDetachment(), pr.getEmpname(), pr.getPRDateStart(), pr.getPRDateEnd(), true);
            }
        });
        exportPayrollBtn.setOnAction(e -> exportPayroll());
        importDtrLink.setOnAction(e -> openPayrollWindow("DTRImport", "Import DTR", (DTRImportController c) -> c.initialize(lmngr, "dtr", _periodStart.format(YMD), _periodEnd.format(YMD))));
        importPrLink.setOnAction(e -> openPayrollWindow("DTRImport", "Import Payroll", (DTRImportController c) -> c.initialize(lmngr, "pr", _periodStart.format(YMD), _periodEnd.format(YMD))));
        loadPayroll();

        // initialize: issue 8 (deductions, collections, reimbursements)

    }

    public int getUserType() {
        return _userType;
    }

    public static String getCurrentStartDatePeriod() {
        return _periodStart.format(YMD);
    }

    /** Reloads the lists that depend on the chosen pay period. */
    private void loadPeriod() {
        // period: issue 6 (attendance)

        // period: issue 7 (payroll)
        loadPayroll();

        // period: issue 8 (deductions, collections, reimbursements)

    }

    private void loadDetachments() {
        Task<ObservableList<DetachmentObject>> loadTask = new Task<ObservableList<DetachmentObject>>() {
            @Override
            protected ObservableList<DetachmentObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<DetachmentObject> list = FXCollections.observableArrayList();
                Connection conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst = conn.prepareStatement("SELECT d.`id`, d.`dm_name`, d.`dm_isactive`, COUNT(p.`empid`) AS TotalPosted, "
                        + "d.`dm_rate_perday`, d.`dm_dailywagerate`, d.`dm_with_holidaypay` FROM detachments_tbl d "
                        + "LEFT JOIN posting_tbl p ON d.`id`=p.`dmid` WHERE ISNULL(d.`deleted_at`) GROUP BY d.`id` ORDER BY d.`dm_name`");
                ResultSet rs = pst.executeQuery();
                while (rs.next()) {
                    list.add(new DetachmentObject(rs.getString("id"), rs.getString("dm_name"), rs.getInt("dm_isactive") == 1 ? "ACTIVE" : "INACTIVE",
                            rs.getString("TotalPosted"), rs.getString("dm_rate_perday"), rs.getString("dm_dailywagerate"),
                            rs.getInt("dm_with_holidaypay") == 1 ? "YES" : "NO"));
                }
                rs.close();
                pst.close();
                conn.close();
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> detachmentsTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    // methods: issue 3 (users, settings, profile, about)

    // methods: issue 4 (employees)

    // methods: issue 5 (detachments, holidays)

    // methods: issue 6 (attendance)

    // methods: issue 7 (payroll)
    /** Opens a payroll screen as a modal dialog (scene set first), initializes its controller, waits, and returns the controller. */
    private <T> T openPayrollWindow(String name, String title, Consumer<T> init) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("layout/" + name + ".fxml"));
            Parent root = loader.load();
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle(title);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
            stage.setScene(new Scene(root));
            T controller = loader.getController();
            init.accept(controller);
            stage.showAndWait();
            return controller;
        } catch (IOException ex) {
            functions.userControlStatus(statusLbl, ex.getMessage(), "error", 10);
            return null;
        }
    }

    private void openPayrollSummary(int dmID, int empID, String dmName, String empName, String dateStart, String dateEnd, boolean isApproved) {
        PayrollSummaryController summary = openPayrollWindow("PayrollSummary", "Payroll Summary", (PayrollSummaryController c) -> c.initialize(lmngr, "PR",
                dateStart + " ~ " + dateEnd, dmID, empID, dmName, empName, dateStart, dateEnd, _userType, isApproved));
        if (summary != null && summary.isMakeChanges()) {
            loadPayroll();
        }
    }

    private boolean isPayrollPosted(String empID, String dmID) {
        try (Connection conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst = conn.prepareStatement("SELECT `id` FROM payroll_tbl WHERE `empid`=? AND `dmid`=? AND `date`=? AND `date_end`=?")) {
            pst.setString(1, empID);
            pst.setString(2, dmID);
            pst.setString(3, _periodStart.format(YMD));
            pst.setString(4, _periodEnd.format(YMD));
            return pst.executeQuery().next();
        } catch (Exception ex) {
            functions.userControlStatus(statusLbl, functions.getBugReportMessage(ex), "error", 10);
            return false;
        }
    }

    /** Lists the posted payroll of the pay period. */
    private void loadPayroll() {
        String dateStart = _periodStart.format(YMD), dateEnd = _periodEnd.format(YMD);
        Task<ObservableList<PayrollObject>> loadTask = new Task<ObservableList<PayrollObject>>() {
            @Override
            protected ObservableList<PayrollObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<PayrollObject> list = FXCollections.observableArrayList();
                Connection conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst = conn.prepareStatement("SELECT * FROM approved_payroll_view WHERE `date`=? AND `date_end`=? ORDER BY `dmname`, `empname`");
                pst.setString(1, dateStart);
                pst.setString(2, dateEnd);
                ResultSet rs = pst.executeQuery();
                while (rs.next()) {
                    list.add(new PayrollObject(rs.getString("id"), rs.getString("empid"), rs.getString("dmid"), rs.getString("date"), rs.getString("date_end"),
                            rs.getString("dmname"), rs.getString("empname"), rs.getString("totaldays"), functions.formatPhpDecimal(rs.getString("GP")),
                            functions.formatPhpDecimal(rs.getString("13monthpay")), functions.formatPhpDecimal(rs.getString("EmpShare")),
                            functions.formatPhpDecimal(rs.getString("OtherDeductions")), functions.formatPhpDecimal(rs.getString("TotalDeductions")),
                            functions.formatPhpDecimal(rs.getString("NetPay")), functions.formatPhpDecimal(rs.getString("ATMReleased")),
                            functions.formatPhpDecimal(rs.getString("CashReleased")), false, rs.getString("atm_num"), rs.getString("released_at"), rs.getString("approved_at")));
                }
                rs.close();
                pst.close();
                conn.close();
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> payrollTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    /** Exports the period's posted payroll to an Excel file chosen by the user. */
    private void exportPayroll() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Export Payroll");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Excel File", "*.xlsx"));
        chooser.setInitialFileName("Payroll " + _periodStart.format(YMD) + ".xlsx");
        File file = chooser.showSaveDialog(statusLbl.getScene().getWindow());
        if (file != null) {
            Task<Void> exportTask = new ExportFile().doExport(libQueries.getPayrollSummaryXLSXReport("WHERE `pr`.`date`='" + _periodStart.format(YMD) + "' AND `pr`.`date_end`='"
                    + _periodEnd.format(YMD) + "' GROUP BY `pr`.`date`, `pr`.`empid`, `pr`.`dmid` ORDER BY `pr`.`date`, `pr`.`dmname` ASC"), file.getAbsolutePath());
            exportTask.setOnSucceeded(e -> functions.userControlStatus(statusLbl, "Payroll exported to " + file.getName(), "success", 10));
            exportTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(exportTask.getException()), "error", 10));
            new Thread(exportTask).start();
        }
    }

    // methods: issue 8 (deductions, collections, reimbursements)

}
