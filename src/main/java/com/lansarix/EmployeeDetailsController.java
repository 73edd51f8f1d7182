/*
 * Drives an employee detail form backed by MySQL tables. initialize wires every control, then a
 * background Task loads the employee row into staging fields and copies them into the controls on
 * the FX thread. The form is split into titled panes that act like an accordion: panes other than
 * basic info stay disabled until an employee id exists, and the education, employment, reference
 * and skills tables load on the first click. Each save or remove builds a Task that writes through
 * a fresh connection, runs on a new thread and, on success, reloads the matching table. A
 * basic-info insert stores the generated key in _empID, which every later save and load reads.
 */
package com.lansarix;

import com.lansarix.model.CRObject;
import com.lansarix.model.DocumentObject;
import com.lansarix.model.EducationObject;
import com.lansarix.model.EmploymentObject;
import com.lansarix.model.SkillsObject;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.JasperViewerFX;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXSpinner;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * Holds per-form state in instance fields, except _isMakeChanges, which is static and so shared by
 * every instance. Work that touches the database runs in javafx.concurrent.Task objects started on
 * plain threads. Their onSucceeded and onFailed handlers run back on the FX thread, and that is
 * where spinners, labels and tables are updated.
 */
public class EmployeeDetailsController {

    @FXML
    private TitledPane biTitlePane;
    @FXML
    private Hyperlink browsePictureBtn;
    @FXML
    private TextField empIDTxtbx;
    @FXML
    private TextField empFamilyNameTxtbx;
    @FXML
    private TextField empFirstNameTxtbx;
    @FXML
    private TextField empMiddleNameTxtbx;
    @FXML
    private TextField empEmailTxtbx;
    @FXML
    private TextField empContactTxtbx;
    @FXML
    private JFXButton saveBIBtn;
    @FXML
    private TitledPane pdTitlePane;
    @FXML
    private TitledPane ebTitlePane;
    @FXML
    private TitledPane erTitlePane;
    @FXML
    private TitledPane crTitlePane;
    /**
     * Database id of the employee being shown; 0 means a new employee with no row yet.
     * modifyBasiInfo replaces 0 with the generated key after its insert. Every later save, load
     * and removal reads this field, so the panes work on the new row without the form being
     * reopened.
     */
    private int _empID = 0;
    // id of the document being replaced; 0 when adding a new one
    private int selectDocFile = 0;
    @FXML
    private Spinner<Integer> numberOfChildSpinner;
    @FXML
    private TableView<DocumentObject> documentsTblv;
    private ObservableList<DocumentObject> documentData;
    @FXML
    private TableColumn<DocumentObject, String> docTitleCol;
    @FXML
    private TableColumn<DocumentObject, String> refNumberCol;
    @FXML
    private TableColumn<DocumentObject, String> docActionsCol;
    @FXML
    private JFXButton saveDocBtn;
    @FXML
    private ComboBox docTitleCmbx;
    @FXML
    private DatePicker dateIssuedDtpicker;
    @FXML
    private DatePicker expiryDateDtpicker;
    @FXML
    private TextField refNumberTxtbx;
    @FXML
    private TextField attachFilePath;
    @FXML
    private ImageView refreshImageView11;
    @FXML
    private JFXSpinner statusBISpinner;
    /**
     * Receives the connection passed to initialize. Every task and helper reassigns it with
     * DBConnection.mysqlConnect before use, passing true in the tasks that insert or update and
     * false in those that only read.
     */
    private Connection conn = null;
    /**
     * Static, so it is shared by all instances of this controller. initialize resets it to false,
     * and successful saves set it to true; isMakeChanges exposes it.
     */
    private static boolean _isMakeChanges = false;
    @FXML
    private Label empPrintBtn;
    @FXML
    private ImageView refreshImageView2;
    @FXML
    private TextField adrressTxtbx;
    @FXML
    private TextField provAddressTxtbx;
    @FXML
    private DatePicker dOBDtpick;
    @FXML
    private TextField dobPlaceDtpicker;
    @FXML
    private ComboBox civilStatusCmbx;
    @FXML
    private ComboBox sexCmbx;
    @FXML
    private TextField citizenshipTxtbx;
    @FXML
    private TextField buildTxtbx;
    @FXML
    private TextField heightTxtbx;
    @FXML
    private TextField weightTxtbx;
    @FXML
    private TextField hairTxtbx;
    @FXML
    private TextField eyesTxtbx;
    @FXML
    private TextField religionTxtbx;
    @FXML
    private TextField wifeNameTxtbx;
    @FXML
    private TextField wifeOccupationTxtbx;
    @FXML
    private TextField childrenInfoTxtbx;
    @FXML
    private TextField fatherNameTxtbx;
    @FXML
    private TextField fatherOccupation;
    @FXML
    private TextField motherName;
    @FXML
    private TextField motherOccupation;
    @FXML
    private JFXButton savePDBtn;
    @FXML
    private JFXSpinner statusBISpinner1;
    @FXML
    private TextField languageSpokenTxtbx;
    @FXML
    private TextField contactPersonTxtbx;
    @FXML
    private TextField referredTxtbx;
    @FXML
    private TextField referrefOccupationTxtbx;
    @FXML
    private TableView<EducationObject> educationalBGTblv;
    private ObservableList<EducationObject> educationData;
    @FXML
    private TableColumn<EducationObject, String> shoolNameCol;
    @FXML
    private TableColumn<EducationObject, String> schoolStageCol;
    @FXML
    private TableColumn<EducationObject, String> dateGraduatedCol;
    @FXML
    private TextField schoolNameTxtbx;
    @FXML
    private TextField courseTxtbx;
    @FXML
    private DatePicker dateGraduatedDtpicker;
    @FXML
    private JFXButton saveEBBtn;
    @FXML
    private ComboBox schoolStageCmbx;
    @FXML
    private TableView<EmploymentObject> employmentTblv;
    private ObservableList<EmploymentObject> employmentData;
    @FXML
    private TableColumn<EmploymentObject, String> employmentCompanyCol;
    @FXML
    private TableColumn<EmploymentObject, String> employmentPosCol;
    @FXML
    private TextField employmentPositionTxtbx;
    @FXML
    private JFXButton saveERBtn;
    @FXML
    private TextField employmentCompanyTxtbx;
    @FXML
    private DatePicker dateFromEmplyDtpicker;
    @FXML
    private DatePicker dateToEmplyDtpicker;
    @FXML
    private JFXSpinner statusBISpinner11;
    @FXML
    private TableColumn<EducationObject, String> deleteEBCol;
    @FXML
    private Label formErrorMsgLbl;
    @FXML
    private Label formErrorMsgLbl1;
    @FXML
    private Label formErrorMsgLbl2;
    @FXML
    private JFXSpinner statusBISpinner111;
    @FXML
    private Label formErrorMsgLbl21;
    private boolean isDocNewUpdate = false;
    @FXML
    private JFXCheckBox showArchivesChkbx;
    @FXML
    private Hyperlink newDocumentBtn;
    @FXML
    private Label formErrorMsgLbl22;
    @FXML
    private JFXSpinner statusBISpinner112;
    @FXML
    private TableColumn<EmploymentObject, String> employmentActionCol;
    @FXML
    private TableView<CRObject> charReferencesTblv;
    private ObservableList<CRObject> charRefData;
    @FXML
    private TextField refAddressTxtbx;
    @FXML
    private JFXButton saveCRBtn;
    @FXML
    private TextField refOccupationTxtbx;
    @FXML
    private TextField refNameTxtbx;
    @FXML
    private TextField refContactTxtbx;
    @FXML
    private TableColumn<CRObject, String> refNameCol;
    @FXML
    private TableColumn<CRObject, String> refOccColl;
    @FXML
    private TableColumn<CRObject, String> refContactCol;
    @FXML
    private TableColumn<CRObject, String> refActionCol;
    @FXML
    private Label formErrorMsgLbl221;
    @FXML
    private JFXSpinner statusBISpinner1121;
    @FXML
    private ComboBox posistionCmbx;
    @FXML
    private Label addPositionTitleBtn;
    private FXMLLoader loader;
    private int _userType;
    private String selectedDeductionCategory = null;
    @FXML
    private JFXButton browseBtn;
    /**
     * Staging fields: LoadInfo resets them, fills them from the employee row on the worker thread,
     * then copies most of them into the controls inside Platform.runLater. The cash-basis flags
     * and the pay fields are filled but no control in this file shows them.
     */
    private boolean isCashBasis;
    private boolean exemptMonthPay;
    private int number_ofchildren;
    private String empid;
    private String picture;
    private String lastname;
    private String firstname;
    private String middlename;
    private String email;
    private String contact;
    private String positionid;
    private String present_address;
    private String provincial_address;
    private String birthday;
    private String birthplace;
    private String civil_status;
    private String sex;
    private String build;
    private String height;
    private String weight;
    private String hair;
    private String eyes;
    private String religion;
    private String wifename;
    private String wife_occupation;
    private String children_info;
    private String fathername;
    private String father_occupation;
    private String mothername;
    private String mother_occupation;
    private String language_spoken;
    private String contact_person;
    private String who_referred;
    private String referred_occupation;
    private String citizenship;
    private String rateperday;
    private String holidaypay;
    private String allowance;
    private String monthpay;
    @FXML
    private TitledPane skillsTitlePane;
    @FXML
    private TableView<SkillsObject> skillsTblv;
    private ObservableList<SkillsObject> skillsData;
    @FXML
    private TableColumn<SkillsObject, String> skillsNameCol;
    @FXML
    private TableColumn<SkillsObject, String> skillsActionCol;
    @FXML
    private TextField skillsTxtbx;
    @FXML
    private JFXButton saveSkillsBtn;
    @FXML
    private Label formErrorMsgLbl222;
    @FXML
    private JFXSpinner statusSkillsSpinner;
    @FXML
    private JFXSpinner statusBISpinner2;
    /**
     * Set by the browse handlers. ImagePath is the absolute path of the chosen picture.
     * selectedImage is its bare file name, which is stored in the picture column and used as the
     * copied file's name. selectedAttachment is the absolute path of a chosen document. All three
     * stay null until the user picks a file, and modifyDocumentFiles sets selectedAttachment back
     * to null once it has copied the file.
     */
    private String selectedImage = null, ImagePath = null, selectedAttachment = null;
    @FXML
    private ImageView empPicturePreview;

