/*
 * JavaFX controller for a form that shows and edits one employee's posting at a detachment: pay
 * frequency, employment type and status, deduction exemptions, allowance, custom rates and shift
 * schedule. initialize wires the control listeners and starts background Tasks built by
 * LoadPosting and LoadSchedules. LoadPosting either lists the employee's postings, fills the form
 * from one posting, or writes the form back with an UPDATE. Row values pass from the worker thread
 * to Platform.runLater blocks through shared instance fields. Listeners enable the save button
 * only when the changed control has focus, so filling the form in code does not count as an edit.
 */
package com.lansarix;

import com.lansarix.model.ShiftSchedules;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXSpinner;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

/**
 * Each modal dialog it opens gets a fresh FXMLLoader, and it reports a successful save through
 * isMakeChanges.
 */
public class PostingInfoController {
    
    @FXML
    private Label datePostedLbl;
    
    @FXML
    private ComboBox<PostedInfo> postedListCmbx;
    /**
     * Filled only when LoadPosting runs with dmID 0, one PostedInfo per posting row; it backs
     * postedListCmbx.
     */
    private ObservableList<PostedInfo> postedData = null;

    @FXML
    private TextField ratePerdayTxtbx;

    @FXML
    private TextField dwrTxtbx;

    @FXML
    private TextField allowanceTxtbx;

    @FXML
    private JFXCheckBox noMaxiBondChkbx;

    @FXML
    private JFXCheckBox noGovContributionChkbx;

    @FXML
    private JFXCheckBox noGovLoansChkbx;

    @FXML
    private JFXCheckBox exemptMonthPayChkbx;

    @FXML
    private JFXCheckBox noOtherDeductionChkbx;

    @FXML
    private JFXCheckBox postingWithAllowanceChkbx;

    /**
     * Item index is stored directly as govdeduction_group: 0 is the detachment's own group, and 1
     * to 7 are GROUP A to GROUP G.
     */
    @FXML
    private ComboBox setGroupCmbx;

    @FXML
    private Label dtrHistoryBtn;

    @FXML
    private ImageView refreshImageView12121;

    @FXML
    private TextField cashBasisReasonTxtbx;

    @FXML
    private JFXRadioButton payFreqWRdBtn;

    @FXML
    private ToggleGroup payFreqGroup;

    @FXML
    private JFXRadioButton payFreqBMRdBtn;

    @FXML
    private JFXCheckBox restMonChkbx;

    @FXML
    private JFXCheckBox restTueChkbx;

    @FXML
    private JFXCheckBox restWedChkbx;

    @FXML
    private JFXCheckBox restThuChkbx;

    @FXML
    private JFXCheckBox restFriChkbx;

    @FXML
    private JFXCheckBox restSatChkbx;

    @FXML
    private JFXCheckBox restSunChkbx;

    @FXML
    private JFXCheckBox noGovSSSChkbx;

    @FXML
    private JFXCheckBox noGovPHChkbx;

    @FXML
    private JFXCheckBox noGovHDMFChkbx;

    @FXML
    private Label empnameLbl;
    
    @FXML
    private Label postingInfoStatusLbl;
    
    @FXML
    private JFXButton savePostingBtn;

    /**
     * Employee id and the detachment id passed in by the caller; _empID filters every posting
     * query.
     */
    private int _empID, _dmID;
    /**
     * selectedPostID is the posting_tbl id that a save updates. The other ints hold the flag and
     * code columns of the last loaded row until the runLater block copies them into the controls.
     */
    private int selectedPostID, selectedDmID, WithAllowance, ExemptMonthpay, NoGovDeduction, NoOtherDeduction, noMaxicare, noCashbond, noGovLoans, benefitsGroup, noGovSSS, noGovPH, noGovHdmf;
    /**
     * String column values of the last loaded row, including the attendance range and day count
     * used to build the date-posted label.
     */
    private String MinDate, MaxDate, TotalDays, allowance_amount, customRates, customDWR, cashbasisreason;
    
    @FXML
    private JFXSpinner statusSpinner;
    @FXML
    private JFXCheckBox noCashBondChkbx;
    
    @FXML
    private Label contributionTableBtn;
    
    /**
     * Reused by both dialog handlers, so it always holds the most recently opened dialog's loader.
     */
    private FXMLLoader loader;
    
