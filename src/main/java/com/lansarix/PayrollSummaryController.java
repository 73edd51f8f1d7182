/*
 * Shows and posts the payroll summary for one empid and one dmid over a date range, in a window
 * that holds an earnings table and a deduction table. initialize wires the buttons and table
 * cells, then calls Load. Load runs loadValues on a background thread. That task reads one row
 * into a positional ObjectCollection, builds both tables' rows, and hands them to the FX thread
 * through Platform.runLater. post later reads the same collection and deduction rows back, inserts
 * one payroll_tbl row, and stamps dtr_tbl. Dialog edits that report a change, checkbox toggles and
 * deduction removals reload the data, and _isMakeChanges tells the opener whether anything was
 * written.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.ObjectCollection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXSpinner;
import com.mysql.jdbc.ResultSetMetaData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class PayrollSummaryController{

    /**
     * Identify the record that every query and dialog in this controller filters on. Both are set
     * once in initialize and read by every handler and background task afterwards.
     */
    private int _dmID;
    private int _empID;

    @FXML
    private Label datePeriodLbl;
    @FXML
    private JFXSpinner statusSpinner;
    @FXML
    private Label empNameLbl;
    @FXML
    private Label dmNameLbl;
    @FXML
    private TableView<ODObject> deductionTblv;
    /**
     * Rows of the deduction table. loadValues replaces this list with a new one on the FX thread
     * instead of mutating it. post walks the current list to decide which extra deduction columns
     * go into the payroll_tbl insert.
     */
    private ObservableList<ODObject> deductionBreakdownData;
    @FXML
    private TableColumn<ODObject, String> deductionTypeCol;
    @FXML
    private TableColumn<ODObject, String> deductionAmountCol;
    @FXML
    private Label totalNetPayLbl;
    
    /**
     * Connection shared by the post and loadDeductions tasks, reassigned each time one of them
     * runs; loadValues opens its own local connection instead.
     */
    private Connection conn = null;

    private int dmID = 0;
    private int empID = 0;
    private int _userType;
    /**
     * Starts false and becomes true after a successful column update, reset or post. The window
     * that opened this one reads it through isMakeChanges to decide whether to refresh.
     */
    private boolean _isMakeChanges = false;
    private boolean _isApproved;
    private String _dateStart;
    private String _dateEnd;

    @FXML
    private AnchorPane root;
    @FXML
    private Label statusLbl;
    @FXML
    private JFXSpinner postSaveSpinner;
    @FXML
    private Label postBtn;
    /**
     * Set true when postPR starts and back to false only when posting fails. While it is true, the
     * close-request handler installed in initialize consumes the event, so the window cannot be
     * closed mid-post.
     */
    private boolean isPostingTaskRunning;
    /**
     * Net pay taken from collection index 66 on the last load; Load's success handler keeps the
     * post button disabled unless this is above zero.
     */
    private double totalNP = 0.00;
    private String _moduleType;

    private String prStatus;
    private String _dmName;
    private String _empName;

    private String rateperday;
    private String dwr;
    private String regularOT;
    private String sundayHoldayOT;
	private String totalNetPay;
	private String totalDays;
	private String regDays;
	private String restDayWorking;
	private String restDayNW;
	private String thirtyMonthPay;
	private String serviceIncentive;
	private String daysIncentive;
	private String regularHoliday;
	private String specialHoliday;
	private String nightDifferential;
	private String uniformAllowance;
	private String oicAllowance;
	private String margin;
	private String gp;
	private String atm;
	private String cash;
	private String atm_cash;

    @FXML
    private TableColumn<ODObject, String> deductionBalanceCol;
    @FXML
    private Label clearLogs_btn;

    /**
     * Reused by every dialog handler, each of which replaces it with a fresh loader before opening
     * its window.
     */
    private FXMLLoader loader;

    @FXML
    private TableColumn<ODObject, String> deductionActionCol;
    @FXML
    private Label postingOption_btn;
    @FXML
    private Label editDetachment_btn;

    /**
     * Positional values from the last completed load, e.g. 1 date, 5 dmid, 6 empid, 7 employee
     * name, 8 dmname, 62 GP, 66 NetPay, 67 EmpShare, 68 TotalDeductions, 82 total days, 84 status,
     * 85 ATM number. loadValues nulls it at the start of each load and sets it again on the FX
     * thread when the load finishes. post reads it by the same indices.
     */
    private ObjectCollection prObjColl;
    private int restDayNWInt;
    private int serviceIncentiveInt;
    private int daysIncentiveInt;
    private int nightDifferentialInt;
    private int uniformAllowanceInt;
    private int oicAllowanceInt;
    private int marginInt;
    private int regularOTInt;
    private int sundayHoldayOTInt;
    private int restDayWorkingInt;
    @FXML
    private TableView<EarningModel> earningsTblv;
    @FXML
    private TableColumn<EarningModel, Boolean> earningActionCol;
    @FXML
    private TableColumn<EarningModel, String> earningDescripCol;
    @FXML
    private TableColumn<EarningModel, String> earningDaysCol;
    @FXML
    private TableColumn<EarningModel, String> earningRatesCol;
    @FXML
    private TableColumn<EarningModel, String> earningAmountCol;
    private CheckBox earningColActionCheckBox;
    @FXML
    private Label addDeduction_btn;
    @FXML
    private Label prStatusLbl;
    
    @FXML
    private JFXButton atmNumberOption_btn;
    
    // Deduction label, value column and optional id column in payroll_tbl
    private final List<String[]> deductColumns = Arrays.asList(
        new String[]{"HDMF", "`HDMF`", ""},
        new String[]{"PHILHEALTH", "`PhilHealth`", ""},
        new String[]{"SSS", "`SSS`", ""},
        new String[]{"Maxicare", "`Maxicare`", "`Maxicare_value`"},
        new String[]{"Cash Bond", "`Cashbond`", "`Cashbond_value`"},
        new String[]{"SSS Loan", "`SSSLoans`", "`SSSLoans_value`"},
        new String[]{"SSS Calamity Loan", "`SSSCalamityLoan`", "`SSSCalamityLoan_value`"},
        new String[]{"HDMF Loan", "`HDMFLoans`", "`HDMFLoans_value`"},
        new String[]{"Cash Loan", "`Cash Loan`", "`Cash Loan_value`"},
        new String[]{"Cash Advance", "`Cash Advance`","`Cash Advance_value`"},
        new String[]{"Uniform", "`Uniform`", "`Uniform_value`"},
        new String[]{"License", "`License`", "`License_value`"},
        new String[]{"Clients Charges", "`Clients Charges`", "`Clients Charges_value`"},
        new String[]{"Vest", "`Vest`", "`Vest_value`"},
        new String[]{"Logo", "`Logo`", "`Logo_value`"},
        new String[]{"Patches", "`Patches`", "`Patches_value`"},
        new String[]{"Shirt", "`Shirt`", "`Shirt_value`"},
        new String[]{"Cap", "`Cap`", "`Cap_value`"},
        new String[]{"I.D.", "`I.D.`", "`I.D._value`"},
        new String[]{"Meat Collection", "`Meat Collection`", "`Meat Collection_value`"},
        new String[]{"Egg Collection", "`Egg Collection`", "`Egg Collection_value`"},
        new String[]{"St. Peter", "`St. Peter`", "`St. Peter_value`"},
        new String[]{"Other", "`Other`", "`Other_value`"}
    );

    /**
     * Parameter values for the deduction columns that post appends to the insert, added in exactly
     * the order the columns and placeholders are appended; cleared at the start of each post.
     */
    private List<String> deductValues = new ArrayList<>();
	/**
	 * Running sum of the deduction amounts that loadDeductions puts into its rows, reset to zero
	 * at the start of that task.
	 */
	private double totalDeductions = 0.00;

    /**
     * Must be called after the FXML root is already in a Scene shown in a Stage, because it reads
     * root.getScene().getWindow() to install the close guard. It stores the identifiers and
     * period, wires every button and cell factory, starts the first load with the given ids and
     * dates, and hides the edit buttons when the payroll is already approved.
     */
    public void initialize(LoginManager lmngr, String moduleType, String datePeriod, int dmID, int empID, String dmName, String empName, String dateStart, String dateEnd, int userType, boolean isApproved) {
        this._dmID = dmID;
        this._empID = empID;
        this._moduleType = moduleType;
        this._isMakeChanges = false;
        this.isPostingTaskRunning = false;
        this._dateStart = dateStart;
        this._dateEnd = dateEnd;
        this._isApproved = isApproved;
        this._userType = userType;
        datePeriodLbl.setText(datePeriod);
        empNameLbl.setText(empName);
        dmNameLbl.setText(dmName);
        
        atmNumberOption_btn.setTooltip(new Tooltip("ATM Settings"));
        // Opens the EmpPRSummary dialog for this employee, with 1 as its last argument, as an
        // application-modal window. It reloads this summary only when that dialog reports a
        // change. A failure to load the FXML is shown in statusLbl for ten seconds.
        atmNumberOption_btn.setOnAction(e->{
            try{
                loader = new FXMLLoader(getClass().getResource("layout/EmpPRSummary.fxml"));
                // This local root shadows the root field; it is only the dialog's scene graph.
                Parent root = loader.load();

                Stage stage1 = new Stage();
                stage1.initModality(Modality.APPLICATION_MODAL);
                stage1.initStyle(StageStyle.DECORATED);
                stage1.setResizable(false);
                stage1.setTitle("");
                stage1.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage1.setScene(new Scene(root));

                EmpPRSummaryController controller = loader.getController();

                controller.initialize(lmngr, _empID, 1);

                // showAndWait blocks this handler until the dialog closes, so the isMakeChanges
                // check below sees the dialog's final state.
                stage1.showAndWait();

                if(controller.isMakeChanges()){
                    Load(1, _dmID, _empID, _dateStart, _dateEnd);
                }

            }catch(IOException ex){
                functions.userControlStatus(statusLbl, ex.getMessage(), "error", 10);
            }
        });

        //postingOption_btn
        postingOption_btn.setTooltip(new Tooltip("Posting Option"));
        // Same modal pattern for the posting information dialog, which receives the employee and
        // dmid plus the names shown in the labels. An IOException here is caught without any
        // status message.
        postingOption_btn.setOnMouseReleased(e->{
            try{
                loader = new FXMLLoader(getClass().getResource("layout/PostingInfo.fxml"));
                Parent root = loader.load();

                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));

                PostingInfoController controller = loader.getController();

                controller.initialize(lmngr, _empID, empName, _dmID, dmNameLbl.getText());

                stage.showAndWait();
                if(controller.isMakeChanges()){
                    Load(1, _dmID, _empID, _dateStart, _dateEnd);
                }
            }catch(IOException e1){
            }
        });

        //editDetachment_btn
        editDetachment_btn.setTooltip(new Tooltip("Update Detachment"));
        // Opens the detachment dialog for the current dmid only, and reloads afterwards if that
        // dialog reports a change.
        editDetachment_btn.setOnMouseReleased(e->{
            try{
                
                loader = new FXMLLoader(getClass().getResource("layout/AddDedachment.fxml"));
                Parent root = loader.load();

                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("Update Detachment");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));
                AddDedachmentController controller = loader.getController();
                controller.initialize(lmngr, _dmID);
                stage.showAndWait();

                if(controller.isMakeChanges()){
                    Load(1, _dmID, _empID, _dateStart, _dateEnd);
                }

            }catch(IOException e1){
            }
        });

        // For allowances and benefits
        this.earningDescripCol.setCellValueFactory(cellData -> cellData.getValue().description);
        // Each earnings column reads a property of EarningModel directly, so a change to the
        // property shows in the table without resetting its items.
        this.earningDaysCol.setCellValueFactory(cellData -> cellData.getValue().days);
        this.earningRatesCol.setCellValueFactory(cellData -> cellData.getValue().rates);
        this.earningAmountCol.setCellValueFactory(cellData -> cellData.getValue().amount);
        // PropertyValueFactory looks up isAllowedProperty() on EarningModel by name; the custom
        // cell factory below decides whether that Boolean is drawn as a checkbox.
        this.earningActionCol.setCellValueFactory(new PropertyValueFactory<>("isAllowed")); 

        // Builds the cells of the action column, where each row that names a posting_tbl column
        // gets a checkbox tied to its isAllowed flag.
        earningActionCol.setCellFactory(column -> {
            TableCell<EarningModel, Boolean> cell = new TableCell<EarningModel, Boolean>() {
                @Override
                public void updateItem(Boolean item, boolean empty) {
                    // A null value means no row model is behind this cell, so the graphic is
                    // cleared and nothing else is done.
                    if (item == null) {
                        setGraphic(null);
                        return;
                    }
    
                    super.updateItem(item, empty);
                    if (!isEmpty()) {
                        // The cell's own item is only the Boolean, so the whole row model is
                        // fetched from the table by index to reach tblCol and the property.
                        EarningModel earn = getTableView().getItems().get(getIndex());  
                        JFXCheckBox checkBox = new JFXCheckBox();
                            checkBox.setStyle("-fx-focus-color: #2e7d32;");     
                            // The two-way binding makes a click write straight into the model's
                            // isAllowed, and a reload's new value show in the box.
                            checkBox.selectedProperty().bindBidirectional(earn.isAllowedProperty());
                            
                            // Toggling writes 1 or 0 into the posting_tbl column named by tblCol
                            // and then reloads. For example, unchecking Regular OT runs UPDATE
                            // posting_tbl SET `regular_ot`=0 for this dmid and empid.
                            checkBox.setOnAction(e -> {
                                if(!"".equals(earn.getTBLCol())){
                                    updateAction(earn.getTBLCol(), checkBox.isSelected());
                                }
                            });

                            // Rows built with a null tblCol, such as Posting Rates, Gross Pay or
                            // ATM Released, get no checkbox and so cannot be toggled.
                            if (earn.getTBLCol() != null) {
                                setGraphic(checkBox);
                            }else{
                                setGraphic(null);
                            }
                    }
                }
            };
            cell.setAlignment(Pos.CENTER);
            return cell;
        });

        //deduction
        this.deductionTypeCol.setCellValueFactory(cellData -> cellData.getValue().deductionType);
        this.deductionAmountCol.setCellValueFactory(cellData -> cellData.getValue().amount);
        this.deductionBalanceCol.setCellValueFactory(cellData -> cellData.getValue().balance);

        // Action column of the deduction table, which shows a Remove control only on rows that
        // refer to a removable deduction record.
        Callback<TableColumn<ODObject, String>, TableCell<ODObject, String>> cellfactory =
        column -> {

            TableCell<ODObject, String> cell = new TableCell<ODObject, String>() {
                // Both labels live as long as the cell and are reused on every updateItem call;
                // nullBtn is an empty placeholder for rows that cannot be removed.
                private final Label removeBtn = new Label();
                private final Label nullBtn = new Label();

                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setGraphic(null);
                        setText(null);
                    } else {
                            ODObject obl = getTableView().getItems().get(getIndex());
                            // Removal is offered only when the row is not consumed and its id
                            // parses to a number above zero. Rows built with id "0" get the blank
                            // label instead. These include the employer share, contributions,
                            // spacer, total and every row of an approved payroll. getID must hold
                            // integer text here, or parseInt throws.
                            if(!obl.getConsumedValue() && Integer.parseInt(obl.getID()) > 0){
                                removeBtn.setOnMouseReleased(e ->{
                                    // Deletes the deduction_tbl record whose id this row carries,
                                    // then reloads the summary so the totals and tables reflect
                                    // the removal.
                                    Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM deduction_tbl WHERE `id`=" + obl.getID());

                                    removeTask.setOnSucceeded(event ->{ 
                                        Load(1, _dmID, _empID, _dateStart, _dateEnd);
                                    
                                    });

                                    removeTask.setOnFailed(event ->{
                                        functions.userControlStatus(statusLbl, "Failed to removed ", "error", 10);
                                    });

                                    // Task runs on a plain thread; its succeeded and failed
                                    // handlers are called back on the FX thread, so they may touch
                                    // controls.
                                    new Thread(removeTask).start();
                                });
                                functions.setupButtonRow(removeBtn, "Remove", "remove.png");
                                setGraphic(removeBtn);
                            }else{
                                setGraphic(nullBtn);
                            }
                         setText(null);    
                    }
                }

            };

            return cell;
        };

        deductionActionCol.setCellFactory(cellfactory);

        // getWindow only works once the scene is attached, which is the precondition of
        // initialize. While a post is running, close requests are consumed and a notice is shown
        // instead.
        Stage stage = (Stage) root.getScene().getWindow();
        stage.setOnCloseRequest(e -> {
            if(isPostingTaskRunning){
                functions.userControlStatus(statusLbl, "You cannot close this while task is running.", "info", 5);
                e.consume();
            }
       });
        
       clearLogs_btn.setTooltip(new Tooltip("Reset"));
       clearLogs_btn.setOnMouseReleased(e->{
        // Resets the period by deleting this employee's payroll_tbl rows first and then their
        // dtr_tbl rows between _dateStart and _dateEnd.
        statusSpinner.setVisible(true);

            // This DTR deletion is only built here. It is started from removeTask1's success
            // handler, so the DTR rows are deleted only after the payroll rows are gone.
            Task<Void> removeTask = functions.ExecuteUpdate("DELETE FROM dtr_tbl WHERE `empid`=" + this._empID + " AND `dmid`=" + this._dmID + " AND `date` BETWEEN '" + this._dateStart + "' AND '" + this._dateEnd +"'");

            removeTask.setOnSucceeded(event ->{
                // After both deletions the window is hidden and _isMakeChanges is set, so the
                // opener knows to refresh.
                this._isMakeChanges = true;
                statusSpinner.setVisible(false);
                postBtn.getScene().getWindow().hide();
            });

            removeTask.setOnFailed(event ->{
                functions.userControlStatus(statusLbl, "Failed to clear.", "error", 10);
            });

            Task<Void> removeTask1 = functions.ExecuteUpdate("DELETE FROM payroll_tbl WHERE `empid`=" + this._empID + " AND `dmid`=" + this._dmID + " AND `date` BETWEEN '" + this._dateStart + "' AND '" + this._dateEnd +"'");

            removeTask1.setOnSucceeded(event ->{
                new Thread(removeTask).start();
            });

            removeTask1.setOnFailed(event ->{
                functions.userControlStatus(statusLbl, "Failed to clear.", "error", 10);
            });

            // Starting the payroll_tbl deletion is what drives the whole chain; a failure at
            // either step only shows "Failed to clear." in statusLbl.
            new Thread(removeTask1).start();
       });

       //addDeduction_btn

        addDeduction_btn.setOnMouseReleased(e->{
            // Opens the new-deduction dialog with mode 3 and the period start as its date. It uses
            // initialize's own arguments, which hold the same values as the stored fields, and
            // reloads if the dialog reports a change.
            try{
                loader = new FXMLLoader(getClass().getResource("layout/AddCashAdvance.fxml"));
                Parent root = loader.load();

                Stage stage1 = new Stage();
                stage1.initModality(Modality.APPLICATION_MODAL);
                stage1.initStyle(StageStyle.DECORATED);
                stage1.setResizable(false);
                stage1.setTitle("New Deduction");
                stage1.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage1.setScene(new Scene(root));

                AddCashAdvanceController controller = loader.getController();
                controller.initialize(lmngr, 3, 0, dateStart, empID, empName, dmID, dmNameLbl.getText(), "0");

                stage1.showAndWait();

                if(controller.isMakeChanges()){
                    Load(1, _dmID, _empID, _dateStart, _dateEnd);
                }
                
            }catch(IOException ex){
                functions.userControlStatus(statusLbl, ex.getMessage(), "error", 10);
            }
        });

       postBtn.setOnMouseReleased(e -> {
        // Posting is delegated to postPR, which locks the window and runs post on a background
        // thread.
        postPR();
       });
        // The first load uses the arguments directly. An already approved payroll then has its
        // edit buttons hidden, leaving only viewing.
        Load(1, dmID, empID, dateStart, dateEnd);
        setEditButtonsVisible(!isApproved);
    }

    /**
     * Read by the opener after this window closes; true once any update, reset or post has
     * succeeded.
     */
    public boolean isMakeChanges(){
        return this._isMakeChanges;
    }

    /**
     * Shows or hides every edit control together. atmNumberOption_btn is not part of this set and
     * keeps its own visibility.
     */
    private void setEditButtonsVisible(boolean b) {
        postBtn.setVisible(b);
        clearLogs_btn.setVisible(b);
        addDeduction_btn.setVisible(b);
        postingOption_btn.setVisible(b);
        editDetachment_btn.setVisible(b);
    }

    /**
     * Column names come from EarningModel.tblCol, e.g. "night_differential", and the flag is
     * written as 1 or 0 for this dmid and empid only.
     */
    private void updateAction(String column, boolean isChecked) {
        Update("UPDATE posting_tbl SET `" + column + "`=" + (isChecked ? 1 : 0) + " WHERE `dmid`=" + this._dmID +" AND `empid`=" + this._empID);
    }
    
    /**
     * Disables every action before the task starts, so no reload or second post can run while the
     * insert is in progress. Success marks a change and hides the window, leaving clearLogs_btn
     * disabled and the running flag set. Failure re-enables the buttons, clears the flag so the
     * window can close again, and shows the exception through getBugReportMessage.
     */
    private void postPR() {

        this.postSaveSpinner.setVisible(true);
        isPostingTaskRunning = true;
        postBtn.setDisable(true);
        postingOption_btn.setDisable(true);
        atmNumberOption_btn.setDisable(true);
        editDetachment_btn.setDisable(true);
        addDeduction_btn.setDisable(true);
        clearLogs_btn.setDisable(true);

            Task<Void> postPRTask = post();

            postPRTask.setOnSucceeded(event ->{
                this._isMakeChanges = true;
                postSaveSpinner.setVisible(false);
                postBtn.setDisable(false);
                addDeduction_btn.setDisable(false);
                postingOption_btn.setDisable(false);
                atmNumberOption_btn.setDisable(false);
                editDetachment_btn.setDisable(false);
                postBtn.getScene().getWindow().hide();
            });

            postPRTask.setOnFailed(event ->{

                clearLogs_btn.setDisable(false);
                postSaveSpinner.setVisible(false);
                addDeduction_btn.setDisable(false);
                postingOption_btn.setDisable(false);
                atmNumberOption_btn.setDisable(false);
                editDetachment_btn.setDisable(false);
                postBtn.setDisable(false);
                isPostingTaskRunning = false;
                functions.userControlStatus(statusLbl, functions.getBugReportMessage(postPRTask.getException()), "error", 10);

            });

            new Thread(postPRTask).start();
    }

    /**
     * Builds, but does not start, the task that inserts one payroll_tbl row. It relies on a
     * completed load, because it reads both prObjColl and deductionBreakdownData as that load left
     * them.
     */
    private Task<Void> post() {

        Task<Void> returnTask = new Task<>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, Exception{

                PreparedStatement pst = null;
                PreparedStatement pstDTRUpdate = null;

                conn = DBConnection.mysqlConnect(true);
                String otherColumns = "";
                String valueMarks = "";
                // The fixed part of the insert has 72 placeholders, so the first appended
                // deduction value is bound at parameter 73.
                int countOtherValues = 73;
                deductValues.clear();
                // Each deduction row is matched against every deductColumns entry by comparing its
                // type to the entry's label in upper case. For example, the row "CASH BOND"
                // matches the label "Cash Bond" and appends `Cashbond`, `Cashbond_value` and
                // "?,?,". Rows such as EMPLOYER SHARE, TOTAL DEDUCTION or the blank spacer match
                // no entry and add nothing.
                for(ODObject deduct : deductionBreakdownData){
                    for(String[] deducArrays : deductColumns){
                        if(deduct.getDeductionType().equals(deducArrays[0].toUpperCase())){
                            if("".equals(deducArrays[2])){
                                otherColumns += deducArrays[1] + ", ";
                                valueMarks += "?,";
                            }else{
                                otherColumns += deducArrays[1] + ", " + deducArrays[2] + ", ";
                                valueMarks += "?,?,";
                            }
                            // A row with id "0" adds only its amount; any other row adds its id
                            // and then its amount. For a two-column entry, the first column
                            // therefore receives the id and the _value column receives the amount.
                            // For example, id 17 and amount "1,250.00" add "17" then "1250.00".
                            // The number of values added must equal the number of placeholders
                            // appended for that entry.
                            if("0".equals(deduct.getID())){
                                deductValues.add(deduct.getAmount().replace(",", ""));
                            }else if(!"0".equals(deduct.getID())){
                                deductValues.add(deduct.getID());
                                deductValues.add(deduct.getAmount().replace(",", ""));
                            }
                        }
                    }
                }
                // Column list and placeholders are built to the same order. After the 72 fixed
                // placeholders come valueMarks for the matched deductions, then approved_at and
                // created_at set by NOW() and released_at left null. With a single cash bond row,
                // the statement gains two columns bound at parameters 73 and 74.
                pst = conn.prepareStatement(
                    "INSERT INTO `pms_db`.`payroll_tbl` (" +
                "`empnumber`, `date`, `date_end`, `empstatus`, `empstatus_remarks`, `dmid`, `empid`, " +
                "`empname`, `dmname`, `rates`, `dwr`, `regularpay_tally`, `regularpay_rates`, " +
                "`BasicPay`, `13monthpay_tally`, `13monthpay_rates`, `13monthpay`, " +
                "`regularholiday_tally`, `regularholiday_rates`, `regularholiday`, `specialholiday_tally`, " +
                "`specialholiday_rates`, `specialholiday`, `service_incentive_tally`, `service_incentive_rates`, " +
                "`service_incentive`, `sunday_restday_working_tally`, `sunday_restday_working_rates`, " +
                "`sunday_restday_working`, `restday_non_working_tally`, `restday_non_working_rates`, " +
                "`restday_non_working`, `days_incentive_tally`, `days_incentive_rates`, `days_incentive`, " +
                "`regular_ot_tally`, `regular_ot_rates`, `regular_ot`, `sunday_holiday_ot_tally`, `sunday_holiday_ot_rates`, " +
                "`sunday_holiday_ot`, `sunday_restday_ot_tally`, `sunday_restday_ot_rates`, `sunday_restday_ot`, " +
                "`regular_holiday_ot_tally`, `regular_holiday_ot_rates`, `regular_holiday_ot`, `special_holiday_ot_tally`, " +
                "`special_holiday_ot_rates`, `special_holiday_ot`, `night_differential_tally`, " +
                "`night_differential_rates`, `night_differential`, `uniform_allowance_tally`, " +
                "`uniform_allowance_rates`, `uniform_allowance`, `allowance_tally`, `allowance_rates`, " +
                "`allowance`, `margin_tally`, `margin_rates`, `margin`, `GP`, `ATMReleased`, `CashReleased`, " +
                "`ATMCash`, `NetPay`, `EmpShare`, `TotalDeductions`, `totaldays`, `OtherDeductions`, `atm_num`, " + otherColumns + "`approved_at`, " + 
                " `released_at`, " + 
                " `created_at`" + 
                ") VALUES(" +
                "?,?,?,?,?,?,?,?,?,?,?," +  //11 
                "?,?,?,?,?,?,?,?,?,?," + //21
                "?,?,?,?,?,?,?,?,?,?," + //31
                "?,?,?,?,?,?,?,?,?,?,"  + //41
                "?,?,?,?,?,?,?,?,?,?,"  + //51
                "?,?,?,?,?,?,?,?,?,?,"  + //61
                "?,?,?,?,?,?,?,?,?,?,?,"  + //72
                 valueMarks +
                 "NOW()," + 
                 "null," + 
                 "NOW())");
                 // Collection index n is bound to parameter n+1 for indices 0 through 68. Indices
                 // 0 to 8 go in as text, and every other value is parsed as a double and rounded
                 // to two decimals, so non-numeric text there throws and fails the task.
                 // Parameters 70, 71 and 72 come from indices 82, 83 and 85, bound in the set 14
                 // and set 69 branches. Index 69 itself is not bound.
                 for(int set = 0; set <= 69; set++){
                    if(set >= 0 && set <= 8){
                        pst.setString(set + 1, prObjColl.get(set).toString());

                    }else if(set == 14){
                        pst.setString(set + 1, String.valueOf(functions.roundTwoDecimal(Double.parseDouble(prObjColl.get(set).toString()))));
                        pst.setString(70, String.valueOf(functions.roundTwoDecimal(Double.parseDouble(prObjColl.get(82).toString()))));
                    }else if(set == 69){
                        pst.setString(71, String.valueOf(functions.roundTwoDecimal(Double.parseDouble(prObjColl.get(83).toString()))));
                        pst.setString(72, prObjColl.get(85).toString());
                    }else{
                        pst.setString(set + 1, String.valueOf(functions.roundTwoDecimal(Double.parseDouble(prObjColl.get(set).toString()))));
                    }
                 }
                // Binds the deduction values in the order they were collected, starting at 73, so
                // they line up with the columns appended in the same pass.
                for(String str : deductValues){
                    pst.setString(countOtherValues, str);
                    countOtherValues++;
                }

                // Inserts only when the loaded collection's empid (index 6) and dmid (index 5)
                // match this window's. Otherwise nothing is written, yet the task still returns
                // normally and postPR treats it as success.
                if(_empID == Integer.parseInt(prObjColl.get(6).toString()) &&
                _dmID==Integer.parseInt(prObjColl.get(5).toString())){
                    // Only when exactly one row was inserted is approved_at stamped on the dtr_tbl
                    // row for this pair whose date equals collection index 1.
                    if(pst.executeUpdate() == 1){
                        // Update tbl for approved_date
                        pstDTRUpdate = conn.prepareStatement("UPDATE dtr_tbl SET `approved_at`=NOW() WHERE `empid`=" + _empID + " AND `dmid`=" + _dmID  + " AND `date`='" + prObjColl.get(1).toString() + "'");
                        pstDTRUpdate.executeUpdate();
                    }
                }

                if (pstDTRUpdate != null) {
                    pstDTRUpdate.close();
                }

                if (pst != null) {
                    pst.close();
                }

                return null;
            }
        };

        return returnTask;
    }

    /**
     * Runs one update statement on a background thread. On success it marks a change and reloads
     * with the stored ids and dates; on failure it hides the spinner and shows the exception in
     * statusLbl.
     */
    private void Update(String q) {
        statusSpinner.setVisible(true);

        Task<Void> updateTask = functions.ExecuteUpdate(q);

        updateTask.setOnSucceeded(event ->{
            this._isMakeChanges = true;
            statusSpinner.setVisible(false);
            Load(0, _dmID, _empID, _dateStart, _dateEnd);
        });

        updateTask.setOnFailed(event ->{
            statusSpinner.setVisible(false);
            functions.userControlStatus(statusLbl,  functions.getBugReportMessage(updateTask.getException()), "error", 10);
        });

        new Thread(updateTask).start();
    }

    /**
     * Locks the action buttons and shows the spinner, hides the checkbox column for approved
     * payrolls, and runs loadValues on a new thread. The success handler re-enables the buttons,
     * then decides the post button separately. The failure handler leaves them all disabled and
     * reports the exception.
     */
    private void Load(int loadType, int dmID, int empID, String dateStart, String dateEnd) {
        
        postBtn.setDisable(true);
        addDeduction_btn.setDisable(true);
        postingOption_btn.setDisable(true);
        atmNumberOption_btn.setDisable(true);
        editDetachment_btn.setDisable(true);
        statusSpinner.setVisible(true);

        earningActionCol.setVisible(!_isApproved);

        Task<Void> loadTask = loadValues(dmID, empID, dateStart, dateEnd);

        loadTask.setOnSucceeded(event ->{
            statusSpinner.setVisible(false);
            postBtn.setDisable(false);
            addDeduction_btn.setDisable(false);
            postingOption_btn.setDisable(false);
            atmNumberOption_btn.setDisable(false);
            editDetachment_btn.setDisable(false);
            // Posting stays enabled only for user type 2 or 0 with net pay above zero. User type 1
            // is disabled whatever the pay, and type 2 with 0.00 is disabled too. totalNP is set
            // by a runLater queued inside loadValues' call, before the task finishes.
            postBtn.setDisable((_userType != 2 && _userType != 0) || this.totalNP <= 0.00);
        });

        loadTask.setOnFailed(event ->{
            statusSpinner.setVisible(false);
            postBtn.setDisable(true);
            addDeduction_btn.setDisable(true);
            postingOption_btn.setDisable(true);
            atmNumberOption_btn.setDisable(true);
            editDetachment_btn.setDisable(true);
            functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error", 10);
        });

        new Thread(loadTask).start();
    }

    /**
     * Builds deduction rows from a summary view rather than from PayrollSummaryObjects. The view
     * is approved_payroll_view when approved; otherwise it is dtr_pr_summary_view for the DTR
     * module and pr_approved_summary_view for any other module. Each selected column holds
     * "sum_id", the rounded total of one deduction joined to its record id by an underscore.
     */
    private Task<Void> loadDeductions(String tbl) {

        Task<Void> returnTask = new Task<>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException,Exception{

                conn = DBConnection.mysqlConnect(false);

                deductionBreakdownData = FXCollections.observableArrayList();

                totalDeductions = 0.00;

                boolean isDTRModule = "DTR".equals(_moduleType);

                PreparedStatement pst = null;
                ResultSet rs = null;
                Vector<String> columnNames = new Vector<String>();

                String q = _isApproved ? "SELECT  CONCAT(SUM(ROUND(`Maxicare`,2)), '_',`Maxicare_id`) AS 'Maxicare',CONCAT(SUM(ROUND(`Cashbond`,2)), '_',`Cashbond_id`)  AS 'Cashbond',CONCAT(SUM(ROUND(`SSSLoans`,2)), '_',`SSSLoans_id`)  AS 'SSS Loans',CONCAT(SUM(ROUND(`SSSCalamityLoan`,2)), '_',`SSSCalamityLoan_id`) AS 'SSS Calamity Loan',CONCAT(SUM(ROUND(`HDMFLoans`,2)), '_',`HDMFLoans_id`) AS 'HDMF Loans',CONCAT(SUM(ROUND(`EmpShare`,2)), '_',0) AS 'Employer Share',CONCAT(SUM(ROUND(`SSS`,2)), '_',0) AS 'SSS',CONCAT(SUM(ROUND(`PhilHealth`,2)), '_',0) AS 'PhilHealth',CONCAT(SUM(ROUND(`HDMF`,2)), '_',0) AS 'Pag-IBIG',CONCAT(SUM(ROUND(`Cash Loan`,2)), '_',`CashLoan_id`) AS 'Cash Loan', CONCAT(SUM(ROUND(`Cash Advance`,2)), '_',`CashAdvance_id`) AS 'Cash Advance', CONCAT(SUM(ROUND(`Uniform`,2)), '_',`Uniform_id`) AS Uniform, CONCAT(SUM(ROUND(`License`,2)), '_',`License_id`) AS License, CONCAT(SUM(ROUND(`Clients Charges`,2)), '_',`ClientsCharges_id`) AS 'Clients Charges', CONCAT(SUM(ROUND(`Vest`,2)), '_',`Vest_id`) AS Vest, CONCAT(SUM(ROUND(`Logo`,2)), '_',`Logo_id`) AS Logo, CONCAT(SUM(ROUND(`Patches`,2)), '_',`Patches_id`) AS Patches, CONCAT(SUM(ROUND(`Shirt`,2)), '_',`Shirt_id`) AS Shirt, CONCAT(SUM(ROUND(`Cap`,2)), '_',`Cap_id`) AS Cap, CONCAT(SUM(ROUND(`I.D.`,2)), '_',`I.D._id`) AS 'I.D', CONCAT(SUM(ROUND(`Meat Collection`,2)), '_',`MeatCollection_id`) AS 'Meat Collection', CONCAT(SUM(ROUND(`Egg Collection`,2)), '_',`EggCollection_id`) AS 'Egg Collection', CONCAT(SUM(ROUND(`St. Peter`,2)), '_',`St.Peter_id`) AS 'St. Peter',CONCAT(SUM(ROUND(`Other`,2)), '_',`Other_id`) AS 'Other' FROM approved_payroll_view WHERE dmid ="+_dmID+" AND empid ="+_empID+" AND `date`='"+_dateStart+"'" : 
                "SELECT  CONCAT(SUM(ROUND(`Maxicare`,2)), '_',`Maxicare_id`) AS 'Maxicare',CONCAT(SUM(ROUND(`Cashbond`,2)), '_',`Cashbond_id`)  AS 'Cashbond',CONCAT(SUM(ROUND(`SSSLoans`,2)), '_',`SSSLoans_id`)  AS 'SSS Loans',CONCAT(SUM(ROUND(`HDMFLoans`,2)), '_',`HDMFLoans_id`) AS 'HDMF Loans',CONCAT(SUM(ROUND(`EmpShare`,2)), '_',0) AS 'Employer Share',CONCAT(SUM(ROUND(`SSS`,2)), '_',0) AS 'SSS',CONCAT(SUM(ROUND(`PhilHealth`,2)), '_',0) AS 'PhilHealth',CONCAT(SUM(ROUND(`HDMF`,2)), '_',0) AS 'Pag-IBIG',CONCAT(SUM(ROUND(`Cash Loan`,2)), '_',`Cash Loan_id`) AS 'Cash Loan', CONCAT(SUM(ROUND(`Cash Advance`,2)), '_',`Cash Advance_id`) AS 'Cash Advance', CONCAT(SUM(ROUND(`Uniform`,2)), '_',`Uniform_id`) AS Uniform, CONCAT(SUM(ROUND(`License`,2)), '_',`License_id`) AS License, CONCAT(SUM(ROUND(`Clients Charges`,2)), '_',`Clients Charges_id`) AS 'Clients Charges', CONCAT(SUM(ROUND(`Vest`,2)), '_',`Vest_id`) AS Vest, CONCAT(SUM(ROUND(`Logo`,2)), '_',`Logo_id`) AS Logo, CONCAT(SUM(ROUND(`Patches`,2)), '_',`Patches_id`) AS Patches, CONCAT(SUM(ROUND(`Shirt`,2)), '_',`Shirt_id`) AS Shirt, CONCAT(SUM(ROUND(`Cap`,2)), '_',`Cap_id`) AS Cap, CONCAT(SUM(ROUND(`I.D.`,2)), '_',`I.D._id`) AS 'I.D', CONCAT(SUM(ROUND(`Meat Collection`,2)), '_',`Meat Collection_id`) AS 'Meat Collection', CONCAT(SUM(ROUND(`Egg Collection`,2)), '_',`Egg Collection_id`) AS 'Egg Collection', CONCAT(SUM(ROUND(`St. Peter`,2)), '_',`St. Peter_id`) AS 'St. Peter',CONCAT(SUM(ROUND(`Other`,2)), '_',`Other_id`) AS 'Other' FROM " + (isDTRModule ? "dtr_pr_summary_view" : "pr_approved_summary_view") + " WHERE dmid ="+_dmID+" AND empid ="+_empID+" AND `date`='"+_dateStart+"'";

                pst = conn.prepareStatement(q);
                rs = pst.executeQuery();

              
                if(rs != null){
                    ResultSetMetaData rsmd = (ResultSetMetaData) rs.getMetaData();
                    int columnCount = rsmd.getColumnCount();

                    for (int i = 1; i <= columnCount; i++) {
                        columnNames.add(rsmd.getColumnName(i));
                    }

                    if(rs.next()){
                        for (int i = 0; i < columnNames.size(); i++) {
                            String colName = columnNames.get(i);
                            String colVal = rs.getString(colName);

                            // MySQL's CONCAT returns NULL when any argument is NULL, so a
                            // deduction without data arrives as null and adds no row.
                            if(colVal != null){
                                // value[0] is the amount and value[1] the record id; for example
                                // "500.00_17" gives amount 500.00 for record 17.
                                String[] value = colVal.split("_");
                                
                                // A positive amount tied to a real record adds to the total, and
                                // its balance, paid amount and installment are then looked up by
                                // id.
                                if(functions.getStringToDouble(value[0]) > 0 && functions.getStringToDouble(value[1]) > 0){
                                    totalDeductions = totalDeductions + functions.getStringToDouble(value[0]);
                                    String[] balVal = getBal(conn, value[1]);
                                    // A record counts as consumed once anything has been paid on
                                    // it, which hides its Remove control.
                                    boolean isConsumed = functions.getStringToDouble(balVal[1]) > 0;
                                    if(!_isApproved){
                                        double amount = functions.getStringToDouble(value[0]);
                                        double bal = functions.getStringToDouble(balVal[0]);
                                        double repayment = functions.getStringToDouble(balVal[2]);

                                        // For an unapproved payroll, the shown balance has this
                                        // period's amount taken off when the amount is at most the
                                        // balance and the installment is positive. For example,
                                        // amount 500, balance 2000 and installment 500 show 1500.
                                        // With installment 0, the balance stays 2000.
                                        double totalBal = ((amount < bal) || (amount == bal))&&(repayment > 0) ? bal - amount : bal;
                                        deductionBreakdownData.add(new ODObject(value[1], colName.toUpperCase(), value[0], functions.formatPhpDecimal(String.valueOf(totalBal)), isConsumed));
                                    }else{
                                        // An approved payroll shows the stored balance as it is,
                                        // without taking off this period's amount.
                                        deductionBreakdownData.add(new ODObject(value[1], colName.toUpperCase(), value[0], functions.formatPhpDecimal(balVal[0]), isConsumed));
                                    }
    
                                }else if(functions.getStringToDouble(value[0]) > 0 && functions.getStringToDouble(value[1]) == 0){
                                    // A positive amount with id 0 still adds to the total, but
                                    // gets no balance and, with id "0", no Remove control.
                                    totalDeductions = totalDeductions + functions.getStringToDouble(value[0]);
                                    deductionBreakdownData.add(new ODObject(value[1], colName.toUpperCase(), value[0], "", false));
                                }
                            }
                            // Tables may only be changed on the FX thread, so the list is handed
                            // to the table through runLater.
                            Platform.runLater(()->{
                                deductionTblv.setItems(deductionBreakdownData);
                            });
                        }
                        // A blank spacer row and the Total Deductions row close the list; both are
                        // marked consumed, so neither offers removal.
                        deductionBreakdownData.add(new ODObject("", "", "", "", true));
                        
                        deductionBreakdownData.add(new ODObject("", "Total Deductions", functions.formatPhpDecimal(String.valueOf(totalDeductions)), "", true));                 
                    }
                }
                Platform.runLater(()->{
                    deductionTblv.setItems(deductionBreakdownData);
                });
                if(pst != null){
                    pst.close();
                }
                if (rs != null) {
                    rs.close();
                }
                return null;
            }
        };

        return returnTask;
    }

    /**
     * Returns balance, paid and installment as text for one deduction record. Each stays "" when
     * no row matches the id.
     */
    private String[] getBal(Connection conn, String id) throws SQLException{
        String[] returnValue = {"", "", ""};
        PreparedStatement pst = null;
        ResultSet rs = null;
        pst = conn.prepareStatement("SELECT `balance`, `paid`, `installment` FROM deductions_balance_view WHERE `id`=" + id);
        rs = pst.executeQuery();
        if(rs.next()){
            returnValue[0] = rs.getString("balance");
            returnValue[1] = rs.getString("paid");
            returnValue[2] = rs.getString("installment");
        }

        if(pst != null){
            pst.close();
        }

        if(rs != null){
            rs.close();
        }
        return returnValue;
    }

    /**
     * Reads the payroll row for the given ids and exact period and turns it into earnings rows and
     * deduction rows. Nothing is written to the controller's fields from this thread; the
     * collection, lists and labels are all applied together inside one runLater at the end.
     */
    private Task<Void> loadValues(int dmID, int empID, String dateStart, String dateEnd) {

        Task<Void> returnTask = new Task<>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException,Exception{

                int cellCount = 0;
                int item = 9;
                int switches = 60;

                // Clears the field while loading. The local collection declared below shadows it
                // and is only published on the FX thread once everything has been built.
                prObjColl = null;

                Connection conn = DBConnection.mysqlConnect(false);

                ObservableList<ODObject> deductionBreakdownData = FXCollections.observableArrayList();
                ObservableList<EarningModel> earningsData = FXCollections.observableArrayList();
                
                PayrollSummaryObjects prObjClass = new PayrollSummaryObjects();
                // An approved payroll is read back from payroll_tbl, and any other from
                // pr_proc_base_view, matching dmid, empid and both the start and end dates.
                ObjectCollection prObjColl = prObjClass.getValues(conn, 1, _isApproved, "SELECT * FROM "+ (_isApproved ? "payroll_tbl" : "pr_proc_base_view")+ " WHERE `dmid`=" + dmID + " AND `empid`="+empID+" AND `date`='"+dateStart+"' AND `date_end`='"+dateEnd+"' ");

                // EarningModel arguments are id, tblCol, description, days, rates, amount and
                // allowed. The first three rows carry no tblCol, so they get no checkbox.
                earningsData.add(new EarningModel("", null, "Posting Rates", "", functions.formatPhpDecimal(prObjColl.get(9).toString()), "", false));
                earningsData.add(new EarningModel("", null, "Daily Wage Rates", "", functions.formatPhpDecimal(prObjColl.get(10).toString()), "", false));
                earningsData.add(new EarningModel("", null, "Total Number of Days", functions.formatPhpDecimal(prObjColl.get(82).toString()), "", null, false));
                earningsData.add(new EarningModel("", null, "Regular Day", functions.formatPhpDecimal(prObjColl.get(11).toString()), functions.formatPhpDecimal(prObjColl.get(12).toString()), functions.formatPhpDecimal(prObjColl.get(13).toString()), false));
                earningsData.add(new EarningModel("", null, "13th Month Pay", functions.formatPhpDecimal(prObjColl.get(14).toString()), functions.formatPhpDecimal(prObjColl.get(15).toString()), functions.formatPhpDecimal(prObjColl.get(16).toString()), false));
                earningsData.add(new EarningModel("", null, "Regular Holiday", functions.formatPhpDecimal(prObjColl.get(17).toString()), functions.formatPhpDecimal(prObjColl.get(18).toString()), functions.formatPhpDecimal(prObjColl.get(19).toString()), false));
                earningsData.add(new EarningModel("", null, "Special Holiday", functions.formatPhpDecimal(prObjColl.get(20).toString()), functions.formatPhpDecimal(prObjColl.get(21).toString()), functions.formatPhpDecimal(prObjColl.get(22).toString()), false));
                // Each toggleable earning takes its tally, rate and amount from three consecutive
                // indices and its flag from 69 to 81, where "1" means checked. Service Incentive
                // Leave, for example, uses indices 23, 24 and 25 with flag 69.
                earningsData.add(new EarningModel("", "service_incentive" ,"Service Incentive Leave", functions.formatPhpDecimal(prObjColl.get(23).toString()), functions.formatPhpDecimal(prObjColl.get(24).toString()), functions.formatPhpDecimal(prObjColl.get(25).toString()), "1".equals(prObjColl.get(69).toString())));

                earningsData.add(new EarningModel("", "sunday_restday_working" ,"Sunday/Rest Day Working", functions.formatPhpDecimal(prObjColl.get(26).toString()), functions.formatPhpDecimal(prObjColl.get(27).toString()), functions.formatPhpDecimal(prObjColl.get(28).toString()), "1".equals(prObjColl.get(70).toString())));
                earningsData.add(new EarningModel("", "restday_non_working" ,"Rest Day Non-Working", functions.formatPhpDecimal(prObjColl.get(29).toString()), functions.formatPhpDecimal(prObjColl.get(30).toString()), functions.formatPhpDecimal(prObjColl.get(31).toString()), "1".equals(prObjColl.get(71).toString())));
                earningsData.add(new EarningModel("", "days_incentive" ,"5 Days Incentive", functions.formatPhpDecimal(prObjColl.get(32).toString()), functions.formatPhpDecimal(prObjColl.get(33).toString()), functions.formatPhpDecimal(prObjColl.get(34).toString()), "1".equals(prObjColl.get(72).toString())));
                earningsData.add(new EarningModel("", "regular_ot" ,"Regular OT", functions.formatPhpDecimal(prObjColl.get(35).toString()), functions.formatPhpDecimal(prObjColl.get(36).toString()), functions.formatPhpDecimal(prObjColl.get(37).toString()), "1".equals(prObjColl.get(73).toString())));
                earningsData.add(new EarningModel("", "sunday_holiday_ot" ,"Sunday Holiday OT", functions.formatPhpDecimal(prObjColl.get(38).toString()), functions.formatPhpDecimal(prObjColl.get(39).toString()), functions.formatPhpDecimal(prObjColl.get(40).toString()), "1".equals(prObjColl.get(74).toString())));
                earningsData.add(new EarningModel("", "sunday_restday_ot" ,"Sunday Restday OT", functions.formatPhpDecimal(prObjColl.get(41).toString()), functions.formatPhpDecimal(prObjColl.get(42).toString()), functions.formatPhpDecimal(prObjColl.get(43).toString()), "1".equals(prObjColl.get(75).toString())));
                earningsData.add(new EarningModel("", "regular_holiday_ot" ,"Regular Holiday OT", functions.formatPhpDecimal(prObjColl.get(44).toString()), functions.formatPhpDecimal(prObjColl.get(45).toString()), functions.formatPhpDecimal(prObjColl.get(46).toString()), "1".equals(prObjColl.get(76).toString())));
                earningsData.add(new EarningModel("", "special_holiday_ot" ,"Special Holiday OT", functions.formatPhpDecimal(prObjColl.get(47).toString()), functions.formatPhpDecimal(prObjColl.get(48).toString()), functions.formatPhpDecimal(prObjColl.get(49).toString()), "1".equals(prObjColl.get(77).toString())));
                earningsData.add(new EarningModel("", "night_differential" ,"Night Differential", functions.formatPhpDecimal(prObjColl.get(50).toString()), functions.formatPhpDecimal(prObjColl.get(51).toString()), functions.formatPhpDecimal(prObjColl.get(52).toString()), "1".equals(prObjColl.get(78).toString())));

                earningsData.add(new EarningModel("", "uniform_allowance" ,"Uniform Allowance", functions.formatPhpDecimal(prObjColl.get(53).toString()), functions.formatPhpDecimal(prObjColl.get(54).toString()), functions.formatPhpDecimal(prObjColl.get(55).toString()), "1".equals(prObjColl.get(79).toString())));
                earningsData.add(new EarningModel("", "with_allowance" ,"Allowance", functions.formatPhpDecimal(prObjColl.get(56).toString()), functions.formatPhpDecimal(prObjColl.get(57).toString()), functions.formatPhpDecimal(prObjColl.get(58).toString()), "1".equals(prObjColl.get(80).toString())));
                
                earningsData.add(new EarningModel("" , "margin" ,"Margin", functions.formatPhpDecimal(prObjColl.get(59).toString()), functions.formatPhpDecimal(prObjColl.get(60).toString()), functions.formatPhpDecimal(prObjColl.get(61).toString()), "1".equals(prObjColl.get(81).toString())));

                // Summary rows carry only an amount: GP at 62, ATM at 63, cash at 64 and their
                // total at 65.
                earningsData.add(new EarningModel("", null, "Gross Pay", "", "", functions.formatPhpDecimal(prObjColl.get(62).toString()), false));
                earningsData.add(new EarningModel("", null, "ATM Released", "", "", functions.formatPhpDecimal(prObjColl.get(63).toString()), false));
                earningsData.add(new EarningModel("", null, "Cash Released", "", "", functions.formatPhpDecimal(prObjColl.get(64).toString()), false));
                earningsData.add(new EarningModel("", null, "Total ATM & CASH", "", "", functions.formatPhpDecimal(prObjColl.get(65).toString()), false));
                prStatus = prObjColl.get(84).toString();

                if(!_isApproved){
                    // Unapproved rows come from the lists PayrollSummaryObjects filled. The
                    // employer share from index 67 comes first, then each contribution's name at
                    // [1] and amount at [3]. Both are marked consumed with id "0", so they cannot
                    // be removed.
                    if(prObjClass.contributionList != null){

                        deductionBreakdownData.add(new ODObject("0", "EMPLOYER SHARE", functions.formatPhpDecimal(prObjColl.get(67).toString()), "", true));
                            for(Object[] objBenefits : prObjClass.contributionList){
                                deductionBreakdownData.add(new ODObject("0", objBenefits[1].toString().toUpperCase(), functions.formatPhpDecimal(objBenefits[3].toString()), "", true));
                            }
                    }
    
                    if(prObjClass.otherDeductionList != null){
                        
                        // Other deductions carry their record id at [0], name at [1], amount at
                        // [2], balance at [3], and a consumed flag at [4], where "1" means
                        // consumed.
                        for(Object[] objDeduction : prObjClass.otherDeductionList){
                            deductionBreakdownData.add(new ODObject(objDeduction[0].toString(), objDeduction[1].toString().toUpperCase(), functions.formatPhpDecimal(objDeduction[2].toString()), functions.formatPhpDecimal(objDeduction[3].toString()), "1".equals(objDeduction[4].toString())));
                        }
                    }

                    // A spacer row and the total from index 68 end the list, both with id "0".
                    deductionBreakdownData.add(new ODObject("0", "", "", "", true));
                    deductionBreakdownData.add(new ODObject("0", "TOTAL DEDUCTION", functions.formatPhpDecimal(prObjColl.get(68).toString()), "", true));
                }else if(_isApproved){
                    PreparedStatement pst = null;
                    ResultSet rs = null;
                    Vector<String> columnNames = new Vector<String>();

                    // Approved payrolls show the stored per-deduction amounts. The aliases are
                    // upper-case labels, the same form post compares against when matching
                    // deduction rows.
                    pst = conn.prepareStatement("SELECT  ROUND(`EmpShare`,2) AS 'EMPLOYER SHARE', ROUND(`HDMF`,2) AS 'HDMF', ROUND(`PhilHealth`,2) AS 'PHILHEALTH', ROUND(`SSS`,2) AS 'SSS', ROUND(`Maxicare_value`,2) AS 'MAXICARE', ROUND(`Cashbond_value`,2) AS 'CASH BOND', ROUND(`SSSLoans_value`,2) AS 'SSS LOAN', ROUND(`SSSCalamityLoan_value`,2) AS 'SSS CALAMITY LOAN', ROUND(`HDMFLoans_value`,2) AS 'HDMF LOAN', ROUND(`Cash Loan_value`,2) AS 'CASH LOAN', ROUND(`Cash Advance_value`,2) AS 'CASH ADVANCE', ROUND(`Uniform_value`,2) AS 'UNIFORM', ROUND(`License_value`,2) AS 'LICENSE', ROUND(`Clients Charges_value`,2) AS 'CLIENTS CHARGES', ROUND(`Vest_value`,2) AS 'VEST', ROUND(`Logo_value`,2) AS 'LOGO', ROUND(`Patches_value`,2) AS 'PATCHES', ROUND(`Shirt_value`,2) AS 'SHIRT', ROUND(`Cap_value`,2) AS 'CAP', ROUND(`I.D._value`,2) AS 'I.D.', ROUND(`Meat Collection_value`,2) AS 'MEAT COLLECTION', ROUND(`Egg Collection_value`,2) AS 'EGG COLLECTION', ROUND(`St. Peter_value`,2) AS 'ST. PETER', ROUND(`Other_value`,2) AS 'OTHER', ROUND(`TotalDeductions`,2) AS 'TOTAL DEDUCTIONS' FROM `pms_db`.`payroll_tbl` WHERE `dmid`="+dmID+" AND `empid`="+empID+" AND `date`='"+dateStart+"' AND `date_end`='"+dateEnd+"' ");         
                    rs = pst.executeQuery();

                    if(rs != null){
                        ResultSetMetaData rsmd = (ResultSetMetaData) rs.getMetaData();
                        int columnCount = rsmd.getColumnCount();

                        for (int i = 1; i <= columnCount; i++) {
                            columnNames.add(rsmd.getColumnName(i));
                        }

                        if(rs.next()){
                            for (int i = 0; i < columnNames.size(); i++) {
                                String colName = columnNames.get(i);
                                String colVal = rs.getString(colName);
                                
                                if(colVal != null){
                                    // Column 24, the 25th, is TOTAL DEDUCTIONS, so a spacer row is
                                    // put before it. Null columns are skipped. Every row here has
                                    // id "0" and is marked consumed, so none offer removal.
                                    if(i == 24){
                                        deductionBreakdownData.add(new ODObject("0", "", "", "", true));
                                        deductionBreakdownData.add(new ODObject("0", colName, functions.formatPhpDecimal(colVal), "", true));
                                    }else{
                                        deductionBreakdownData.add(new ODObject("0", colName, functions.formatPhpDecimal(colVal), "", true));
                                    }
                                }
                            }
                           
                        }
                    }

                    if (pst != null) {
                        pst.close();
                    }

                    if (rs != null) {
                        rs.close();
                    }
                }

                // Everything is published on the FX thread in one step: the collection post will
                // read, both tables, the reset button state, the labels, and totalNP.
                Platform.runLater(()->{
                    PayrollSummaryController.this.prObjColl = prObjColl;
                    PayrollSummaryController.this.deductionBreakdownData = deductionBreakdownData;
                    earningsTblv.setItems(earningsData);
                    deductionTblv.setItems(deductionBreakdownData);
                    // The reset button is shown and enabled only for an unapproved payroll when
                    // rateperday is null.
                    clearLogs_btn.setVisible(!_isApproved && rateperday == null);
                    clearLogs_btn.setDisable(_isApproved || rateperday != null);
                    
                    empNameLbl.setText(prObjColl.get(7).toString());
                    dmNameLbl.setText(prObjColl.get(8).toString());
                    // Net pay from index 66 is parsed here so Load's success handler can compare
                    // it with zero when enabling the post button.
                    totalNP = Double.parseDouble(prObjColl.get(66).toString());
                    totalNetPayLbl.setText(functions.formatPhpDecimal(prObjColl.get(66).toString()));
                    prStatusLbl.setText(prStatus);
                });

                return null;
            }
        };

        return returnTask;
    }

    /**
     * One row of the deduction table. An id of "0" marks a computed row such as a contribution,
     * spacer or total. Any other id names the deduction_tbl record that the Remove control deletes
     * and that post binds before the amount. isConsumed true hides the Remove control.
     */
    public class ODObject {
        public StringProperty id;
        public StringProperty deductionType;
        public StringProperty amount;
        public StringProperty balance;
        public BooleanProperty isConsumed;
    
        /**
         * Arguments are, in order, id, deduction type, amount, balance and consumed.
         */
        public ODObject(String v1, String v2, String v3, String v4, boolean v5) {
            id = new SimpleStringProperty(v1);
            deductionType = new SimpleStringProperty(v2);
            amount = new SimpleStringProperty(v3);
            balance = new SimpleStringProperty(v4);
            isConsumed = new SimpleBooleanProperty(v5);
        }
    
        public void setID(String value) {
            id.set(value);
        }
        public String getID() {
            return id.get();
        }
    
        public void setConsumedValue(boolean value) {
            isConsumed.set(value);
        }
        public boolean getConsumedValue() {
            return isConsumed.get();
        }
    
        public void setDeductionType(String value) {
            deductionType.set(value);
        }
        public String getDeductionType() {
            return deductionType.get();
        }
    
        public void setAmount(String value) {
            amount.set(value);
        }
        public String getAmount() {
            return amount.get();
        }

        public void setBalance(String value) {
            balance.set(value);
        }
        public String getBalance() {
            return balance.get();
        }
    
    }

    /**
     * One row of the earnings table. tblCol holds the posting_tbl column that the row's checkbox
     * writes to, or null for rows that cannot be toggled. isAllowed is the checkbox state.
     */
    public class EarningModel {
        public StringProperty id;
        public StringProperty tblCol;
        public StringProperty description;
        public StringProperty days;
        public StringProperty rates;
        public StringProperty amount;
        public BooleanProperty isAllowed;
    
        /**
         * Arguments are, in order, id, tblCol, description, days, rates, amount and allowed.
         */
        public EarningModel(String v1, String v2, String v3, String v4, String v5, String v6, boolean v7) {
            id = new SimpleStringProperty(v1);
            tblCol = new SimpleStringProperty(v2);
            description = new SimpleStringProperty(v3);
            days = new SimpleStringProperty(v4);
            rates = new SimpleStringProperty(v5);
            amount = new SimpleStringProperty(v6);
            isAllowed = new SimpleBooleanProperty(v7);
        }

    
        public void setID(String value) {
            id.set(value);
        }
        public String getID() {
            return id.get();
        }

        public void setTBLCol(String value) {
            tblCol.set(value);
        }
        public String getTBLCol() {
            return tblCol.get();
        }

        public void setAllowed(boolean b) {
            isAllowed.set(b);
        }
        public boolean isAllowed() {
            return isAllowed.get();
        }
        /**
         * Found by name by the column's PropertyValueFactory and bound two-way to the row's
         * checkbox, so it must return this same property object each time.
         */
        public BooleanProperty isAllowedProperty() {
            return isAllowed;
        }

        public void setDescription(String value) {
            description.set(value);
        }
        public String getDescription() {
            return description.get();
        }
    
        public void setAmount(String value) {
            amount.set(value);
        }
        public String getAmount() {
            return amount.get();
        }

        public void setRates(String value) {
            rates.set(value);
        }
        public String getRates() {
            return rates.get();
        }

        public void setDays(String value) {
            days.set(value);
        }
        public String getDays() {
            return days.get();
        }
    
    }

}
