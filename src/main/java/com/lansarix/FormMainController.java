package com.lansarix;

import com.lansarix.model.DMDTRObject;
import com.lansarix.model.DetachmentObject;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
// imports: issue 3 (users, settings, profile, about)

// imports: issue 4 (employees)

// imports: issue 5 (detachments, holidays)

// imports: issue 6 (attendance)
import com.lansarix.model.AttendanceObject;
import java.util.function.Consumer;

// imports: issue 7 (payroll)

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
    private boolean _periodHasHoliday;

    // fields: issue 7 (payroll)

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
        postedNameCol.setCellValueFactory(c -> c.getValue().empname);
        postedDaysCol.setCellValueFactory(c -> c.getValue().totalDays);
        postedHPCol.setCellValueFactory(c -> c.getValue().withHP);
        postedNewCol.setCellValueFactory(c -> c.getValue().isNewPosted);
        attDateCol.setCellValueFactory(c -> c.getValue().date);
        attDaysCol.setCellValueFactory(c -> c.getValue().totalDays);
        attTimeInCol.setCellValueFactory(c -> c.getValue().timein);
        attTimeOutCol.setCellValueFactory(c -> c.getValue().timeout);
        detachmentsTblv.getSelectionModel().selectedItemProperty().addListener((o, oldVal, newVal) -> loadPostedEmployees());
        postedEmpTblv.getSelectionModel().selectedItemProperty().addListener((o, oldVal, newVal) -> loadAttendanceRows());
        dtrSetupBtn.disableProperty().bind(detachmentsTblv.getSelectionModel().selectedItemProperty().isNull());
        newPostBtn.disableProperty().bind(dtrSetupBtn.disableProperty());
        addAttendanceBtn.disableProperty().bind(postedEmpTblv.getSelectionModel().selectedItemProperty().isNull());
        editAttendanceBtn.disableProperty().bind(attendanceTblv.getSelectionModel().selectedItemProperty().isNull());
        dtrSetupBtn.setOnAction(e -> {
            openAttendanceScreen("DmDTRSetup", "DTR Setup", (DmDTRSetupController c) -> c.initialize(lmngr, selectedDmID(), _periodStart.format(YMD), _periodEnd.format(YMD)));
            loadPostedEmployees();
        });
        newPostBtn.setOnAction(e -> {
            DTRNewPostController post = openAttendanceScreen("DTRNewPost", "New Post", (DTRNewPostController c) -> c.initialize(lmngr, selectedDmID(), _periodHasHoliday));
            if (post != null && post.isNewPost()) {
                postedEmpTblv.getItems().add(new DMDTRObject(String.valueOf(selectedDmID()), post.getEmpID(), post.getEmpname(), post.getTotalDays(), post.getTotalNDiff(), null, null,
                        post.getShiftIn(), post.getShiftOut(), post.isPresentOnHoliday(), false, true, false, false, post.isReliever(), "0", null, false));
            }
        });
        addAttendanceBtn.setOnAction(e -> openAttendance(0));
        editAttendanceBtn.setOnAction(e -> openAttendance(Integer.parseInt(attendanceTblv.getSelectionModel().getSelectedItem().getID())));
        loadPostedEmployees();

        // initialize: issue 7 (payroll)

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
        loadPostedEmployees();

        // period: issue 7 (payroll)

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
    private int selectedDmID() {
        return Integer.parseInt(detachmentsTblv.getSelectionModel().getSelectedItem().getID());
    }

    /** Opens an attendance screen as a modal dialog, initializes its controller, waits, and returns the controller. */
    private <T> T openAttendanceScreen(String name, String title, Consumer<T> init) {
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

    private void openAttendance(int id) {
        DMDTRObject emp = postedEmpTblv.getSelectionModel().getSelectedItem();
        AddAttendanceController att = openAttendanceScreen("AddAttendance", "Attendance", (AddAttendanceController c) -> c.initialize(lmngr, id, Integer.parseInt(emp.getEmpID()), emp.getEmpName()));
        if (att != null && att.isMakeChanges()) {
            loadPostedEmployees();
        }
    }

    /** Lists the employees posted at the selected detachment with their attendance totals for the pay period. */
    private void loadPostedEmployees() {
        DetachmentObject dm = detachmentsTblv.getSelectionModel().getSelectedItem();
        attDmNameLbl.setText(dm == null ? "No detachment selected" : dm.getDmName());
        if (dm == null) {
            postedEmpTblv.getItems().clear();
            return;
        }
        Task<ObservableList<DMDTRObject>> loadTask = new Task<ObservableList<DMDTRObject>>() {
            @Override
            protected ObservableList<DMDTRObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<DMDTRObject> list = FXCollections.observableArrayList();
                Connection conn = DBConnection.mysqlConnect(false);
                PreparedStatement pst = conn.prepareStatement("SELECT pst.`empid`, pst.`dmid`, CONCAT(emp.`lastname`, ', ', emp.`firstname`) AS empname, "
                        + "IFNULL(SUM(att.`total_days`), 0) AS TotalDays, IFNULL(MAX(att.`isdate_holiday`), 0) AS WithHP, emp.`shiftin`, emp.`shiftout`, "
                        + "pst.`custom_rates`, pst.`custom_dwr`, pst.`pay_freq` FROM posting_tbl pst INNER JOIN employees_tbl emp ON pst.`empid`=emp.`id` "
                        + "LEFT JOIN attendance_tbl att ON att.`empid`=pst.`empid` AND att.`dmid`=pst.`dmid` AND att.`date` BETWEEN ? AND ? "
                        + "WHERE pst.`dmid`=? GROUP BY pst.`empid`, pst.`dmid` ORDER BY empname");
                pst.setString(1, _periodStart.format(YMD));
                pst.setString(2, _periodEnd.format(YMD));
                pst.setString(3, dm.getID());
                ResultSet rs = pst.executeQuery();
                while (rs.next()) {
                    list.add(new DMDTRObject(rs.getString("dmid"), rs.getString("empid"), rs.getString("empname"), rs.getString("TotalDays"), "0",
                            rs.getString("custom_rates"), rs.getString("custom_dwr"), rs.getString("shiftin"), rs.getString("shiftout"),
                            rs.getInt("WithHP") == 1, true, false, false, false, "1", "0", rs.getString("pay_freq"), false));
                }
                pst = conn.prepareStatement("SELECT COUNT(*) FROM holidays_tbl WHERE `holiday_date` BETWEEN ? AND ?");
                pst.setString(1, _periodStart.format(DateTimeFormatter.ofPattern("MM-dd")));
                pst.setString(2, _periodEnd.format(DateTimeFormatter.ofPattern("MM-dd")));
                rs = pst.executeQuery();
                _periodHasHoliday = rs.next() && rs.getInt(1) > 0;
                rs.close();
                pst.close();
                conn.close();
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> {
            DMDTRObject selected = postedEmpTblv.getSelectionModel().getSelectedItem();
            postedEmpTblv.setItems(loadTask.getValue());
            postedEmpTblv.getItems().stream().filter(p -> selected != null && p.getEmpID().equals(selected.getEmpID())).findFirst().ifPresent(p -> postedEmpTblv.getSelectionModel().select(p));
        });
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    /** Lists the selected posted employee's attendance rows of the pay period. */
    private void loadAttendanceRows() {
        DMDTRObject emp = postedEmpTblv.getSelectionModel().getSelectedItem();
        attendanceTblv.getItems().clear();
        if (emp == null) {
            return;
        }
        Task<ObservableList<AttendanceObject>> loadTask = new Task<ObservableList<AttendanceObject>>() {
            @Override
            protected ObservableList<AttendanceObject> call() throws SQLException, ClassNotFoundException, Exception {
                ObservableList<AttendanceObject> list = FXCollections.observableArrayList();
                Connection conn = DBConnection.mysqlConnect(false);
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
                conn.close();
                return list;
            }
        };
        loadTask.setOnSucceeded(e -> attendanceTblv.setItems(loadTask.getValue()));
        loadTask.setOnFailed(e -> functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10));
        new Thread(loadTask).start();
    }

    // methods: issue 7 (payroll)

    // methods: issue 8 (deductions, collections, reimbursements)

}