    /**
     * Must run after FXML injection, because every handler below touches injected controls. When
     * dmName is given, it first lists postings and then loads that detachment's posting; otherwise
     * it only fills the posting list.
     */
    public void initialize(LoginManager lmngr, int empID, String empName, int dmID, String dmName) {
        this._empID = empID;
        this._dmID = dmID;
        this._isMakeChanges = false;
        empnameLbl.setText(empName);         
        
        // The user data values 1 and 2 are written to the emptype column on save and match the
        // emptype codes read back in LoadPosting.
        empTypeRegular_RDBtn.setUserData(1);
        empTypeReliever_RDBtn.setUserData(2);
        
        empType.selectedToggleProperty().addListener((ov, toggle, new_toggle) -> {
            // The focus check skips this handler when LoadPosting selects a radio button in code,
            // so stored flags are not overwritten during a load.
            if (empTypeRegular_RDBtn.isFocused() || empTypeReliever_RDBtn.isFocused()){
                // relievers have no government contributions by default
                noGovContributionChkbx.setSelected(empTypeReliever_RDBtn.isSelected());
                noGovSSSChkbx.setSelected(empTypeReliever_RDBtn.isSelected());
                noGovPHChkbx.setSelected(empTypeReliever_RDBtn.isSelected());
                noGovHDMFChkbx.setSelected(empTypeReliever_RDBtn.isSelected());
                savePostingBtn.setDisable(false);
            }
        });
        
        payFreqGroup.selectedToggleProperty().addListener((ov, toggle, new_toggle) -> {
            if (payFreqWRdBtn.isFocused() || payFreqBMRdBtn.isFocused()){
                savePostingBtn.setDisable(false);
            }
        });
        
        // Opens the shift schedule editor as a modal window; showAndWait blocks here until it
        // closes.
        addShiftScedBtn.setOnMouseReleased(e -> {
            try {
                loader = new FXMLLoader(getClass().getResource("layout/ShiftSchedule.fxml"));
                Parent root = loader.load();
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("Shift Schedules");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));
                
                ShiftScheduleController controller = loader.getController();
                controller.initialize(lmngr);
                stage.showAndWait();
                
                // The schedule list is reloaded only when the editor reports a change, which keeps
                // the combobox in step with shift_schedule_tbl.
                if (controller.isMakeChanges()){
                    LoadScheds();
                }
            } catch (IOException ex) {
                Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        
        statusUntilDtpckr.setConverter(functions.setDatePickerProperties("MMM. dd, yyyy"));
        
        // List order is significant: the selected index is stored as empstatus, and getStatusType
        // maps stored codes back to these same strings.
        empStatusCmbx.getItems().addAll(Arrays.asList(new String[]{"INACTIVE", "ACTIVE", "NEW GUARD", "ON-LEAVE", "RESIGNED", "TERMINATED", "OTHER"}));
        
        empStatusCmbx.setOnAction(e -> {
            if (empStatusCmbx.isFocused()){
                // Indices 0, 4 and 5 (INACTIVE, RESIGNED, TERMINATED) disable the until-date. The
                // same rule appears in getStatusType.
                int selectedType = empStatusCmbx.getSelectionModel().getSelectedIndex();
                
                statusUntilDtpckr.setDisable(selectedType==0 || selectedType==4 || selectedType==5);
                // The status name is copied into the reason box, and the box stays editable only
                // for OTHER (index 6). Because save writes this text as remarks whenever the index
                // is above 0, choosing RESIGNED stores "RESIGNED" as the remark.
                cashBasisReasonTxtbx.setText(empStatusCmbx.getValue().toString());
                cashBasisReasonTxtbx.setDisable(empStatusCmbx.getSelectionModel().getSelectedIndex() < 6);
                
                if (empStatusCmbx.getSelectionModel().getSelectedIndex() == 6){
                    cashBasisReasonTxtbx.requestFocus();
                }
                
                savePostingBtn.setDisable(false);
            }
        });
        
        setGroupCmbx.getItems().addAll(Arrays.asList(new String[]{"Detachment's Selected Group", "GROUP A", "GROUP B", "GROUP C", "GROUP D", "GROUP E", "GROUP F", "GROUP G"}));
        
        setGroupCmbx.setOnAction(e -> {
            if (setGroupCmbx.isFocused()){
                savePostingBtn.setDisable(false);
            }
        });
        
        statusUntilDtpckr.setOnAction(e -> {
            if (statusUntilDtpckr.isFocused()){
                savePostingBtn.setDisable(false);
            }
        });
        
        contributionTableBtn.setOnMouseReleased(e -> {
            try {
                loader = new FXMLLoader(getClass().getResource("layout/GovContributionTable.fxml"));
                Parent root = loader.load();
                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("Government Contribution Table");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));
                
                GovContributionTableController controller = loader.getController();
                // The index is shifted down by one, so "Detachment's Selected Group" (index 0)
                // passes -1 and GROUP A passes 0.
                controller.initialize(lmngr, setGroupCmbx.getSelectionModel().getSelectedIndex() - 1);
                stage.showAndWait();
            } catch (IOException ex) {
                Logger.getLogger(FormMainController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        
        // These user data values, 0 and 1, are parsed and written as pay_freq. A stored value of
        // 2, the query's default for null, matches neither button.
        payFreqWRdBtn.setUserData(0);
        payFreqBMRdBtn.setUserData(1);      
        
        // Each numeric box gets its own TextFormatter instance, because a formatter can be
        // attached to only one control.
        ratePerdayTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        dwrTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        allowanceTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        
        allowanceTxtbx.textProperty().addListener((observableValue, s1, s2) -> {
            if (allowanceTxtbx.isFocused()) {
                savePostingBtn.setDisable(false);
            }
        });
        
        ratePerdayTxtbx.textProperty().addListener((observableValue, s1, s2) -> {
            if (ratePerdayTxtbx.isFocused()) {
                savePostingBtn.setDisable(false);
            }
        });
        
        
        // limits the number of characters that the user can insert on textbox        
        functions.addTextLimiter(cashBasisReasonTxtbx, 255);        
        
        cashBasisReasonTxtbx.textProperty().addListener((observableValue, s1, s2) -> {
            if (cashBasisReasonTxtbx.isFocused()) {
                savePostingBtn.setDisable(false);
            }
        });
        
        exemptMonthPayChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (exemptMonthPayChkbx.isFocused()){
                savePostingBtn.setDisable(false);
            }
        });
        
        // The master checkbox copies its state to the SSS, PH and HDMF boxes.
        noGovContributionChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (noGovContributionChkbx.isFocused()){         
                noGovSSSChkbx.setSelected(noGovContributionChkbx.isSelected());
                noGovPHChkbx.setSelected(noGovContributionChkbx.isSelected());
                noGovHDMFChkbx.setSelected(noGovContributionChkbx.isSelected());
                savePostingBtn.setDisable(false);
            }  
        });
        