    /**
     * Must run after FXML injection, with the connection and the employee id (0 for a new
     * employee). It installs all handlers and table cell factories first, then disables the
     * dependent panes when id is 0, then starts the load chain: LoadInfo, and on its success the
     * position titles and the active documents. The save buttons and the new-document link are
     * visible only for user types 0 and 3, as read from a new FormMainController.
     */
    public void initialize(LoginManager loginmanger, Connection _conn, int id) {
        _empID = id;
        conn = _conn;
        _isMakeChanges = false;
        _userType = new FormMainController().getUserType();
        saveBIBtn.setVisible(_userType == 0 || _userType == 3);
        savePDBtn.setVisible(_userType == 0 || _userType == 3);
        saveEBBtn.setVisible(_userType == 0 || _userType == 3);
        saveERBtn.setVisible(_userType == 0 || _userType == 3);
        saveCRBtn.setVisible(_userType == 0 || _userType == 3);
        saveDocBtn.setVisible(_userType == 0 || _userType == 3);
        newDocumentBtn.setVisible(_userType == 0 || _userType == 3);
        empIDTxtbx.requestFocus();
        saveBIBtn.setOnAction((ActionEvent e) -> {
            setDisableTitlePane(false);
        });
        // A release on a pane header closes every pane, then gives the clicked pane the expanded
        // state it reports at that moment. As a result, at most one pane is open at a time.
        biTitlePane.setOnMouseReleased(e -> collapseTitlePane(biTitlePane, biTitlePane.isExpanded()));
        pdTitlePane.setOnMouseReleased(e -> collapseTitlePane(pdTitlePane, pdTitlePane.isExpanded()));
        // the lists of each pane are loaded the first time it is clicked
        ebTitlePane.setOnMouseReleased((MouseEvent e) -> {
            collapseTitlePane(ebTitlePane, ebTitlePane.isExpanded());
            if (eb) {
                LoadEducationalList(_empID);
                eb = false;
            }
        });
        erTitlePane.setOnMouseReleased((MouseEvent e) -> {
            collapseTitlePane(erTitlePane, erTitlePane.isExpanded());
            if (er) {
                LoadEmploymentRecords(_empID);
                er = false;
            }
        });
        crTitlePane.setOnMouseReleased((MouseEvent e) -> {
            collapseTitlePane(crTitlePane, crTitlePane.isExpanded());
            if (cr) {
                LoadCharacterRefs(_empID);
                cr = false;
            }
        });
        skillsTitlePane.setOnMouseReleased((MouseEvent e) -> {
            collapseTitlePane(skillsTitlePane, skillsTitlePane.isExpanded());
            if (skill) {
                LoadSkillsList(_empID);
                skill = false;
            }
        });
        // The children count spinner allows 0 through 29 and starts at 0. LoadInfo later writes
        // the stored count through this same value factory.
        SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 29, 0);
        numberOfChildSpinner.setValueFactory(valueFactory);
        // These texts are stored as-is in civil_status by modifyPersonalDetails, and LoadInfo sets
        // the combo back from the stored text. Rewording an entry therefore leaves older rows
        // showing a value that is not in this list.
        civilStatusCmbx.getItems().add("Single");
        civilStatusCmbx.getItems().add("In a relationship");
        civilStatusCmbx.getItems().add("Engaged");
        civilStatusCmbx.getItems().add("Married");
        civilStatusCmbx.getItems().add("It's Complicated");
        civilStatusCmbx.getItems().add("Open Relationship");
        civilStatusCmbx.getItems().add("Widowed");
        // Order matters here. modifyPersonalDetails stores the selected index (Male 0, Female 1),
        // and the LoadInfo query maps 0 back to 'Male' and any other non-null value to 'Female',
        // matching these two texts.
        sexCmbx.getItems().add("Male");
        sexCmbx.getItems().add("Female");
        // College must stay first, because the stage handler enables the course field only for
        // index 0. The other stages are stored by their text.
        schoolStageCmbx.getItems().add("College");
        schoolStageCmbx.getItems().add("Vocational");
        schoolStageCmbx.getItems().add("High School");
        schoolStageCmbx.getItems().add("Elementary School");
        // Security License must stay first, because saveDocBtn requires both the issue date and
        // the expiry date only when index 0 is selected. The title text itself is what
        // documents_tbl stores and what checkIfDocExist compares when enforcing one active
        // document per title.
        docTitleCmbx.getItems().add("Security License");
        docTitleCmbx.getItems().add("Maxicare");
        docTitleCmbx.getItems().add("SSS");
        docTitleCmbx.getItems().add("PhilHealth");
        docTitleCmbx.getItems().add("Pagibig");
        docTitleCmbx.getItems().add("Tax ID");
        docTitleCmbx.getItems().add("NBI");
        docTitleCmbx.getItems().add("Res. Certificate");
        shoolNameCol.setCellValueFactory(param -> param.getValue().schoolname);
        schoolStageCol.setCellValueFactory(param -> param.getValue().stage);
        dateGraduatedCol.setCellValueFactory(param -> param.getValue().date);
        deleteEBCol.setPrefWidth(60);
        deleteEBCol.setMaxWidth(60);
        // The cell ignores the value that the temp property supplies. What matters is that
        // updateItem runs for every filled row, where the remove button is bound to the row object
        // found at getIndex().
        deleteEBCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        // JavaFX reuses cells as rows scroll or the list is replaced, so every updateItem call
        // rebinds the remove handler to the row currently at this index. Empty cells drop their
        // graphic, so no button shows below the last row.
        Callback<TableColumn<EducationObject, String>, TableCell<EducationObject, String>> ebCellfactory
                = (final TableColumn<EducationObject, String> param) -> {
                    final TableCell<EducationObject, String> cell = new TableCell<EducationObject, String>() {
                        final Label removeBtn = new Label();

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {
                                EducationObject eb = getTableView().getItems().get(getIndex());
                                removeBtn.setOnMouseReleased((MouseEvent e) -> {
                                    // Deletes by the row's id. Once the task succeeds, it reloads
                                    // the whole list for _empID instead of removing the row
                                    // locally. A failure leaves the table unchanged and is
                                    // reported on the education pane's label.
                                    Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM educations_tbl WHERE `id`=" + eb.getID());
                                    removeTask.setOnSucceeded(t -> {
                                        LoadEducationalList(_empID);
                                    });
                                    removeTask.setOnFailed((WorkerStateEvent t) -> {
                                        functions.userControlStatus(formErrorMsgLbl2, functions.getBugReportMessage(removeTask.getException()), "error", 10);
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
        deleteEBCol.setCellFactory(ebCellfactory);
        employmentCompanyCol.setCellValueFactory(param -> param.getValue().company);
        employmentPosCol.setCellValueFactory(param -> param.getValue().pos);
        employmentActionCol.setPrefWidth(60);
        employmentActionCol.setMaxWidth(60);
        employmentActionCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        // Uses the same remove pattern as the education column, for employments_tbl. Success
        // reloads the employment records for _empID, and failure reports on the employment pane's
        // label.
        Callback<TableColumn<EmploymentObject, String>, TableCell<EmploymentObject, String>> erCellfactory
                = (final TableColumn<EmploymentObject, String> param) -> {
                    final TableCell<EmploymentObject, String> cell = new TableCell<EmploymentObject, String>() {
                        final Label removeBtn = new Label();

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {
                                EmploymentObject er = getTableView().getItems().get(getIndex());
                                removeBtn.setOnMouseReleased((MouseEvent e) -> {
                                    Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM employments_tbl WHERE `id`=" + er.getID());
                                    removeTask.setOnSucceeded(t -> {
                                        LoadEmploymentRecords(_empID);
                                    });
                                    removeTask.setOnFailed((WorkerStateEvent t) -> {
                                        functions.userControlStatus(formErrorMsgLbl22, functions.getBugReportMessage(removeTask.getException()), "error", 10);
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
        employmentActionCol.setCellFactory(erCellfactory);
        skillsNameCol.setCellValueFactory(param -> param.getValue().name);
        skillsActionCol.setPrefWidth(60);
        skillsActionCol.setMaxWidth(60);
        skillsActionCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        // Uses the same remove pattern for skills_tbl. Success reloads the skills list, and
        // failure reports on the skills pane's label.
        Callback<TableColumn<SkillsObject, String>, TableCell<SkillsObject, String>> skillsCellfactory
                = (final TableColumn<SkillsObject, String> param) -> {
                    final TableCell<SkillsObject, String> cell = new TableCell<SkillsObject, String>() {
                        final Label removeBtn = new Label();

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {
                                SkillsObject s = getTableView().getItems().get(getIndex());
                                removeBtn.setOnMouseReleased((MouseEvent e) -> {
                                    Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM skills_tbl WHERE `id`=" + s.getID());
                                    removeTask.setOnSucceeded(t -> {
                                        LoadSkillsList(_empID);
                                    });
                                    removeTask.setOnFailed((WorkerStateEvent t) -> {
                                        functions.userControlStatus(formErrorMsgLbl222, functions.getBugReportMessage(removeTask.getException()), "error", 10);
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
        skillsActionCol.setCellFactory(skillsCellfactory);
        docTitleCol.setCellValueFactory(param -> param.getValue().docTitle);
        refNumberCol.setCellValueFactory(param -> param.getValue().refNumber);
        docActionsCol.setPrefWidth(100);
        docActionsCol.setMaxWidth(100);
        docActionsCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        // Each document row has two label pairs, open plus update and open plus view, and
        // archived_at decides which pair is shown. The labels are created once per cell, and their
        // handlers are replaced on every updateItem, so they always act on the row now at this
        // index.
        Callback<TableColumn<DocumentObject, String>, TableCell<DocumentObject, String>> docsCellfactory
                = (final TableColumn<DocumentObject, String> param) -> {
                    final TableCell<DocumentObject, String> cell = new TableCell<DocumentObject, String>() {
                        final Label openBtn = new Label(" ");
                        final Label updateBtn = new Label();
                        final Label openBtn1 = new Label(" ");
                        final Label viewBtn = new Label();
                        final HBox hbox = new HBox(openBtn, updateBtn);
                        final HBox hbox1 = new HBox(openBtn1, viewBtn);

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {
                                DocumentObject doc = getTableView().getItems().get(getIndex());
                                // View copies the row into the form for reading only. The save
                                // button is disabled and selectDocFile is left as it was, so
                                // nothing entered from here can be written back until the user
                                // presses new or update.
                                viewBtn.setOnMouseReleased(e -> {
                                    refNumberTxtbx.setText(doc.getRefNumber());
                                    docTitleCmbx.setValue(doc.getDocTitle());
                                    // A null date stays null. Any other text goes through
                                    // functions.stringToLocalDate as read from the date column.
                                    dateIssuedDtpicker.setValue(doc.getDateIssued() != null ? functions.stringToLocalDate(doc.getDateIssued()) : null);
                                    expiryDateDtpicker.setValue(doc.getExpiryDate() != null ? functions.stringToLocalDate(doc.getExpiryDate()) : null);
                                    attachFilePath.setText(doc.getAttachFile());
                                    saveDocBtn.setDisable(true);
                                });
                                // Both open labels behave the same. A null or empty attach_file is
                                // reported at once without starting a task; otherwise openDocFile
                                // resolves the name against the employee folder.
                                openBtn1.setOnMouseReleased(e -> {
                                    if (doc.getAttachFile() == null || "".equals(doc.getAttachFile())) {
                                        functions.userControlStatus(formErrorMsgLbl21, "File not exist", "error", 10);
                                    } else {
                                        openDocFile(doc.getAttachFile());
                                    }
                                });
                                openBtn.setOnMouseReleased(e -> {
                                    if (doc.getAttachFile() == null || "".equals(doc.getAttachFile())) {
                                        functions.userControlStatus(formErrorMsgLbl21, "File not exist", "error", 10);
                                    } else {
                                        openDocFile(doc.getAttachFile());
                                    }
                                });
                                // Update puts the form into replace mode. selectDocFile gets the
                                // row id, so the next save skips the one-per-title check, inserts
                                // a new row and then archives this one. For example, updating the
                                // row with id 42 makes the follow-up UPDATE set archived_at on row
                                // 42. The id text must parse as an int.
                                updateBtn.setOnMouseReleased(e -> {
                                    selectDocFile = Integer.parseInt(doc.getID());
                                    saveDocBtn.setText("Update Document");
                                    isDocNewUpdate = true;
                                    refNumberTxtbx.setText(doc.getRefNumber());
                                    docTitleCmbx.setValue(doc.getDocTitle());
                                    dateIssuedDtpicker.setValue(doc.getDateIssued() != null ? functions.stringToLocalDate(doc.getDateIssued()) : null);
                                    expiryDateDtpicker.setValue(doc.getExpiryDate() != null ? functions.stringToLocalDate(doc.getExpiryDate()) : null);
                                    attachFilePath.setText(doc.getAttachFile());
                                    saveDocBtn.setDisable(false);
                                });
                                viewBtn.setCursor(Cursor.HAND);
                                viewBtn.setTooltip(new Tooltip("View"));
                                viewBtn.setGraphic(new ImageView("/com/lansarix/resources/view.png"));
                                openBtn.setCursor(Cursor.HAND);
                                openBtn.setTooltip(new Tooltip("Open Document"));
                                openBtn.setGraphic(new ImageView("/com/lansarix/resources/doc-open.png"));
                                openBtn1.setCursor(Cursor.HAND);
                                openBtn1.setTooltip(new Tooltip("Open Document"));
                                openBtn1.setGraphic(new ImageView("/com/lansarix/resources/doc-open.png"));
                                // Only user types 0 and 3 get the update icon and tooltip. For
                                // other types, updateBtn has neither a graphic nor text.
                                if (_userType == 0 || _userType == 3) {
                                    updateBtn.setCursor(Cursor.HAND);
                                    updateBtn.setTooltip(new Tooltip("Update"));
                                    updateBtn.setGraphic(new ImageView("/com/lansarix/resources/update.png"));
                                }
                                // archived documents can only be opened or viewed
                                setGraphic(doc.getArchived() != null ? hbox1 : hbox);
                                setText(null);
                            }
                        }
                    };
                    return cell;
                };
        docActionsCol.setCellFactory(docsCellfactory);
        refNameCol.setCellValueFactory(param -> param.getValue().name);
        refOccColl.setCellValueFactory(param -> param.getValue().occ);
        refContactCol.setCellValueFactory(param -> param.getValue().contact);
        refActionCol.setPrefWidth(60);
        refActionCol.setMaxWidth(60);
        refActionCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        // Uses the same remove pattern for char_references_tbl. Success reloads the references for
        // _empID, and failure reports on the reference pane's label.
        Callback<TableColumn<CRObject, String>, TableCell<CRObject, String>> crCellfactory
                = (final TableColumn<CRObject, String> param) -> {
                    final TableCell<CRObject, String> cell = new TableCell<CRObject, String>() {
                        final Label removeBtn = new Label();

                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {
                                CRObject cr = getTableView().getItems().get(getIndex());
                                removeBtn.setOnMouseReleased((MouseEvent e) -> {
                                    Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM char_references_tbl WHERE id=" + cr.getID());
                                    removeTask.setOnSucceeded(t -> {
                                        LoadCharacterRefs(_empID);
                                    });
                                    removeTask.setOnFailed((WorkerStateEvent t) -> {
                                        functions.userControlStatus(formErrorMsgLbl221, functions.getBugReportMessage(removeTask.getException()), "error", 10);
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
        refActionCol.setCellFactory(crCellfactory);
        // Opens the AddDesignation layout in an application-modal window. showAndWait blocks this
        // handler until the window closes, and only then are the titles queried again, so a title
        // added in the dialog shows up in the combo. An IOException from loading the layout is
        // caught and leaves the combo as it was.
        addPositionTitleBtn.setOnMouseReleased(e -> {
            try {
                loader = new FXMLLoader(getClass().getResource("layout/"
                        + "AddDesignation.fxml"));
                Parent root = loader.load();
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle(" Add Position Title");
                stage.getIcons().add(new Image("/com/lansarix/resources/account-supervisor-circle.png"));
                stage.setScene(new Scene(root));
                stage.showAndWait();
                // getListItem reads the column named by the query's second word, which is title
                // here; success replaces the combo items with the sorted titles.
                Task<ArrayList<String>> lstitem = getListItem("SELECT title FROM designations_tbl ORDER BY title ASC");
                lstitem.setOnSucceeded(t -> {
                    posistionCmbx.getItems().clear();
                    posistionCmbx.getItems().addAll(lstitem.getValue());
                });
                new Thread(lstitem).start();
            } catch (IOException ex) {
            }
        });
        // the course field only applies to college
        schoolStageCmbx.setOnAction(e -> {
            courseTxtbx.setDisable(schoolStageCmbx.getSelectionModel().getSelectedIndex() != 0);
        });
        browsePictureBtn.setOnAction(e -> {
            File file = functions.getFilePathString("Select Picture", "Image");
            if (file != null) {
                ImagePath = file.getAbsolutePath();
                selectedImage = file.getName();
                empPicturePreview.setImage(new Image("file:///" + file.getAbsolutePath().
                        replace("\\", "/"),
                        false));
                saveBIBtn.setDisable(false);
            }
        });
        empPrintBtn.setOnMouseReleased(e -> {
            generateReport(_empID, "");
        });
        functions.addTextLimiter(empIDTxtbx, 9);
        // Each basic-info field re-enables the save button on any text change. LoadInfo disables
        // the button again after it has filled these fields.
        empIDTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            saveBIBtn.setDisable(false);
        });
        empFamilyNameTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            saveBIBtn.setDisable(false);
        });
        empFirstNameTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            saveBIBtn.setDisable(false);
        });
        empMiddleNameTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            saveBIBtn.setDisable(false);
        });
        empEmailTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            saveBIBtn.setDisable(false);
        });
        empContactTxtbx.textProperty().addListener((observable, oldValue, newValue) -> {
            saveBIBtn.setDisable(false);
        });
        // Checks the employee number, family name and first name in that order and stops at the
        // first blank one. modifyBasiInfo receives _empID as read at click time: 0 takes the
        // insert branch, and any other value takes the update branch.
        saveBIBtn.setOnAction((ActionEvent e) -> {
            if ("".equals(empIDTxtbx.getText()) || empIDTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl1, "Enter Employee Number", "info", 5);
                empIDTxtbx.requestFocus();
            } else if ("".equals(empFamilyNameTxtbx.getText()) || empFamilyNameTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl1, "Enter Family Name", "info", 5);
                empFamilyNameTxtbx.requestFocus();
            } else if ("".equals(empFirstNameTxtbx.getText()) || empFirstNameTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl1, "Enter First Name", "info", 5);
                empFirstNameTxtbx.requestFocus();
            } else {
                statusBISpinner.setVisible(true);
                Task<Void> modifyTask = modifyBasiInfo(_empID);
                modifyTask.setOnSucceeded(t -> {
                    // Enabling the dependent panes here is what unlocks them after the first
                    // insert of a new employee, since _empID has just become non-zero.
                    setDisableTitlePane(false);
                    formErrorMsgLbl1.setGraphic(null);
                    formErrorMsgLbl1.setText("");
                    statusBISpinner.setVisible(false);
                    _isMakeChanges = true;
                });
                modifyTask.setOnFailed((WorkerStateEvent t) -> {
                    formErrorMsgLbl1.setText("");
                    statusBISpinner.setVisible(false);
                    functions.userControlStatus(formErrorMsgLbl1, functions.getBugReportMessage(modifyTask.getException()), "error", 10);
                });
                new Thread(modifyTask).start();
            }
        });
        // These four checks guard the values that modifyPersonalDetails dereferences without a
        // null test: birth date, position, civil status and sex. The text fields may be left
        // empty.
        savePDBtn.setOnAction((ActionEvent e) -> {
            if (dOBDtpick.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl, "Enter Date Of Birth", "info", 5);
                dOBDtpick.requestFocus();
            } else if (posistionCmbx.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl, "Select Position Desired", "info", 5);
                posistionCmbx.requestFocus();
            } else if (civilStatusCmbx.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl, "Select Civil Status", "info", 5);
                civilStatusCmbx.requestFocus();
            } else if (sexCmbx.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl, "Select Gender", "info", 5);
                sexCmbx.requestFocus();
            } else {
                statusBISpinner1.setVisible(true);
                Task<Void> modifyTask = modifyPersonalDetails(_empID);
                modifyTask.setOnSucceeded(t -> {
                    formErrorMsgLbl.setText("");
                    statusBISpinner1.setVisible(false);
                    _isMakeChanges = true;
                });
                modifyTask.setOnFailed((WorkerStateEvent t) -> {
                    formErrorMsgLbl.setText("");
                    statusBISpinner1.setVisible(false);
                    functions.userControlStatus(formErrorMsgLbl, functions.getBugReportMessage(modifyTask.getException()), "error", 10);
                });
                new Thread(modifyTask).start();
            }
        });
        // School stage, school name and graduation date are required, checked in that order. On
        // success the list reloads and every input clears, including the course field, which may
        // be disabled.
        saveEBBtn.setOnAction((ActionEvent e) -> {
            if (schoolStageCmbx.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl2, "Select Educational Stage", "info", 5);
                schoolStageCmbx.requestFocus();
            } else if ("".equals(schoolNameTxtbx.getText()) || schoolNameTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl2, "Select Enter School Name", "info", 5);
                schoolNameTxtbx.requestFocus();
            } else if (dateGraduatedDtpicker.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl2, "Enter Date Graduated", "info", 5);
                dateGraduatedDtpicker.requestFocus();
            } else {
                statusBISpinner11.setVisible(true);
                Task<Void> modifyTask = modifyEducationalBG(_empID);
                modifyTask.setOnSucceeded(t -> {
                    statusBISpinner11.setVisible(false);
                    _isMakeChanges = true;
                    LoadEducationalList(_empID);
                    schoolNameTxtbx.setText("");
                    schoolStageCmbx.setValue(null);
                    dateGraduatedDtpicker.setValue(null);
                    courseTxtbx.setText("");
                });
                modifyTask.setOnFailed((WorkerStateEvent t) -> {
                    statusBISpinner11.setVisible(false);
                    functions.userControlStatus(formErrorMsgLbl2, functions.getBugReportMessage(modifyTask.getException()), "error", 10);
                });
                new Thread(modifyTask).start();
            }
        });
        // The binding keeps the button disabled while the text is empty or only whitespace, so the
        // handler needs no checks of its own. For example, '  ' trims to empty and disables the
        // button, while ' cook ' enables it and is stored untrimmed.
        saveSkillsBtn.disableProperty().bind(
                Bindings.createBooleanBinding(() -> skillsTxtbx.getText().trim().isEmpty(), skillsTxtbx.textProperty()));
        saveSkillsBtn.setOnAction(e -> {
            statusSkillsSpinner.setVisible(true);
            Task<Void> modifyTask = modifySkills(_empID);
            modifyTask.setOnSucceeded(t -> {
                statusSkillsSpinner.setVisible(false);
                LoadSkillsList(_empID);
                skillsTxtbx.setText("");
            });
            modifyTask.setOnFailed((WorkerStateEvent t) -> {
                statusSkillsSpinner.setVisible(false);
                functions.userControlStatus(formErrorMsgLbl222, functions.getBugReportMessage(modifyTask.getException()), "error", 10);
            });
            new Thread(modifyTask).start();
        });
        // Company, position and both dates are required. The two date checks share one message,
        // and the dates are not compared with each other.
        saveERBtn.setOnAction((ActionEvent e) -> {
            if ("".equals(employmentCompanyTxtbx.getText()) || employmentCompanyTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl22, "Enter Company Name", "info", 5);
                employmentCompanyTxtbx.requestFocus();
            } else if ("".equals(employmentPositionTxtbx.getText()) || employmentPositionTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl22, "Enter Employment Position", "info", 5);
                employmentPositionTxtbx.requestFocus();
            } else if (dateFromEmplyDtpicker.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl22, "Enter Date Period", "info", 5);
                dateFromEmplyDtpicker.requestFocus();
            } else if (dateToEmplyDtpicker.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl22, "Enter Date Period", "info", 5);
                dateToEmplyDtpicker.requestFocus();
            } else {
                statusBISpinner112.setVisible(true);
                Task<Void> modifyTask = modifyEmploymentRecords(_empID);
                modifyTask.setOnSucceeded(t -> {
                    LoadEmploymentRecords(_empID);
                    statusBISpinner112.setVisible(false);
                    _isMakeChanges = true;
                    employmentPositionTxtbx.setText("");
                    employmentCompanyTxtbx.setText("");
                    dateFromEmplyDtpicker.setValue(null);
                    dateToEmplyDtpicker.setValue(null);
                    formErrorMsgLbl22.setGraphic(null);
                    formErrorMsgLbl22.setText("");
                });
                modifyTask.setOnFailed((WorkerStateEvent t) -> {
                    statusBISpinner112.setVisible(false);
                    functions.userControlStatus(formErrorMsgLbl22, functions.getBugReportMessage(modifyTask.getException()), "error", 10);
                });
                new Thread(modifyTask).start();
            }
        });
        // Name, occupation and contact are required. The address is optional and is cleared with
        // the rest on success.
        saveCRBtn.setOnAction((ActionEvent e) -> {
            if ("".equals(refNameTxtbx.getText()) || refNameTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl221, "Enter Char. Ref. Name", "info", 5);
                refNameTxtbx.requestFocus();
            } else if ("".equals(refOccupationTxtbx.getText()) || refOccupationTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl221, "Enter Char. Ref. Occupation", "info", 5);
                refOccupationTxtbx.requestFocus();
            } else if ("".equals(refContactTxtbx.getText()) || refContactTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl221, "Enter Char. Ref. Contact", "info", 5);
                refContactTxtbx.requestFocus();
            } else {
                statusBISpinner1121.setVisible(true);
                Task<Void> modifyTask = modifyCharacterRef(_empID);
                modifyTask.setOnSucceeded(t -> {
                    statusBISpinner1121.setVisible(false);
                    _isMakeChanges = true;
                    LoadCharacterRefs(_empID);
                    refNameTxtbx.setText("");
                    refOccupationTxtbx.setText("");
                    refAddressTxtbx.setText("");
                    refContactTxtbx.setText("");
                });
                modifyTask.setOnFailed((WorkerStateEvent t) -> {
                    statusBISpinner1121.setVisible(false);
                    functions.userControlStatus(formErrorMsgLbl221, functions.getBugReportMessage(modifyTask.getException()), "error", 10);
                });
                new Thread(modifyTask).start();
            }
        });
        // Only the file name is shown, and it is later stored as attach_file. The absolute path
        // goes to selectedAttachment for the copy at save time, and the shown name becomes the
        // copy's target name.
        browseBtn.setOnAction((ActionEvent e)
                -> {
            File file = functions.getFilePathString("Select File", "File");
            if (file != null) {
                selectedAttachment = file.getAbsolutePath();
                attachFilePath.setText(file.getName());
            }
        });
        // Resets the form to add mode: selectDocFile goes back to 0 and the button text back to
        // Add Document. For a new employee the save button is left disabled by
        // setDisableTitlePane, and a prompt is shown instead.
        newDocumentBtn.setOnAction((ActionEvent e)
                -> {
            docTitleCmbx.requestFocus();
            refNumberTxtbx.setText("");
            docTitleCmbx.setValue(null);
            dateIssuedDtpicker.setValue(null);
            expiryDateDtpicker.setValue(null);
            attachFilePath.setText("");
            selectDocFile = 0;
            saveDocBtn.setText("Add Document");
            if (_empID == 0) {
                functions.userControlStatus(formErrorMsgLbl21, "Input some basic information first", "info", 5);
            } else {
                saveDocBtn.setDisable(false);
            }
        });
        // Reloads only while the checkbox has focus, which means only when the user toggles it.
        // The selection becomes the archives argument: 1 includes archived rows and 0 hides them.
        showArchivesChkbx.selectedProperty()
                .addListener((observable, oldValue, newValue)
                        -> {
                    if (showArchivesChkbx.isFocused()) {
                        LoadDocumentList(_empID, (showArchivesChkbx.isSelected() ? 1 : 0));
                    }
                });
        saveDocBtn.setOnAction((ActionEvent e)
                -> {
            // Requires a title, and for index 0 both dates. The reference check tests only for
            // null, so an empty reference text passes.
            if (docTitleCmbx.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl21, "Select Document Title", "info", 5);
                docTitleCmbx.requestFocus();
            } else if (refNumberTxtbx.getText() == null) {
                functions.userControlStatus(formErrorMsgLbl21, "Enter Reference Number", "info", 5);
                refNumberTxtbx.requestFocus();
            } else if (docTitleCmbx.getSelectionModel().getSelectedIndex() == 0 && dateIssuedDtpicker.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl21, "Enter Date Issued", "info", 5);
                dateIssuedDtpicker.requestFocus();
            } else if (docTitleCmbx.getSelectionModel().getSelectedIndex() == 0 && expiryDateDtpicker.getValue() == null) {
                functions.userControlStatus(formErrorMsgLbl21, "Enter Expiry Date", "info", 5);
                expiryDateDtpicker.requestFocus();
            } else {
                statusBISpinner111.setVisible(true);
                Task<Void> modifyTask = modifyDocumentFiles(_empID);
                // On success the list reloads with the current archive setting and the form
                // returns to add mode. A second save without pressing update therefore inserts a
                // fresh document.
                modifyTask.setOnSucceeded(t -> {
                    LoadDocumentList(_empID, (showArchivesChkbx.isSelected() ? 1 : 0));
                    statusBISpinner111.setVisible(false);
                    _isMakeChanges = true;
                    refNumberTxtbx.setText("");
                    docTitleCmbx.setValue(null);
                    dateIssuedDtpicker.setValue(null);
                    expiryDateDtpicker.setValue(null);
                    attachFilePath.setText("");
                    selectDocFile = 0;
                    saveDocBtn.setText("Add Document");
                    formErrorMsgLbl21.setGraphic(null);
                    formErrorMsgLbl21.setText("");
                });
                // Shows the task's own message instead of a bug report, so the one-per-title
                // rejection and file errors read as plain text.
                modifyTask.setOnFailed((WorkerStateEvent t) -> {
                    statusBISpinner111.setVisible(false);
                    Throwable thr = modifyTask.getException();
                    functions.userControlStatus(formErrorMsgLbl21, thr.getMessage(), "error", 10);
                });
                new Thread(modifyTask).start();
            }
        });
        // For a new employee (id 0), the dependent panes, print and document save stay disabled
        // until basic info is saved.
        setDisableTitlePane((id == 0));
        statusBISpinner.setVisible(true);
        // Built here but started only after LoadInfo succeeds.
        Task<ArrayList<String>> posTask = getListItem("SELECT title FROM designations_tbl ORDER BY `title` ASC");
        posTask.setOnSucceeded(t -> {
            posistionCmbx.getItems().clear();
            posistionCmbx.getItems().addAll(posTask.getValue());
        });
        // LoadInfo runs first. Its success starts the position titles load and the active-document
        // load (archives 0) for _empID; its failure hides the spinner and reports on the
        // basic-info label.
        Task<Void> loadInfoTask = LoadInfo(id);
        loadInfoTask.setOnSucceeded((WorkerStateEvent t) -> {
            new Thread(posTask).start();
            statusBISpinner.setVisible(false);
            LoadDocumentList(_empID, 0);
        });
        loadInfoTask.setOnFailed((WorkerStateEvent t) -> {
            statusBISpinner.setVisible(false);
            functions.userControlStatus(formErrorMsgLbl1, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });
        new Thread(loadInfoTask).start();
    }

    /**
     * Centres the picture inside the view's fit box. It scales by the smaller of the two fit
     * ratios and offsets by half the space left over. For example, a 200 by 200 fit and a 400 by
     * 200 image give ratios 0.5 and 1.0, so the coefficient is 0.5, the drawn size is 200 by 100,
     * x is 0 and y is 50. With no image set, nothing changes.
     */
    public void centerImage() {
        Image img = empPicturePreview.getImage();
        if (img != null) {
            double w = 0;
            double h = 0;
            double ratioX = empPicturePreview.getFitWidth() / img.getWidth();
            double ratioY = empPicturePreview.getFitHeight() / img.getHeight();
            double reducCoeff = 0;
            if (ratioX >= ratioY) {
                reducCoeff = ratioY;
            } else {
                reducCoeff = ratioX;
            }
            w = img.getWidth() * reducCoeff;
            h = img.getHeight() * reducCoeff;
            empPicturePreview.setX((empPicturePreview.getFitWidth() - w) / 2);
            empPicturePreview.setY((empPicturePreview.getFitHeight() - h) / 2);
        }
    }

    /**
     * Disables the print label and shows a spinner while the report task runs, and restores both
     * on success or failure. Failures are reported on the basic-info label.
     */
    private void generateReport(int id, String title) {
        statusBISpinner2.setVisible(true);
        empPrintBtn.setDisable(true);
        Task<Void> generateReportTask = printInfo(id, title);
        generateReportTask.setOnSucceeded((WorkerStateEvent t) -> {
            statusBISpinner2.setVisible(false);
            empPrintBtn.setDisable(false);
        });
        generateReportTask.setOnFailed((WorkerStateEvent t) -> {
            statusBISpinner2.setVisible(false);
            empPrintBtn.setDisable(false);
            functions.userControlStatus(formErrorMsgLbl1, functions.getBugReportMessage(generateReportTask.getException()), "error", 10);
        });
        new Thread(generateReportTask).start();
    }

    /**
     * Compiles the bundled EmpInfo.jrxml on every call, replaces its query with one against
     * employee_info_view for this id, and passes EmpPicPath as the EmpPic parameter. Only LoadInfo
     * sets EmpPicPath, so it holds the picture URL of the last loaded row, or null. The filled
     * print goes to JasperViewerFX inside Platform.runLater because the task runs on a worker
     * thread.
     */
    private Task<Void> printInfo(int id, String title) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, JRException, ParseException,
                    Exception {
                conn = DBConnection.mysqlConnect(false);
                Map<String, Object> params = new HashMap<>();
                params.put("EmpPic", EmpPicPath);
                JasperDesign jasperDesign = JRXmlLoader.load(
                        getClass().getResourceAsStream("/com/lansarix/resources/EmpInfo.jrxml"));
                JRDesignQuery newQuery = new JRDesignQuery();
                newQuery.setText("SELECT * FROM employee_info_view WHERE `id`=" + id);
                jasperDesign.setQuery(newQuery);
                // Names the design after the current time of day using the pattern HH:mm:ss a,
                // which gives a name such as 14:05:09 PM.
                jasperDesign.setName(new SimpleDateFormat("HH:mm:ss a").format(new Date()));
                JasperReport jreport = JasperCompileManager.compileReport(jasperDesign);
                JasperPrint jprint = JasperFillManager.fillReport(jreport, params, conn);
                jprint.setName(title);
                Platform.runLater(() -> {
                    JasperViewerFX jasperfx = new JasperViewerFX();
                    jasperfx.viewReport(title, jprint);
                });
                return null;
            }
        };
    }

    /**
     * Inserts or updates the employees_tbl row depending on id, and copies a browsed picture into
     * the employee folder under user.dir/files. The folder name comes from the current text of the
     * two name fields: family name Family and first name Given give files/Family_Given.
     */
    private Task<Void> modifyBasiInfo(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                String empFolder = empFamilyNameTxtbx.getText() + "_" + empFirstNameTxtbx.getText();
                switch (id) {
                    // a new employee
                    case 0:
                        // Compares exact family and first name pairs. A match aborts the task with
                        // a message naming them, which the save handler's failure branch reports.
                        if (isEmployeeNameAlreadyExist(empFamilyNameTxtbx.getText(), empFirstNameTxtbx.getText())) {
                            throw new Exception("'" + empFamilyNameTxtbx.getText() + ", " + empFirstNameTxtbx.getText() + "' is already exist.");
                        } else {
                            // New rows get empstatus 1, a fixed cashbasis_reason, a shift from
                            // 06:00:00 to 18:00:00 and created_at NOW(). The seven placeholders
                            // are bound below in column order, and selectedImage is null when no
                            // picture was chosen.
                            pst = conn.prepareStatement("INSERT INTO employees_tbl"
                                    + "(`empstatus`, `empid`,"
                                    + "`picture`,"
                                    + " `lastname`, `firstname`,"
                                    + " `middlename`, `email`,"
                                    + "`contact`,"
                                    + "`cashbasis_reason`,"
                                    + "`shiftin`, `shiftout`,"
                                    + "`created_at`) VALUES"
                                    + "(1, ?,?,"
                                    + "?,?,"
                                    + "?,?,"
                                    + "?,"
                                    + "'NEW GUARD',"
                                    + "'06:00:00','18:00:00',"
                                    + "NOW())", Statement.RETURN_GENERATED_KEYS);
                            pst.setString(1, empIDTxtbx.getText());
                            pst.setString(2, selectedImage);
                            pst.setString(3, empFamilyNameTxtbx.getText());
                            pst.setString(4, empFirstNameTxtbx.getText());
                            pst.setString(5, empMiddleNameTxtbx.getText());
                            pst.setString(6, empEmailTxtbx.getText());
                            pst.setString(7, empContactTxtbx.getText());
                            pst.executeUpdate();
                            // RETURN_GENERATED_KEYS lets the new row's id replace _empID. That is
                            // what lets the newly enabled panes save against this employee.
                            rs = pst.getGeneratedKeys();
                            if (rs.next()) {
                                _empID = rs.getInt(1);
                            }
                            rs.close();
                            pst.close();
                            // The picture is copied only after the row exists, and only when
                            // functions.checkFolder returns true for the folder. This branch does
                            // not store imgblob.
                            if (ImagePath != null) {
                                if (functions.checkFolder(empFolder)) {
                                    functions.CopyFile(new File(ImagePath),
                                            new File(System.getProperty("user.dir") + "/files/"
                                                    + empFolder + "/"
                                                    + selectedImage));
                                }
                            }
                        }
                        break;
                    // an existing employee
                    default:
                        // The picture and imgblob assignments are added to the SQL only when a
                        // picture was browsed. They add placeholders 7 and 8 after the six fixed
                        // ones; without them the statement has exactly six.
                        String picture = selectedImage != null ? "`picture`=?,"
                                + "`imgblob`=?," : "";
                        pst = conn.prepareStatement("UPDATE employees_tbl SET `empid`=?,"
                                + "`lastname`=?, "
                                + "`firstname`=?, "
                                + "`middlename`=?, "
                                + "`email`=?,"
                                + "`contact`=?,"
                                + picture
                                + "`updated_at`=NOW() WHERE `id`=" + id);
                        pst.setString(1, empIDTxtbx.getText());
                        pst.setString(2, empFamilyNameTxtbx.getText());
                        pst.setString(3, empFirstNameTxtbx.getText());
                        pst.setString(4, empMiddleNameTxtbx.getText());
                        pst.setString(5, empEmailTxtbx.getText());
                        pst.setString(6, empContactTxtbx.getText());
                        FileInputStream fin = null;
                        // Binds the picture name and the file bytes, with the length cast to int,
                        // then copies the file into the employee folder. The stream is closed only
                        // after executeUpdate, because JDBC reads a bound stream when the
                        // statement executes.
                        if (ImagePath != null || selectedImage != null) {
                            if (functions.checkFolder(empFolder)) {
                                File imgFile = new File(ImagePath);
                                fin = new FileInputStream(imgFile);
                                pst.setString(7, selectedImage);
                                pst.setBinaryStream(8, fin, (int) imgFile.length());
                                functions.CopyFile(imgFile,
                                        new File(System.getProperty("user.dir") + "/files/"
                                                + empFolder + "/"
                                                + selectedImage));
                            }
                        }
                        pst.executeUpdate();
                        pst.close();
                        if (fin != null) {
                            fin.close();
                        }
                        // The success message is posted to the FX thread from inside the task. The
                        // insert branch posts no message.
                        Platform.runLater(() -> {
                            functions.userControlStatus(formErrorMsgLbl1, "Successfully updated", "success", 3);
                        });
                        break;
                }
                return null;
            }
        };
    }

    /**
     * Updates the personal columns of the existing row. The 26 placeholders are bound in the order
     * of the SET list. The birth date goes out as yyyy-MM-dd (5 March 1990 becomes 1990-03-05),
     * sex as the combo index, the child count as an int from the spinner, and the position as the
     * selected title text in positionid.
     */
    private Task<Void> modifyPersonalDetails(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                pst = conn.prepareStatement("UPDATE employees_tbl SET "
                        + "positionid=?,"
                        + "present_address=?, "
                        + "provincial_address=?, "
                        + "birthday=?, "
                        + "birthplace=?, "
                        + "civil_status=?,"
                        + "sex=?,"
                        + "build=?, "
                        + "height=?, "
                        + "weight=?, "
                        + "hair=?, "
                        + "eyes=?, "
                        + "religion=?, "
                        + "wifename=?,"
                        + "wife_occupation=?, "
                        + "number_ofchildren=?, "
                        + "children_info=?, "
                        + "fathername=?, "
                        + "father_occupation=?,"
                        + "mothername=?, "
                        + "mother_occupation=?, "
                        + "language_spoken=?, "
                        + "contact_person=?, "
                        + "who_referred=?, "
                        + "referred_occupation=?, "
                        + "citizenship=?, "
                        + "updated_at=NOW() WHERE id=" + id);
                pst.setString(1, posistionCmbx.getValue().toString());
                pst.setString(2, adrressTxtbx.getText());
                pst.setString(3, provAddressTxtbx.getText());
                pst.setString(4, dOBDtpick.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                pst.setString(5, dobPlaceDtpicker.getText());
                pst.setString(6, civilStatusCmbx.getValue().toString());
                pst.setInt(7, sexCmbx.getSelectionModel().getSelectedIndex());
                pst.setString(8, buildTxtbx.getText());
                pst.setString(9, heightTxtbx.getText());
                pst.setString(10, weightTxtbx.getText());
                pst.setString(11, hairTxtbx.getText());
                pst.setString(12, eyesTxtbx.getText());
                pst.setString(13, religionTxtbx.getText());
                pst.setString(14, wifeNameTxtbx.getText());
                pst.setString(15, wifeOccupationTxtbx.getText());
                pst.setInt(16, numberOfChildSpinner.getValue());
                pst.setString(17, childrenInfoTxtbx.getText());
                pst.setString(18, fatherNameTxtbx.getText());
                pst.setString(19, fatherOccupation.getText());
                pst.setString(20, motherName.getText());
                pst.setString(21, motherOccupation.getText());
                pst.setString(22, languageSpokenTxtbx.getText());
                pst.setString(23, contactPersonTxtbx.getText());
                pst.setString(24, referredTxtbx.getText());
                pst.setString(25, referrefOccupationTxtbx.getText());
                pst.setString(26, citizenshipTxtbx.getText());
                pst.executeUpdate();
                pst.close();
                Platform.runLater(() -> {
                    functions.userControlStatus(formErrorMsgLbl, "Successfully updated", "success", 3);
                });
                return null;
            }
        };
    }

    /**
     * Inserts one skill row for the employee with the raw text box contents. The handler clears
     * the text box only after this succeeds.
     */
    private Task<Void> modifySkills(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                pst = conn
                        .prepareStatement(
                                "INSERT INTO skills_tbl(`empid`,`name`,`created_at`) VALUES(?,?,NOW())");
                pst.setInt(1, id);
                pst.setString(2, skillsTxtbx.getText());
                pst.executeUpdate();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Inserts one education row with the graduation date as yyyy-MM-dd. The course text is stored
     * whatever the field's enabled state, so a course typed before switching to a non-college
     * stage is still saved.
     */
    private Task<Void> modifyEducationalBG(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                pst = conn
                        .prepareStatement(
                                "INSERT INTO educations_tbl(empid,schoolname,"
                                + " stage, dategraduated, course, created_at) VALUES(?,?,?,?,?,NOW())");
                pst.setInt(1, id);
                pst.setString(2, schoolNameTxtbx.getText());
                pst.setString(3, schoolStageCmbx.getValue().toString());
                pst.setString(4, dateGraduatedDtpicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                pst.setString(5, courseTxtbx.getText());
                pst.executeUpdate();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Runs LoadEducational on a new thread. Success needs no handler because the task installs the
     * list itself through Platform.runLater; failure reports on the education label.
     */
    private void LoadEducationalList(int id) {
        Task<Void> loadInfoTask = LoadEducational(id);
        loadInfoTask.setOnSucceeded((WorkerStateEvent t) -> {
        });
        loadInfoTask.setOnFailed((WorkerStateEvent t) -> {
            functions.userControlStatus(formErrorMsgLbl2, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });
        new Thread(loadInfoTask).start();
    }

    /**
     * Builds a fresh observable list on each call and swaps it into the table on the FX thread, so
     * the table never holds a half-filled list. Each row keeps its id, which the remove button
     * deletes by.
     */
    private Task<Void> LoadEducational(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                educationData = FXCollections.observableArrayList();
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement("SELECT `id`, `schoolname`, `stage`, `course`, `dategraduated` FROM educations_tbl WHERE `empid`=" + id);
                rs = pst.executeQuery();
                while (rs.next()) {
                    educationData.add(new EducationObject(rs.getString("id"),
                            rs.getString("schoolname"),
                            rs.getString("stage"),
                            rs.getString("course"),
                            rs.getString("dategraduated")));
                }
                Platform.runLater(() -> {
                    educationalBGTblv.setItems(educationData);
                });
                rs.close();
                pst.close();
                return null;
            }
        };
    }
    /**
     * Stays true until the skills pane is first released. After that, only saves and removals
     * reload the skills list.
     */
    private boolean skill = true;

    /**
     * Runs LoadSkills on a new thread. Failures are reported on formErrorMsgLbl2, the same label
     * the education pane uses.
     */
    private void LoadSkillsList(int id) {
        Task<Void> loadInfoTask = LoadSkills(id);
        loadInfoTask.setOnSucceeded((WorkerStateEvent t) -> {
        });
        loadInfoTask.setOnFailed((WorkerStateEvent t) -> {
            functions.userControlStatus(formErrorMsgLbl2, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });
        new Thread(loadInfoTask).start();
    }

    /**
     * Follows the same fresh-list-then-swap pattern as LoadEducational, for skills_tbl rows of
     * this employee.
     */
    private Task<Void> LoadSkills(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                skillsData = FXCollections.observableArrayList();
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement("SELECT `id`, `name` FROM skills_tbl WHERE `empid`=" + id);
                rs = pst.executeQuery();
                while (rs.next()) {
                    skillsData.add(new SkillsObject(rs.getString("id"),
                            rs.getString("name")));
                }
                Platform.runLater(() -> {
                    skillsTblv.setItems(skillsData);
                });
                rs.close();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Shows the document spinner while the open task runs. On failure it shows the task's message,
     * such as File not exist, on the document label.
     */
    private void openDocFile(String file) {
        statusBISpinner111.setVisible(true);
        Task<Void> openTask = openDocsFile(file);
        openTask.setOnSucceeded((WorkerStateEvent t)
                -> {
            statusBISpinner111.setVisible(false);
        });
        openTask.setOnFailed((WorkerStateEvent t)
                -> {
            statusBISpinner111.setVisible(false);
            Throwable thr = openTask.getException();
            functions.userControlStatus(formErrorMsgLbl21, thr.getMessage(), "error", 10);
        });
        new Thread(openTask).start();
    }

    /**
     * Opens a file from the employee's folder with the desktop's default application.
     */
    private Task<Void> openDocsFile(String file) {
        return new Task<Void>() {
            @Override
            protected Void call() throws IOException, Exception {
                // Rebuilds the path from the name fields as they read now, as
                // user.dir/files/Family_Given/name. When desktop integration is unsupported, the
                // task ends without opening anything and without reporting.
                File docFile = new File(System.getProperty("user.dir") + "/files/"
                        + empFamilyNameTxtbx.getText() + "_" + empFirstNameTxtbx.getText() + "/" + file);
                if (docFile.exists()) {
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(docFile);
                    }
                } else {
                    throw new Exception("File not exist");
                }
                return null;
            }
        };
    }

    /**
     * Adds a document; when updating, the new row is inserted and the old one archived.
     */
    private Task<Void> modifyDocumentFiles(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                // The one-per-title rule applies only in add mode. checkIfDocExist counts
                // unarchived rows with the same title, so an archived copy does not block a new
                // one. In replace mode the check is skipped because the old row is archived after
                // the insert.
                if (selectDocFile == 0 && checkIfDocExist(id, docTitleCmbx.getValue().toString())) {
                    throw new Exception("You can only add one document per title");
                } else {
                    // Copies to the displayed file name. When updating without browsing,
                    // selectedAttachment is null, nothing is copied, and the new row reuses the
                    // old attach_file name.
                    if (selectedAttachment != null && functions.checkFolder(empFamilyNameTxtbx.getText() + "_" + empFirstNameTxtbx.getText())) {
                        functions.CopyFile(new File(selectedAttachment), new File(System.getProperty("user.dir") + "/files/"
                                + empFamilyNameTxtbx.getText() + "_" + empFirstNameTxtbx.getText() + "/" + attachFilePath.getText()));
                        selectedAttachment = null;
                    }
                    PreparedStatement pst = null;
                    conn = DBConnection.mysqlConnect(true);
                    pst = conn
                            .prepareStatement(
                                    "INSERT INTO documents_tbl(`empid`,`title`, `refnumber`,"
                                    + " `date_issued`, `expiry_date`, `attach_file`,"
                                    + " `created_at`) VALUES(?,?,?,?,?,?,NOW())");
                    pst.setInt(1, id);
                    pst.setString(2, docTitleCmbx.getValue().toString());
                    pst.setString(3, refNumberTxtbx.getText());
                    // The dates are optional at this point: an empty picker stores NULL, and a
                    // chosen date is stored as yyyy-MM-dd.
                    pst.setString(4, dateIssuedDtpicker.getValue() != null ? dateIssuedDtpicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) : null);
                    pst.setString(5, expiryDateDtpicker.getValue() != null ? expiryDateDtpicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) : null);
                    pst.setString(6, attachFilePath.getText());
                    pst.executeUpdate();
                    // The insert comes before the archive step, so if the insert fails the old
                    // document stays active. For example, replacing document 42 first inserts the
                    // new row and then sets archived_at on row 42.
                    if (selectDocFile != 0) {
                        pst = conn
                                .prepareStatement("UPDATE documents_tbl SET `archived_at`=NOW() "
                                        + "WHERE `id`=" + selectDocFile);
                        pst.executeUpdate();
                    }
                    pst.close();
                }
                return null;
            }
        };
    }

    /**
     * Returns true when the count of unarchived rows with this employee and title is positive. If
     * the query returns no row, the result stays false.
     */
    private boolean checkIfDocExist(int id, String title) throws SQLException, ClassNotFoundException, Exception {
        boolean returnValue = false;
        ResultSet rs = null;
        PreparedStatement pst = null;
        conn = DBConnection.mysqlConnect(false);
        pst = conn.prepareStatement("SELECT COUNT(`title`) AS 'title' FROM documents_tbl WHERE `empid`=" + id + " AND `title`=? AND `archived_at` IS NULL");
        pst.setString(1, title);
        rs = pst.executeQuery();
        if (rs.next()) {
            if (rs.getInt("title") > 0) {
                returnValue = true;
            }
        }
        rs.close();
        pst.close();

        return returnValue;
    }

    /**
     * Returns true when any employee row has exactly this first and last name. The bind order
     * follows the WHERE clause, first name then last name, which is the reverse of the parameter
     * order.
     */
    private boolean isEmployeeNameAlreadyExist(String lastname, String firstname) throws SQLException, ClassNotFoundException, Exception {
        boolean returnValue = false;
        PreparedStatement pst = null;
        ResultSet rs = null;
        conn = DBConnection.mysqlConnect(false);
        pst = conn.prepareStatement("SELECT `lastname`, `firstname` FROM employees_tbl WHERE"
                + " `firstname`=? AND `lastname`=? ");
        pst.setString(1, firstname);
        pst.setString(2, lastname);
        rs = pst.executeQuery();
        if (rs.next()) {
            returnValue = true;
        }
        rs.close();
        pst.close();
        return returnValue;
    }

    /**
     * Loads the documents; archived ones are included unless archives is 0.
     */
    private void LoadDocumentList(int id, int archives) {
        Task<Void> loadInfoTask = LoadDocuments(id, archives);
        loadInfoTask.setOnSucceeded((WorkerStateEvent t)
                -> {
        });
        loadInfoTask.setOnFailed((WorkerStateEvent t)
                -> {
            functions.userControlStatus(formErrorMsgLbl21, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });
        new Thread(loadInfoTask).start();
    }

    /**
     * An archives value of 0 appends AND archived_at IS NULL, and any other value appends nothing.
     * archived_at is carried into each DocumentObject, and the action column uses its nullness to
     * pick the label pair.
     */
    private Task<Void> LoadDocuments(int id, int archives) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                String archived = archives == 0 ? "AND archived_at IS NULL" : "";
                documentData = FXCollections.observableArrayList();
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement("SELECT id, title, refnumber, date_issued, expiry_date, attach_file, archived_at FROM documents_tbl WHERE empid=" + id + " " + archived);
                rs = pst.executeQuery();
                while (rs.next()) {
                    documentData.add(new DocumentObject(rs.getString("id"),
                            rs.getString("title"),
                            rs.getString("refnumber"),
                            rs.getString("date_issued"),
                            rs.getString("expiry_date"),
                            rs.getString("attach_file"),
                            rs.getString("archived_at")));
                }
                Platform.runLater(() -> {
                    documentsTblv.setItems(documentData);
                });
                rs.close();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Inserts one employment row. Both dates are formatted as yyyy-MM-dd and must be non-null,
     * which the save handler checks beforehand.
     */
    private Task<Void> modifyEmploymentRecords(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                pst = conn
                        .prepareStatement(
                                "INSERT INTO employments_tbl(`empid`,`company`,"
                                + " `position`, `date_from`, `date_to`, "
                                + "`created_at`) VALUES(?,?,?,?,?,NOW())");
                pst.setInt(1, id);
                pst.setString(2, employmentCompanyTxtbx.getText());
                pst.setString(3, employmentPositionTxtbx.getText());
                pst.setString(4, dateFromEmplyDtpicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                pst.setString(5, dateToEmplyDtpicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                pst.executeUpdate();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Runs LoadEmployments on a new thread and reports failures on the employment label.
     */
    private void LoadEmploymentRecords(int id) {
        Task<Void> loadInfoTask = LoadEmployments(id);
        loadInfoTask.setOnSucceeded((WorkerStateEvent t) -> {
        });
        loadInfoTask.setOnFailed((WorkerStateEvent t) -> {
            functions.userControlStatus(formErrorMsgLbl22, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });
        new Thread(loadInfoTask).start();
    }

    /**
     * Selects every column but reads only id, company, position, date_from and date_to into each
     * EmploymentObject. The list is swapped into the table on the FX thread.
     */
    private Task<Void> LoadEmployments(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                employmentData = FXCollections.observableArrayList();
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement("SELECT * FROM employments_tbl WHERE `empid`=" + id);
                rs = pst.executeQuery();
                while (rs.next()) {
                    employmentData.add(new EmploymentObject(rs.getString("id"),
                            rs.getString("company"),
                            rs.getString("position"),
                            rs.getString("date_from"),
                            rs.getString("date_to")));
                }
                Platform.runLater(() -> {
                    employmentTblv.setItems(employmentData);
                });
                rs.close();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Inserts one reference row. The address is bound even when it is empty.
     */
    private Task<Void> modifyCharacterRef(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                pst = conn
                        .prepareStatement("INSERT INTO char_references_tbl(`empid`,"
                                + "`charname`, `occupation`, `address`, `contact`, "
                                + "`created_at`) VALUES(?,?,?,?,?,NOW())");
                pst.setInt(1, id);
                pst.setString(2, refNameTxtbx.getText());
                pst.setString(3, refOccupationTxtbx.getText());
                pst.setString(4, refAddressTxtbx.getText());
                pst.setString(5, refContactTxtbx.getText());
                pst.executeUpdate();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Runs LoadCR on a new thread and reports failures on the reference label.
     */
    private void LoadCharacterRefs(int id) {
        Task<Void> loadInfoTask = LoadCR(id);
        loadInfoTask.setOnSucceeded((WorkerStateEvent t) -> {
        });
        loadInfoTask.setOnFailed((WorkerStateEvent t) -> {
            functions.userControlStatus(formErrorMsgLbl221, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });
        new Thread(loadInfoTask).start();
    }

    /**
     * Reads charname, occupation, address and contact for each reference of the employee into a
     * fresh list, then swaps it into the table on the FX thread.
     */
    private Task<Void> LoadCR(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                ResultSet rs = null;
                PreparedStatement pst = null;
                charRefData = FXCollections.observableArrayList();
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement("SELECT * FROM char_references_tbl WHERE `empid`=" + id);
                rs = pst.executeQuery();
                while (rs.next()) {
                    charRefData.add(new CRObject(rs.getString("id"),
                            rs.getString("charname"),
                            rs.getString("occupation"),
                            rs.getString("address"),
                            rs.getString("contact")));
                }
                Platform.runLater(() -> {
                    charReferencesTblv.setItems(charRefData);
                });
                rs.close();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Resets every staging field first, so a missing row leaves them blank instead of holding the
     * previously loaded values. empid resets to an empty string, the others to null, and the child
     * count to 0.
     */
    private Task<Void> LoadInfo(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws IOException, SQLException, ClassNotFoundException, Exception {
                empid = "";
                picture = null;
                lastname = null;
                firstname = null;
                middlename = null;
                email = null;
                contact = null;
                positionid = null;
                present_address = null;
                provincial_address = null;
                birthday = null;
                birthplace = null;
                civil_status = null;
                sex = null;
                build = null;
                height = null;
                weight = null;
                hair = null;
                eyes = null;
                religion = null;
                wifename = null;
                wife_occupation = null;
                number_ofchildren = 0;
                children_info = null;
                fathername = null;
                father_occupation = null;
                mothername = null;
                mother_occupation = null;
                language_spoken = null;
                contact_person = null;
                who_referred = null;
                referred_occupation = null;
                citizenship = null;
                rateperday = null;
                holidaypay = null;
                allowance = null;
                monthpay = null;
                ResultSet rs = null;
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(false);
                // The SQL turns sex into text: NULL stays NULL, 0 becomes Male, and any other
                // value becomes Female, matching sexCmbx's item texts.
                pst = conn.prepareStatement(
                        "SELECT `empstatus`,`empid`,`picture`,`imgblob`,`lastname`,`firstname`,`middlename`,`email`,`contact`,"
                        + "`positionid`,`present_address`,`provincial_address`,`birthday`,`birthplace`,`civil_status`,IF(`sex`"
                        + " IS NULL, NULL, IF(`sex`=0, 'Male', 'Female')) AS `sex`,`build`,`height`,`weight`,`hair`,`eyes`,`religion`,`wifename`,`wife_occupation`,"
                        + "`number_ofchildren`,`children_info`,`fathername`,`father_occupation`,`mothername`,`mother_occupation`,"
                        + "`language_spoken`,`contact_person`,`who_referred`,`referred_occupation`,`citizenship`,`rateperday`,"
                        + "`doublepay`,`allowance`,`cashbasis`,`monthpay`,`cashbasis_reason`, `atm_num` FROM employees_tbl WHERE `id`=" + id);
                rs = pst.executeQuery();
                if (rs.next()) {
                    empid = rs.getString("empid");
                    picture = rs.getString("picture");
                    lastname = rs.getString("lastname");
                    firstname = rs.getString("firstname");
                    middlename = rs.getString("middlename");
                    email = rs.getString("email");
                    contact = rs.getString("contact");
                    positionid = rs.getString("positionid");
                    present_address = rs.getString("present_address");
                    provincial_address = rs.getString("provincial_address");
                    birthday = rs.getString("birthday");
                    birthplace = rs.getString("birthplace");
                    civil_status = rs.getString("civil_status");
                    sex = rs.getString("sex") == null ? null : rs.getString("sex");
                    build = rs.getString("build");
                    height = rs.getString("height");
                    weight = rs.getString("weight");
                    hair = rs.getString("hair");
                    eyes = rs.getString("eyes");
                    religion = rs.getString("religion");
                    wifename = rs.getString("wifename");
                    wife_occupation = rs.getString("wife_occupation");
                    number_ofchildren = rs.getInt("number_ofchildren");
                    children_info = rs.getString("children_info");
                    fathername = rs.getString("fathername");
                    father_occupation = rs.getString("father_occupation");
                    mothername = rs.getString("mothername");
                    mother_occupation = rs.getString("mother_occupation");
                    language_spoken = rs.getString("language_spoken");
                    contact_person = rs.getString("contact_person");
                    who_referred = rs.getString("who_referred");
                    referred_occupation = rs.getString("referred_occupation");
                    citizenship = rs.getString("citizenship");
                    rateperday = rs.getString("rateperday");
                    holidaypay = rs.getString("doublepay");
                    allowance = rs.getString("allowance");
                    // cashbasis and monthpay become booleans by comparison with 1. Any other value
                    // gives false, including SQL NULL, which getInt returns as 0.
                    isCashBasis = rs.getInt("cashbasis") == 1;
                    exemptMonthPay = rs.getInt("monthpay") == 1;
                    File imgFile = new File(
                            System.getProperty("user.dir") + "/files/" + lastname + "_" + firstname + "/" + rs.getString("picture"));
                    // restore the picture file from the stored blob when it is missing locally
                    if (!imgFile.exists() && (rs.getString("picture") != null && rs.getString("imgblob") != null)) {
                        // The blob is read from position 1, because Blob positions are 1-based,
                        // and it is written to the missing file in a single write.
                        if (functions.checkFolder(lastname + "_" + firstname)) {
                            FileOutputStream fos = new FileOutputStream(imgFile);
                            try {
                                Blob blob = rs.getBlob("imgblob");
                                int len = (int) blob.length();
                                byte[] buf = blob.getBytes(1, len);
                                fos.write(buf, 0, len);
                                fos.flush();
                                fos.close();
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                        }
                    }
                    // Stores the picture URL for printInfo, which passes it to the report as
                    // EmpPic.
                    EmpPicPath = functions.getImageURL(lastname + "_" + firstname, picture);
                }
                // Everything that touches controls runs here on the FX thread. For id 0 no row is
                // read, so lastname and firstname stay null, and string concatenation makes the
                // folder name null_null.
                Platform.runLater(() -> {
                    File folder = new File(
                            System.getProperty("user.dir") + "/files/" + lastname + "_" + firstname);
                    // the name forms the folder name, so it is locked once the folder exists
                    empFamilyNameTxtbx.setEditable(!folder.exists());
                    empFirstNameTxtbx.setEditable(!folder.exists());
                    empPicturePreview.setImage(new Image(functions.getImageURL(lastname + "_" + firstname, picture), false));
                    empIDTxtbx.setText(empid);
                    empFamilyNameTxtbx.setText(lastname);
                    empFirstNameTxtbx.setText(firstname);
                    empMiddleNameTxtbx.setText(middlename);
                    empEmailTxtbx.setText(email);
                    empContactTxtbx.setText(contact);
                    posistionCmbx.setValue(positionid);
                    adrressTxtbx.setText(present_address);
                    provAddressTxtbx.setText(provincial_address);
                    dOBDtpick.setValue(birthday != null ? functions.stringToLocalDate(birthday) : null);
                    dobPlaceDtpicker.setText(birthplace);
                    civilStatusCmbx.setValue(civil_status);
                    sexCmbx.setValue(sex);
                    buildTxtbx.setText(build);
                    heightTxtbx.setText(height);
                    weightTxtbx.setText(weight);
                    hairTxtbx.setText(hair);
                    eyesTxtbx.setText(eyes);
                    religionTxtbx.setText(religion);
                    wifeNameTxtbx.setText(wifename);
                    wifeOccupationTxtbx.setText(wife_occupation);
                    numberOfChildSpinner.getValueFactory().setValue(number_ofchildren);
                    childrenInfoTxtbx.setText(children_info);
                    fatherNameTxtbx.setText(fathername);
                    fatherOccupation.setText(father_occupation);
                    motherName.setText(mothername);
                    motherOccupation.setText(mother_occupation);
                    languageSpokenTxtbx.setText(language_spoken);
                    contactPersonTxtbx.setText(contact_person);
                    referredTxtbx.setText(who_referred);
                    referrefOccupationTxtbx.setText(referred_occupation);
                    citizenshipTxtbx.setText(citizenship);
                    // Must come after the setText calls above. They fire the listeners that enable
                    // the button, so disabling it here leaves save off until the user edits a
                    // field.
                    saveBIBtn.setDisable(true);
                });
                rs.close();
                pst.close();
                return null;
            }
        };
    }

    /**
     * Returns true once a basic-info, personal, education, employment, reference or document save
     * has succeeded since the last initialize. Because the flag is static, it reflects the most
     * recently initialized form.
     */
    public boolean isMakeChanges() {
        return _isMakeChanges;
    }

    /**
     * Collapses all six panes, then sets the given pane to b. Passing the pane's own expanded
     * state keeps it open or closed while every other pane closes.
     */
    private void collapseTitlePane(TitledPane tp, boolean b) {
        biTitlePane.setExpanded(false);
        pdTitlePane.setExpanded(false);
        ebTitlePane.setExpanded(false);
        erTitlePane.setExpanded(false);
        crTitlePane.setExpanded(false);
        skillsTitlePane.setExpanded(false);
        tp.setExpanded(b);
    }

    /**
     * With true, disables every pane except basic info, plus the print label and the document save
     * button; false enables them all.
     */
    private void setDisableTitlePane(boolean b) {
        pdTitlePane.setDisable(b);
        ebTitlePane.setDisable(b);
        erTitlePane.setDisable(b);
        crTitlePane.setDisable(b);
        skillsTitlePane.setDisable(b);
        empPrintBtn.setDisable(b);
        saveDocBtn.setDisable(b);
    }

    /**
     * Runs the query and collects the column named by its second word.
     */
    private Task<ArrayList<String>> getListItem(String query) {
        // Splits the query on single spaces and reads the column named by the second word. For
        // example, SELECT title FROM designations_tbl gives title. Returns the values in result
        // order; the caller's onSucceeded installs them.
        return new Task<ArrayList<String>>() {
            @Override
            protected ArrayList<String> call() throws SQLException, ClassNotFoundException, Exception {
                ArrayList<String> arrayLst = null;
                arrayLst = new ArrayList<>();
                PreparedStatement pst = null;
                ResultSet rs = null;
                conn = DBConnection.mysqlConnect(false);
                pst = conn.prepareStatement(query);
                rs = pst.executeQuery();
                String[] colName = query.split(" ");
                while (rs.next()) {
                    arrayLst.add(rs.getString(colName[1]));
                }
                rs.close();
                pst.close();
                return arrayLst;
            }
        };
    }
    /**
     * Picture URL of the last row LoadInfo read. It stays null until a row with a name has loaded.
     */
    private String EmpPicPath = null;
    /**
     * These stay true until their pane is first released. The handlers in initialize then load the
     * list once and clear the flag.
     */
    private boolean eb = true;
    private boolean er = true;
    private boolean cr = true;
}
