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
        settingsLink.setOnAction(e -> openSettings());
        aboutLink.setOnAction(e -> openAbout());
        userPicCircle.setOnMouseReleased(e -> openUserProfile());
        usernameLbl.setOnMouseReleased(e -> openUserProfile());

        // initialize: issue 4 (employees)

        // initialize: issue 5 (detachments, holidays)

        // initialize: issue 6 (attendance)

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
    private Stage openUsersDialog(FXMLLoader loader, String title) throws IOException {
        Parent root = loader.load();
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.DECORATED);
        stage.setTitle(title);
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
        stage.setScene(new Scene(root));
        return stage;
    }

    private void openSettings() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("layout/Settings.fxml"));
            Stage stage = openUsersDialog(loader, "Settings");
            SettingsController controller = loader.getController();
            controller.initialize(lmngr);
            stage.showAndWait();
        } catch (IOException ex) {
            Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void openAbout() {
        try {
            openUsersDialog(new FXMLLoader(getClass().getResource("layout/About.fxml")), "About").showAndWait();
        } catch (IOException ex) {
            Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void openUserProfile() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("layout/UserProfile.fxml"));
            Stage stage = openUsersDialog(loader, "User Profile");
            UserProfileController controller = loader.getController();
            controller.initialize(LoginController.getUserID(), _img, usernameLbl.getText(), userRoleLbl.getText());
            stage.showAndWait();
            if (controller.isMakeChanges()) {
                _img = controller.getNewImage();
                userPicCircle.setFill(new ImagePattern(new Image(functions.getImageURL("users", _img))));
            }
        } catch (IOException ex) {
            Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // methods: issue 4 (employees)

    // methods: issue 5 (detachments, holidays)

    // methods: issue 6 (attendance)

    // methods: issue 7 (payroll)

    // methods: issue 8 (deductions, collections, reimbursements)

}