        // Touching any single government box clears the master and sets it again only when all
        // three are checked. For example, checking SSS and PH leaves the master off, and checking
        // HDMF as well turns it on.
        noGovSSSChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
             if (noGovSSSChkbx.isFocused()){
                 noGovContributionChkbx.setSelected(false);
                 
                 if (noGovSSSChkbx.isSelected() && noGovPHChkbx.isSelected() && noGovHDMFChkbx.isSelected()){
                     noGovContributionChkbx.setSelected(true);
                 }
                 
                 savePostingBtn.setDisable(false);
             }
        });
        
        noGovPHChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
             if (noGovPHChkbx.isFocused()){
                 noGovContributionChkbx.setSelected(false);
                 
                 if (noGovSSSChkbx.isSelected() && noGovPHChkbx.isSelected() && noGovHDMFChkbx.isSelected()){
                     noGovContributionChkbx.setSelected(true);
                 }
                 
                 savePostingBtn.setDisable(false);
             }
        });
        
        noGovHDMFChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
             if (noGovHDMFChkbx.isFocused()){
                 noGovContributionChkbx.setSelected(false);
                 
                 if (noGovSSSChkbx.isSelected() && noGovPHChkbx.isSelected() && noGovHDMFChkbx.isSelected()){
                     noGovContributionChkbx.setSelected(true);
                 }
                 
                 savePostingBtn.setDisable(false);
             }
        });
        
        noMaxiBondChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (noMaxiBondChkbx.isFocused()){  
                
                savePostingBtn.setDisable(false);
            } 
        });
        
        noCashBondChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (noCashBondChkbx.isFocused()){  
                
                savePostingBtn.setDisable(false);
            } 
        });
        
        noGovLoansChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (noGovLoansChkbx.isFocused()){  
                
                savePostingBtn.setDisable(false);
            } 
        });
        
        noOtherDeductionChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (noOtherDeductionChkbx.isFocused()){                
                savePostingBtn.setDisable(false);
            } 
        });
        
        postingWithAllowanceChkbx.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (postingWithAllowanceChkbx.isFocused()){
                
                savePostingBtn.setDisable(false);
            } 
        });

        
        // The combobox shows the detachment name. fromString is never needed because the user
        // picks from the list rather than typing.
        postedListCmbx.setConverter(new StringConverter<PostedInfo>() {
                @Override
                public String toString(PostedInfo object) {    
                    return object.getDmName();
                }

                @Override
                public PostedInfo fromString(String string) {
                    return null;
                }
        });
        
        // Picking a posting records its ids and reloads the form for that detachment. The dmID
        // passed is above 0, so LoadPosting takes its single-posting branch.
        postedListCmbx.valueProperty().addListener((obs, oldVal, newVal) -> {
            if (postedListCmbx.isFocused()){
                selectedPostID = Integer.parseInt(newVal.getID());
                selectedDmID = Integer.parseInt(newVal.getDmID());
                
                LoadPostingList(_empID, Integer.parseInt(newVal.getDmID()), false);
                savePostingBtn.setDisable(false);                
            }
            
        });

        // Displays the same "hh:mm AM ~ hh:mm PM" text that the posting query builds, which is
        // what setSelectedShiftSchedItem matches against.
        shiftSchedsCmbx.setConverter(new StringConverter<ShiftSchedules>() {
                @Override
                public String toString(ShiftSchedules object) {    
                    return object == null ? null : object.getShiftDisplay();
                }

                @Override
                public ShiftSchedules fromString(String string) {
                    return null;
                }
        });
        
        // The raw shift_in and shift_out values are kept so that a save can write them. Until the
        // user picks a schedule, a load leaves both null and the shift columns out of the UPDATE.
        shiftSchedsCmbx.valueProperty().addListener((obs, oldVal, newVal) -> {
            if (shiftSchedsCmbx.isFocused()){
                savePostingBtn.setDisable(false);
                selectedShiftIn = newVal.getShiftIn();
                selectedShiftOut = newVal.getShiftOut();
            }
        });

        savePostingBtn.setOnAction(e ->{
            // Pay frequency is checked first because a posting with a null pay_freq loads as 2 and
            // leaves both radios unselected, and the UPDATE parses the selected toggle's user
            // data.
            if (!payFreqBMRdBtn.isSelected() && !payFreqWRdBtn.isSelected()){
                functions.userControlStatus(postingInfoStatusLbl, "Please select pay frequency.", "info", 5);
            }else{
                
                statusSpinner.setVisible(true);
                savePostingBtn.setDisable(true);
                
                // On the update path LoadPosting uses selectedPostID in the WHERE clause; the dmID
                // argument plays no part there.
                Task<Void> loadInfoTask = LoadPosting(selectedPostID, selectedDmID, true);

                loadInfoTask.setOnSucceeded(event -> {
                    statusSpinner.setVisible(false);
                    // The save button stays disabled after success until another focused edit
                    // enables it again.
                    _isMakeChanges = true;                    
                });
                loadInfoTask.setOnFailed(event -> {
                    statusSpinner.setVisible(false);
                    savePostingBtn.setDisable(false);
                    functions.userControlStatus(postingInfoStatusLbl, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);

                });

                // Each load or save runs on a new plain Thread. The Task's succeeded and failed
                // handlers run back on the FX thread.
                new Thread(loadInfoTask).start(); 
            }            
        });
        
        if (dmName!=null){
            statusSpinner.setVisible(true);
            
            // dmID 0 fills the posting list. Only once it succeeds does the detail load for the
            // caller's detachment start, so the list is in place before the form is filled.
            Task<Void> loadInfoTask = LoadPosting(_empID, 0, false);
                

            loadInfoTask.setOnSucceeded(event -> {
                postedListCmbx.setPromptText(dmName);
                LoadPostingList(_empID, _dmID, false);
            });
            loadInfoTask.setOnFailed(event -> {
                statusSpinner.setVisible(false);
                functions.userControlStatus(postingInfoStatusLbl, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);

            });   

            new Thread(loadInfoTask).start();           
        }else{
            // Without a detachment name, only the list is loaded and the form stays empty until a
            // posting is picked.
            LoadPostingList(_empID, 0, false);
        }
        
        // This runs at the same time as the posting load and shares statusSpinner, so whichever
        // task ends first hides the spinner.
        LoadScheds();
    }
    
    /**
     * Set only after a successful save; the caller can read it to decide whether to refresh its
     * own data.
     */
    private boolean _isMakeChanges;
    
    public boolean isMakeChanges(){
        return this._isMakeChanges;
    }
    
    /**
     * Wraps LoadSchedules with spinner and error-label handling and runs it on a new thread.
     */
    private void LoadScheds(){
        statusSpinner.setVisible(true);
        
        Task<Void> loadTask = LoadSchedules();

        loadTask.setOnSucceeded(event -> {
            statusSpinner.setVisible(false);
        });
        loadTask.setOnFailed(event -> {
            statusSpinner.setVisible(false);
            
            functions.userControlStatus(postingInfoStatusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10);
        });   

        new Thread(loadTask).start(); 
    }
    
    @FXML
    private ComboBox<ShiftSchedules> shiftSchedsCmbx;
    private ObservableList<ShiftSchedules> shiftSchedData;
    /**
     * selectedShiftSchedString holds the posting's stored shift text, which is used to preselect
     * the matching schedule.
     */
    private String selectedShiftSchedString, selectedShiftIn, selectedShiftOut, empStatusUntil;
    
    /**
     * Sets the prompt to the stored shift text, then selects the schedule whose display text is
     * equal. ss.getID() is the row position given in LoadSchedules, so it doubles as the combobox
     * index. If the schedules have not loaded yet, only the prompt text shows.
     */
    private void setSelectedShiftSchedItem(String v){
        shiftSchedsCmbx.setPromptText(v);
        shiftSchedsCmbx.getSelectionModel().clearSelection();
        
        if (v!=null){
            if (shiftSchedData!=null){
                for (ShiftSchedules ss : shiftSchedData){                    
                    if (v.equals(ss.getShiftDisplay())){                        
                        shiftSchedsCmbx.getSelectionModel().select(Integer.parseInt(ss.getID()));
                    }
                }
            }
        }   
        
    }

    /**
     * Reads every schedule ordered by shift_in descending and numbers the rows from 0 in that
     * order.
     */
    private Task<Void> LoadSchedules() {
        return new Task<Void>() {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception {
                shiftSchedData = FXCollections.observableArrayList();
                
                PreparedStatement pstm = null;
                ResultSet rs = null;
                int count = 0;

                Connection conn = DBConnection.mysqlConnect(false);
                try {

                // The display format matches the shift_display expression in the posting query,
                // which makes the string comparison in setSelectedShiftSchedItem possible.
                pstm = conn.prepareStatement("SELECT `shift_in`,`shift_out`, CONCAT(DATE_FORMAT(`shift_in`, '%h:%i %p'), ' ~ ', DATE_FORMAT(`shift_out`, '%h:%i %p')) AS `shift_display` FROM shift_schedule_tbl ORDER BY `shift_in` DESC");
                rs = pstm.executeQuery();

                while (rs.next()) {
                    // count becomes the ID, so the first row gets "0", the second "1", and so on,
                    // matching each item's index in the list.
                    shiftSchedData.add(new ShiftSchedules(String.valueOf(count), rs.getString("shift_in"), rs.getString("shift_out"), rs.getString("shift_display")));
                    count++;
                }

                // Items are set on the FX thread because the combobox must not be changed from the
                // worker thread.
                Platform.runLater(() -> {
                    shiftSchedsCmbx.setItems(shiftSchedData);
                });

                } finally {
                if (rs != null) rs.close();
                if (pstm != null) pstm.close();
                conn.close();
                }

                return null;

            }
        };
    }
    
    /**
     * Enables or disables all editable posting controls together. The shown code calls it with
     * false only, after a posting's values are loaded.
     */
    private void setDisableField(boolean b){
        postingWithAllowanceChkbx.setDisable(b);      
        addShiftScedBtn.setDisable(b);
        
        noGovContributionChkbx.setDisable(b);
        noOtherDeductionChkbx.setDisable(b);
        exemptMonthPayChkbx.setDisable(b);
        noMaxiBondChkbx.setDisable(b);
        noCashBondChkbx.setDisable(b);
        noGovLoansChkbx.setDisable(b);
        noGovSSSChkbx.setDisable(b);
        noGovPHChkbx.setDisable(b);
        noGovHDMFChkbx.setDisable(b);
        setGroupCmbx.setDisable(b);
        
        ratePerdayTxtbx.setDisable(b);
        dwrTxtbx.setDisable(b);
        allowanceTxtbx.setDisable(b);
        
        contributionTableBtn.setDisable(b);
        dtrHistoryBtn.setDisable(b);
        shiftSchedsCmbx.setDisable(b);
        
        empStatusCmbx.setDisable(b);
        empTypeRegular_RDBtn.setDisable(b);
        empTypeReliever_RDBtn.setDisable(b);
        
        payFreqWRdBtn.setDisable(b);
        payFreqBMRdBtn.setDisable(b);
        
    }
    
    /**
     * empStatus and emptype hold the loaded row's codes. payfreq receives the query's IFNULL
     * default of 2 when the column is null.
     */
    private int empStatus = 0, emptype = 0, payfreq;
    
    @FXML
    private ComboBox empStatusCmbx;
    
    @FXML
    private DatePicker statusUntilDtpckr;
    
    /**
     * Maps a stored empstatus code to the combobox string, with any code outside 1 to 6 falling
     * back to "INACTIVE". As a side effect it applies the same enable rules for the date picker
     * and reason box as the status combobox handler.
     */
    private String getStatusType(int type){
        String returnValue = null;
        
        statusUntilDtpckr.setDisable(type==0 || type== 4 || type== 5);
        cashBasisReasonTxtbx.setDisable(type!=6);
        
        switch(type){
            case 1:
                returnValue = "ACTIVE";
                break;
            case 2:
                returnValue = "NEW GUARD";
                break;
            case 3:
                returnValue = "ON-LEAVE";
                break;
            case 4:
                returnValue = "RESIGNED"; 
                break;
            case 5:
                returnValue = "TERMINATED";
                break;
            case 6:
                returnValue = "OTHER";
                break;
            default:
                returnValue = "INACTIVE"; 
                break;
        }        
        
        return returnValue;
    }
      
    /**
     * Runs LoadPosting on a new thread, showing the spinner while it runs and any failure in the
     * status label.
     */
    private void LoadPostingList(int id, int dmID, boolean isUpdate) {
        statusSpinner.setVisible(true);

        Task<Void> loadInfoTask = LoadPosting(id, dmID, isUpdate);

        loadInfoTask.setOnSucceeded(event -> {
            statusSpinner.setVisible(false);
        });
        loadInfoTask.setOnFailed(event -> {
            statusSpinner.setVisible(false);
            functions.userControlStatus(postingInfoStatusLbl, functions.getBugReportMessage(loadInfoTask.getException()), "error", 10);
        });

        new Thread(loadInfoTask).start();
    }

    /**
     * isUpdate true writes the form to posting_tbl row id. Otherwise dmID 0 lists the postings of
     * employee id, and dmID above 0 loads that one posting into the form.
     */
    private Task<Void> LoadPosting(int id, int dmID, boolean isUpdate) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception {
                
                PreparedStatement pstm = null;
                ResultSet rs = null;
                PreparedStatement pst = null;
                Connection conn = null;
                
                try {
                if (isUpdate){
                    conn = DBConnection.mysqlConnect(true);
                    
                    // The combobox index is the empstatus code itself, using the order set in
                    // initialize.
                    int selectedStat=empStatusCmbx.getSelectionModel().getSelectedIndex();
                    
                    // The two shift columns are appended only when both shift values are set,
                    // which keeps placeholders 20 and 21 in step with the SQL text.
                    String updateQ = "UPDATE posting_tbl SET `no_govdeduction`=?,`with_allowance`=?,`no_otherdeduction`=?,`thirty_month_pay`=?, `allowance_amount`=?, `pay_freq`=?, `no_maxicare`=?, `no_cashbond`=?, `no_govloans`=?, `custom_rates`=?, `custom_dwr`=?, `govdeduction_group`=?, `empstatus`=?, `empstatus_remarks`=?, `no_govsss`=?, `no_govph`=?, `no_govhdmf`=?, `empstatus_until`=?, `emptype`=? "+(selectedShiftIn!=null && selectedShiftOut!=null ?", `shift_in`=?, `shift_out`=? ":"")+" WHERE `id`="+id;
                    pst = conn.prepareStatement(updateQ);                  
                    pst.setInt(1, noGovContributionChkbx.isSelected() ? 1 : 0);
                    pst.setInt(2, postingWithAllowanceChkbx.isSelected() ? 1 : 0);
                    pst.setInt(3, noOtherDeductionChkbx.isSelected() ? 1 : 0);                    
                    // The stored flag is inverted: a checked exemption writes 0, and the load
                    // checks the box when the value is 0.
                    pst.setInt(4, exemptMonthPayChkbx.isSelected() ? 0 : 1);
                    // An empty text box writes SQL NULL rather than an empty string; the two rate
                    // boxes below follow the same rule.
                    pst.setString(5, "".equals(allowanceTxtbx.getText()) ? null : allowanceTxtbx.getText());
                    pst.setInt(6, Integer.parseInt(payFreqGroup.getSelectedToggle().getUserData().toString()));
                    pst.setInt(7, noMaxiBondChkbx.isSelected() ? 1 : 0);
                    pst.setInt(8, noCashBondChkbx.isSelected() ? 1 : 0);
                    pst.setInt(9, noGovLoansChkbx.isSelected() ? 1 : 0);
                    pst.setString(10, "".equals(ratePerdayTxtbx.getText()) ? null : ratePerdayTxtbx.getText());
                    pst.setString(11, "".equals(dwrTxtbx.getText()) ? null : dwrTxtbx.getText());
                    pst.setInt(12, setGroupCmbx.getSelectionModel().getSelectedIndex());
                    
                    pst.setInt(13, selectedStat);
                    // Remarks are stored for any status other than INACTIVE. For INACTIVE the
                    // column is set to null.
                    pst.setString(14, selectedStat > 0 ? cashBasisReasonTxtbx.getText() : null);
                    pst.setInt(15, noGovSSSChkbx.isSelected() ? 1 : 0);
                    pst.setInt(16, noGovPHChkbx.isSelected() ? 1 : 0);
                    pst.setInt(17, noGovHDMFChkbx.isSelected() ? 1 : 0);
                    // LocalDate.toString gives ISO yyyy-MM-dd. The date is dropped when no date is
                    // picked or the status is INACTIVE.
                    pst.setString(18, statusUntilDtpckr.getValue()!= null && selectedStat!= 0 ? statusUntilDtpckr.getValue().toString() : null);
                    pst.setInt(19, Integer.parseInt(empType.getSelectedToggle().getUserData().toString()));
                    
                    if (selectedShiftIn!=null && selectedShiftOut!=null){
                        pst.setString(20, selectedShiftIn);
                        pst.setString(21, selectedShiftOut);
                    }
                    
                    pst.executeUpdate();
                    pst.close();
                }else{
                    conn = DBConnection.mysqlConnect(false);
                    
                    // The INNER JOIN keeps only postings whose detachment exists. The LEFT JOIN
                    // leaves MinDate, MaxDate and TotalDays null when there is no attendance.
                    // IFNULL gives defaults, for example a null emptype loads as 2 and selects
                    // Reliever.
                    String q = "SELECT `pst`.`id` AS `pstid`, `dm`.`id` AS `dmid`, DATE_FORMAT(att.`MinDate`, '%b. %d, %Y') AS `MinDate`, " +
                                        "DATE_FORMAT(`att`.`MaxDate`, '%b. %d, %Y') AS `MaxDate`, `pst`.`empstatus_until`, `att`.`TotalDays`, `pst`.`empstatus`," +
                                        "IFNULL(`pst`.`emptype`,2) AS `emptype`,IFNULL(`pst`.`pay_freq`,2) AS `payfreq`, `pst`.`empstatus_remarks`, " +
                                        "CONCAT(DATE_FORMAT(`pst`.`shift_in`, '%h:%i %p'), ' ~ ', DATE_FORMAT(`pst`.`shift_out`, '%h:%i %p')) AS `shift_display`, `dm`.`dm_name` AS dmname, " +
                                        "`pst`.`allowance_amount`, `pst`.`custom_rates`,`pst`.`custom_dwr`,IFNULL(`pst`.`govdeduction_group`, 0) AS govdeduction_group, " +
                                        "IFNULL(`pst`.`no_govdeduction`, 0) AS NoGovDeduction, IFNULL(`pst`.`no_govsss`, 0) AS no_govsss, IFNULL(`pst`.`no_govph`, 0) AS no_govph, IFNULL(`pst`.`no_govhdmf`, 0) AS no_govhdmf, IFNULL(`pst`.`no_otherdeduction`, 0) AS NoOtherDeduction, " +
                                        "IFNULL(`pst`.`no_maxicare`, 0) AS NoMaxicare, IFNULL(`pst`.`no_cashbond`, 0) AS NoCashbond, " +
                                        "IFNULL(`pst`.`no_govloans`, 0) AS NoGovLoans, IFNULL(`pst`.`thirty_month_pay`, 0) AS ExemptMonthpay, " +
                                        "IFNULL(`pst`.`with_allowance`, 0) AS WithAllowance " +
                                        "FROM posting_tbl pst " +  
                                        "INNER JOIN detachments_tbl dm ON `pst`.`dmid`=dm.`id` " +
                                        "LEFT JOIN posting_attendance_view att ON `pst`.`empid`=`att`.`empid` AND `pst`.`dmid`=`att`.`dmid` " +                     
                                        "WHERE `pst`.`empid`="+id+(dmID>0 ? " AND `dm`.`id`="+dmID : "");

                    pstm = conn.prepareStatement(q);
                    
                    // dmID 0 means list mode: every posting of the employee becomes a PostedInfo
                    // for the posting combobox.
                    if (dmID == 0){
                        postedData = FXCollections.observableArrayList();
                        rs = pstm.executeQuery();

                        while (rs.next()) {
                            postedData.add(new PostedInfo(rs.getString("pstid"), rs.getString("dmid"), rs.getString("dmname")));                    
                        }

                        Platform.runLater(() -> {
                            postedListCmbx.setItems(postedData);
                        });
                    
                    }else{
                        rs = pstm.executeQuery();
                                
                        // Most values are reset first, so when no row matches the form shows
                        // defaults and selectedPostID stays 0.
                        payfreq = 0;
                        empStatus = 0;
                        emptype = 0;
                        cashbasisreason = null;
                        selectedPostID = 0;
                        MinDate = null;
                        MaxDate = null;  
                        empStatusUntil = null;
                        
                        WithAllowance = 0;
                        TotalDays = null;
                        ExemptMonthpay = 0;                
                        NoGovDeduction = 0;
                        NoOtherDeduction = 0;
                        
                        allowance_amount = null;    
                        noMaxicare = 0;
                        noCashbond = 0;
                        noGovLoans = 0;
                        benefitsGroup = 0;
                        noGovSSS = 0;
                        noGovPH = 0;
                        noGovHdmf = 0;
                        selectedShiftSchedString = null;
                        selectedShiftIn = null;
                        selectedShiftOut = null;

                        // Only the first matching row is read.
                        if (rs.next()) {
                            selectedPostID = rs.getInt("pstid");   
                            MinDate = rs.getString("MinDate");
                            MaxDate = rs.getString("MaxDate");
                            empStatusUntil = rs.getString("empstatus_until");
                                
                            WithAllowance = rs.getInt("WithAllowance");
                            TotalDays = rs.getString("TotalDays");
                            ExemptMonthpay = rs.getInt("ExemptMonthpay");                
                            NoGovDeduction = rs.getInt("NoGovDeduction");
                            NoOtherDeduction = rs.getInt("NoOtherDeduction");

                            allowance_amount = rs.getString("allowance_amount");    
                            noMaxicare = rs.getInt("NoMaxicare");
                            noCashbond = rs.getInt("NoCashbond");
                            noGovLoans = rs.getInt("NoGovLoans");
                            customRates = rs.getString("custom_rates");
                            customDWR = rs.getString("custom_dwr");  
                            
                            benefitsGroup = rs.getInt("govdeduction_group");
                            empStatus = rs.getInt("empstatus");
                            emptype = rs.getInt("emptype");
                            payfreq = rs.getInt("payfreq");
                            cashbasisreason = rs.getString("empstatus_remarks");
                            noGovSSS = rs.getInt("no_govsss");
                            noGovPH = rs.getInt("no_govph");
                            noGovHdmf = rs.getInt("no_govhdmf");  
                            selectedShiftSchedString = rs.getString("shift_display");
                        } 

                        // Controls are updated on the FX thread. Because none of them has focus
                        // during this block, the change listeners leave the save button disabled.
                        Platform.runLater(() -> {
                            // Builds the attendance range text, "MinDate ~ MaxDate | N day(s)", or
                            // clears the label when the posting has no attendance rows.
                            datePostedLbl.setText(MinDate!=null ? MinDate+" ~ "+MaxDate+" | "+TotalDays+" day(s)" : ""); 
                            postingWithAllowanceChkbx.setSelected(WithAllowance == 1);
                            statusUntilDtpckr.setValue(empStatusUntil!=null ? functions.stringToLocalDate(empStatusUntil) : null);                        
                            
                            noGovContributionChkbx.setSelected(NoGovDeduction == 1);
                            noGovSSSChkbx.setSelected(noGovSSS == 1);
                            noGovPHChkbx.setSelected(noGovPH == 1);
                            noGovHDMFChkbx.setSelected(noGovHdmf == 1);  
                            
                            noOtherDeductionChkbx.setSelected(NoOtherDeduction == 1);
                            // Equal to 0 means exempt, matching the inverted write on save. A null
                            // column loads as 0 through IFNULL and so shows as checked.
                            exemptMonthPayChkbx.setSelected(ExemptMonthpay == 0);
                            noMaxiBondChkbx.setSelected(noMaxicare == 1);
                            noCashBondChkbx.setSelected(noCashbond == 1);
                            noGovLoansChkbx.setSelected(noGovLoans == 1);                        

                            allowanceTxtbx.setText(allowance_amount);
                            ratePerdayTxtbx.setText(customRates);
                            dwrTxtbx.setText(customDWR);

                            // Group 0 selects the first item; other values are turned into a label
                            // by functions.getSelectedbenefitsGroup.
                            setGroupCmbx.setValue(benefitsGroup > 0 ? functions.getSelectedbenefitsGroup(benefitsGroup) : "Detachment's Selected Group");
                            setSelectedShiftSchedItem(selectedShiftSchedString);
                            // Setting the status also applies getStatusType's enable rules for the
                            // date picker and reason box.
                            empStatusCmbx.setValue(getStatusType(empStatus));
                            cashBasisReasonTxtbx.setText(cashbasisreason);
                            
                            empTypeRegular_RDBtn.setSelected(emptype==1);
                            empTypeReliever_RDBtn.setSelected(emptype==2);
                            
                            // Only 0 and 1 select a radio. The null default of 2 leaves both
                            // unselected, so save asks for a pay frequency.
                            payFreqWRdBtn.setSelected(payfreq==0);
                            payFreqBMRdBtn.setSelected(payfreq==1);

                            // Controls are enabled only after a posting's values are in place.
                            setDisableField(false);                        
                        });
                    }       

                    if (rs != null) rs.close();
                    if (pstm != null) pstm.close();
                }
                } finally {
                    if (rs != null) rs.close();
                    if (pstm != null) pstm.close();
                    if (pst != null) pst.close();
                    if (conn != null) conn.close();
                }
                
                
                return null;
            }
        };
    }
    
    @FXML
    private Label addShiftScedBtn;
    
    @FXML
    private JFXRadioButton empTypeRegular_RDBtn;
    
    @FXML
    private JFXRadioButton empTypeReliever_RDBtn;
    
    @FXML
    private ToggleGroup empType;
    
    
    /**
     * One row of the posting list: the posting id, the detachment id and the detachment name, all
     * as strings. The ids are parsed with Integer.parseInt when a posting is picked.
     */
    public class PostedInfo {
        public StringProperty id;
        public StringProperty dmID;
        public StringProperty dmName;

        public PostedInfo(String id, String v1, String v2) {
            this.id = new SimpleStringProperty(id);          
            this.dmID = new SimpleStringProperty(v1);
            this.dmName = new SimpleStringProperty(v2);
        }
        
        public void setID(String value){
            id.set(value);
        }
        
        public String getID(){
            return id.get();
        }

        public void setDmID(String value){
            dmID.set(value);
        }
        
        public String getDmID(){
            return dmID.get();
        }
        
        public void setDmName(String value){
            dmName.set(value);
        }
        
        public String getDmName(){
            return dmName.get();
        }
    }

}
