/*
 * Backs a two-tab employee form that shows one employee's payroll totals on tab 0 and, on tab 1,
 * manages a pool of card numbers in cards_tbl plus the card assigned to that employee in
 * employees_tbl. initialize must be called once after FXML injection: it wires every handler, then
 * starts the first load for the requested tab. Each database operation runs as a JavaFX Task on
 * its own Thread, and its success and failure handlers update the UI on the FX thread. Writes that
 * touch two tables chain the second Task from the first one's success handler. Fields such as
 * currentEmpATM, isATMActive and the totals are written by background tasks and read by later UI
 * handlers.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXSpinner;
import com.jfoenix.controls.JFXTabPane;
import com.mysql.jdbc.ResultSetMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.controlsfx.control.PopOver;

public class EmpPRSummaryController {
    
    private JFXSpinner progress_Spinner;
    private float increment;
    private float progress;
    
    @FXML
    private Label totalPayroll_lbl;
    @FXML
    private Label totalATM_lbl;
    @FXML
    private Label totalCash_lbl;
    @FXML
    private TableView<?> earnings_tbl;
    @FXML
    private TableColumn<?, ?> earningDesc_col;
    @FXML
    private TableColumn<?, ?> earningAmount_col;
    @FXML
    private TableView<?> deduction_tbl;
    @FXML
    private TableColumn<?, ?> deductionDesc_col;
    @FXML
    private TableColumn<?, ?> deductionAmount_col;
    
    /**
     * Employee whose card and payroll are shown; set once by initialize and used as the key in
     * every employee-scoped write and card lookup.
     */
    private int _empID;
    
    /**
     * Reassigned inside every task's call() from DBConnection.mysqlConnect, so it holds whichever
     * connection the most recently started task opened.
     */
    private Connection conn;
    /**
     * Payroll totals written on a background thread in load and then pushed into the labels
     * through Platform.runLater.
     */
    private   String totalPR;
    private   String totalATM;
    private   String totalCash;
    
    /**
     * Card number currently assigned to the employee, or null when none; loadEmpCard uses null to
     * disable the remove and disable buttons, and the row action refuses a new assignment while it
     * is non-null.
     */
    private String currentEmpATM;
    private String currentEmpATMStatus_remarks;
    @FXML
    private JFXSpinner wait_spinner;
    @FXML
    private Label atmCardStatus_lbl;
    @FXML
    private Label controlStatus_lbl;
    @FXML
    private JFXButton atmAction_btn;
    @FXML
    private TextField newATMNum_txtbx;
    @FXML
    private JFXSpinner wait_spinner1;
    @FXML
    private TableColumn<EmpPRSummaryController.CardsObject, String> cardNumberCol;
    @FXML
    private TableColumn<EmpPRSummaryController.CardsObject, String> cardActionCol;
    @FXML
    private TableView<EmpPRSummaryController.CardsObject> cardNumbers_tbl;
    
    @FXML
    private JFXTabPane form_tab;
    /**
     * Dirty flag set on every tab change and cleared by the tab pane's click handler, so each
     * tab's data is reloaded once per switch rather than on every click.
     */
    private boolean isTableUpdated;
    @FXML
    private Label closeATMInput_btn;


    @FXML
    private Label currentEmpATMNumber_lbl;
    @FXML
    private JFXButton removeATM_btn;
    @FXML
    private JFXButton disableATM_btn;
    /**
     * True only when atm_status is 1; decides whether the disable button asks for a reason first
     * or re-enables the card directly.
     */
    private boolean isATMActive;
    @FXML
    private JFXRadioButton filterbyViewAll_rdBtn;
    @FXML
    private ToggleGroup viewGroup;
    @FXML
    private JFXRadioButton filterbyAvailable_rdBtn;
    @FXML
    private Label totalItems_lbl;
    /**
     * Built once in initialize around the reason field and its save button; hidden after a
     * successful status write.
     */
    private PopOver reasonPopOver;
    private Button saveReason_btn;
    /**
     * Stays false until a card assignment or status write succeeds, then stays true.
     */
    private boolean _isMakeChanges;
    
    
    /**
     * Wires the card-status pop-over, the card pool table, tab reloading and the add-number flow,
     * then loads data for tabSelected, which is 0 for payroll totals or 1 for cards; any other
     * value selects a tab but loads nothing.
     */
    public void initialize(LoginManager loginmanger, int empID, int tabSelected) {
        this._empID = empID;
        
        this._isMakeChanges = false;
        // Starts true so the first click on the tab pane reloads, even though the initial load at
        // the end also runs.
        this.isTableUpdated = true;
        
        // These user data values are read back with Integer.parseInt on every reload: 0 lists all
        // cards, 1 lists only cards with no empid.
        this.filterbyViewAll_rdBtn.setUserData(0);
        this.filterbyAvailable_rdBtn.setUserData(1);
        
        Button saveBtn = new Button("SAVE");
        saveBtn.setStyle("-fx-font-size: 14; -fx-focus-color: #2e7d32");
        
        TextField reason_txtbx = new TextField();
        reason_txtbx.setPromptText("enter a reason");
        reason_txtbx.setStyle("-fx-font-size: 14; -fx-focus-color: #2e7d32");
        
        HBox tf_hbx = new HBox(5, reason_txtbx, saveBtn);
        
        Label desc_lbl = new Label("Enter a reason first before proceeding.");
        desc_lbl.setStyle("-fx-font-size: 12;");
        
        VBox reasonStatus_vbx = new VBox(tf_hbx, desc_lbl);
        reasonStatus_vbx.setSpacing(5);
        reasonStatus_vbx.setAlignment(Pos.CENTER_LEFT);
        reasonStatus_vbx.setPadding(new Insets(10));

        // Auto-hide lets a click elsewhere dismiss the reason prompt without writing anything.
        reasonPopOver = new PopOver(reasonStatus_vbx);
        reasonPopOver.setTitle("Filter");
        reasonPopOver.setAnimated(false);
        reasonPopOver.setDetachable(false);
        reasonPopOver.setAutoHide(true);
        reasonPopOver.setArrowLocation(PopOver.ArrowLocation.RIGHT_CENTER);

        // Disabling an active card needs a reason collected through the pop-over; re-enabling an
        // inactive one writes straight away with a null reason.
        disableATM_btn.setOnAction((e) -> {
            if(isATMActive){
            reasonPopOver.show(disableATM_btn);
            }else{
                setCardStatusToEmp(false, null);
            }
        });
        
        // Caps the reason at 255 characters before it is written to both remarks columns.
        functions.addTextLimiter(reason_txtbx, 255);

        // Emptiness is tested on the trimmed text, so a whitespace-only reason is rejected, but an
        // accepted reason is saved untrimmed.
        saveBtn.setOnAction((e) -> {
            if(reason_txtbx.getText().trim().isEmpty()){
                functions.userControlStatus(controlStatus_lbl, "Please enter a reason.", "info", 10);
            }else if(!reason_txtbx.getText().trim().isEmpty()){
                setCardStatusToEmp(true, reason_txtbx.getText());
            }
        });
        
        // Unassigns the employee's current card; this button is disabled by loadEmpCard while
        // currentEmpATM is null.
        removeATM_btn.setOnMouseReleased((e) -> {
            setupCardToEmp(false, currentEmpATM);
        });
        
        // Both filter buttons reload the card pool (id 0) using the user data of whichever toggle
        // is now selected.
        filterbyViewAll_rdBtn.setOnAction((e) -> {
        loadList(0, Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
        });
        
        filterbyAvailable_rdBtn.setOnAction((e) -> {
        loadList(0, Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
        });
        
        // Binds the cell to the row's own property, so a later set on that CardsObject shows up in
        // the table.
        cardNumberCol.setCellValueFactory(param -> param.getValue().number);
        
        // Builds the action cell: rows for unassigned cards get "set current" and "remove"
        // buttons, while assigned rows get an empty label.
        Callback<TableColumn<CardsObject, String>, TableCell<CardsObject, String>> cellfactory
                = (TableColumn<CardsObject, String> param) -> {
                    final TableCell<CardsObject, String> cell = new TableCell<CardsObject, String>() {
                        final Label removeBtn = new Label();
                        final Label setCurrentBtn = new Label();
                        final Label nullBtn = new Label();
                        
                        final HBox hbox = new HBox(setCurrentBtn,removeBtn);
                        
                        @Override
                        public void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            
                            if (empty) {
                                setGraphic(null);
                                setText(null);
                            } else {

                                // The row object is fetched by index from the table's items to
                                // reach its id, empid and card number.
                                CardsObject obl = getTableView().getItems().get(getIndex());

                                // card not assigned to any employee
                                if (obl.getEmpID() == null) {

                                    // Handlers are reattached on every updateItem because cells
                                    // are reused across rows, and each lambda must capture the row
                                    // shown now.
                                    setCurrentBtn.setOnMouseReleased((e) -> {
                                        // An employee holds at most one card here, so assignment
                                        // is refused while one is already recorded.
                                        if (currentEmpATM != null) {
                                            functions.userControlStatus(controlStatus_lbl, "Employee already have Account number.", "error", 10);
                                        } else {
                                            setupCardToEmp(true, obl.getCardNumber());
                                        }
                                    });

                                    removeBtn.setOnMouseReleased((e) -> {
                                        // Deletes by id and is reachable only for unassigned
                                        // cards; on success the pool reloads with the current
                                        // filter.
                                        Task<Void> removeTask = executeUpdate("DELETE FROM cards_tbl WHERE `id`=?", obl.getID());
                                        removeTask.setOnSucceeded((t) -> {
                                            loadList(0, Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
                                            
                                        });
                                        removeTask.setOnFailed((t) -> {
                                            functions.userControlStatus(controlStatus_lbl, functions.getBugReportMessage(removeTask.getException()), "error", 10);
                                        });
                                        new Thread(removeTask).start();
                                    });

                                    HBox.setMargin(setCurrentBtn, new Insets(0, 10, 0, 0));

                                    functions.setupButtonRow(setCurrentBtn, "Set as Current Account Number", "credit-card-check.png");
                                    functions.setupButtonRow(removeBtn, "Remove", "credit-card-remove.png");
                                    setGraphic(hbox);

                                } else if (obl.getEmpID() != null) {
                                    // Setting an empty label replaces any buttons left from a
                                    // previous row when the cell is reused for an assigned card.
                                    setGraphic(nullBtn);
                                }

                                
                                // The cell shows only its graphic and never text.
                                setText(null);
                                
                            }

                        }
                    };
                    
                    return cell;
                };
        
        cardActionCol.setCellFactory(cellfactory);
        
        // Switching tabs only marks the data dirty; the reload runs in the click handler below.
        // For example, going from tab 0 to tab 1 sets the flag, the next click loads the card pool
        // and the employee's card, then clears the flag so later clicks do nothing until the next
        // switch.
        form_tab.getSelectionModel().selectedIndexProperty().addListener((obs, oldTab, newTab) -> isTableUpdated = true);
        form_tab.setOnMouseClicked((e)->{
            if(isTableUpdated){
                if(form_tab.getSelectionModel().getSelectedIndex()==0)
                {
                    // Tab 0 passes the employee id, which makes load run its payroll totals
                    // branch.
                    loadList(empID,Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
                }else if(form_tab.getSelectionModel().getSelectedIndex()==1)
                {
                    loadList(0,Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
                    loadEmpCard();
                }
                isTableUpdated=false;
            }
        });
        
        // Disabled while the field is visible and either empty after trimming or shorter than 2
        // characters. For example, "7" disables and "72" enables, and a hidden field leaves the
        // button enabled as "ADD NEW". Only textProperty is observed, so revealing an empty field
        // does not re-evaluate this, which is why the action handler checks for empty text itself.
        atmAction_btn.disableProperty().bind(Bindings.createBooleanBinding(
                () -> ((newATMNum_txtbx)
                        .getText().trim().isEmpty() && newATMNum_txtbx.isVisible() || (newATMNum_txtbx.isVisible() && !newATMNum_txtbx
                        .getText().trim().isEmpty() && newATMNum_txtbx.getText().length() < 2)),
                newATMNum_txtbx.textProperty()));
        
        // Allows at most 44 characters and digits only, via the shared formatter.
        functions.addTextLimiter(newATMNum_txtbx, 44);
        newATMNum_txtbx.setTextFormatter(new TextFormatter(functions.setTextFormatNumbersOnly()));
        // Returns the add flow to its first state: field hidden and cleared, button labelled "ADD
        // NEW".
        closeATMInput_btn.setOnMouseClicked((e)->{
           closeATMInput_btn.setVisible(false);
           newATMNum_txtbx.setVisible(false);
           newATMNum_txtbx.setText("");
           atmAction_btn.setText("ADD NEW");
        });
        
        // Two modes chosen by field visibility: the first press reveals the field and relabels the
        // button "SAVE", and a later press validates the text and inserts it.
        atmAction_btn.setOnAction((e) -> {
            if (!newATMNum_txtbx.isVisible()) {
                newATMNum_txtbx.setText("");
                newATMNum_txtbx.setVisible(true);
                atmAction_btn.setText("SAVE");
                closeATMInput_btn.setVisible(true);
            }else if (newATMNum_txtbx.getText().trim().isEmpty()) {
                functions.userControlStatus(controlStatus_lbl, "Please enter numbers.", "info", 10);
                newATMNum_txtbx.requestFocus();
            } else if (newATMNum_txtbx.isVisible()) {

                wait_spinner1.setVisible(true);
                // The close control is disabled while the insert runs, so the field cannot be
                // hidden mid-save.
                closeATMInput_btn.setDisable(wait_spinner1.isVisible());

                // addNumber throws when the number already exists, and that message reaches the
                // status label through the failure handler.
                Task<Void> addTask = addNumber(newATMNum_txtbx.getText());
                addTask.setOnSucceeded((t) -> {
                    wait_spinner1.setVisible(false);
                    newATMNum_txtbx.setText("");

                    closeATMInput_btn.setDisable(wait_spinner1.isVisible());
                    // The field stays visible and cleared after success so another number can be
                    // typed, and the pool reloads to show the new row.
                    loadList(0,Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));

                });

                addTask.setOnFailed((t) -> {
                    wait_spinner1.setVisible(false);
                    closeATMInput_btn.setDisable(wait_spinner1.isVisible());

                    functions.userControlStatus(controlStatus_lbl, functions.getBugReportMessage(addTask.getException()), "error", 10);
                });
                new Thread(addTask).start();
            }
            // Runs on every branch, so focus always returns to the number field.
            newATMNum_txtbx.requestFocus();
        });
        
        // Selecting the tab here can fire the selection listener, but isTableUpdated is already
        // true, so the first click after opening still reloads.
        this.form_tab.getSelectionModel().select(tabSelected);
        
        if(tabSelected==0){
            loadList(empID,Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
        }else if(tabSelected==1)
        {
            loadList(0,Integer.parseInt(viewGroup.getSelectedToggle().getUserData().toString()));
            loadEmpCard();
        }
        
    }
    
    // escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Returns an unstarted Task that opens a connection with mysqlConnect(true), binds params in
     * order to the ? placeholders with setObject, and runs one update; callers attach their
     * handlers and then start it on a new Thread.
     */
    private Task<Void> executeUpdate(String sql, Object... params)
    {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                conn = DBConnection.mysqlConnect(true);
                try (PreparedStatement pst = conn.prepareStatement(sql)) {
                    for (int i = 0; i < params.length; i++) {
                        pst.setObject(i + 1, params[i]);
                    }
                    pst.executeUpdate();
                }
                return null;
            }
        };
    }
    
    /**
     * Sets the card status in two steps, posting_tbl first and then employees_tbl. With
     * setATMDisable true it writes empstatus 6 and atm_status 0; with false it writes empstatus 1
     * and atm_status 1. In both cases it clears empstatus_until and stores reason (null on
     * re-enable) as both remarks.
     */
    private void setCardStatusToEmp(boolean setATMDisable, String reason)
    {
        this.wait_spinner.setVisible(true);
        
       // The status literal is picked from two fixed strings; only the reason and the employee id
       // are bound as parameters.
       Task<Void> updateTask2 = executeUpdate("UPDATE employees_tbl SET "+(setATMDisable?"`atm_status`=0, ":"`atm_status`=1, ")+ "`atm_remarks`=? WHERE `id`=?", reason, this._empID);
       
       updateTask2.setOnSucceeded((t) -> {   
          // Reloading the employee's card refreshes the status label and flips the button between
          // DISABLE and ENABLE.
          loadEmpCard();     
          this.wait_spinner.setVisible(false);
          this.reasonPopOver.hide();   
          this._isMakeChanges =true;
       });

       updateTask2.setOnFailed((t) -> {
       this.wait_spinner.setVisible(false);
       functions.userControlStatus(this.controlStatus_lbl, functions.getBugReportMessage(updateTask2.getException()), "error", 10);
       });

       Task<Void> updateTask1 = executeUpdate("UPDATE posting_tbl SET "+(setATMDisable?"`empstatus`=6, ":"`empstatus`=1, ")+ " `empstatus_until`=NULL, `empstatus_remarks`=? WHERE `empid`=?", reason, this._empID);

       // The employees_tbl write starts only after the posting_tbl write succeeds, so a failure in
       // the first leaves the second table untouched.
       updateTask1.setOnSucceeded((t) -> {                   
           new Thread(updateTask2).start();
       });

        updateTask1.setOnFailed((t) -> {
        this.wait_spinner.setVisible(false);
        functions.userControlStatus(this.controlStatus_lbl, functions.getBugReportMessage(updateTask1.getException()), "error", 10);
        });
        
        new Thread(updateTask1).start();
    
    }
    
    /**
     * Reports whether any card assignment or status write has succeeded since initialize.
     */
    public boolean isMakeChanges()
    {
        return _isMakeChanges;
    }
    
    /**
     * With isTranferToEmp true, links cardNum to the employee in cards_tbl, then sets atm_num,
     * atm_status 1 and remarks 'IN USE'. With false, clears empid for cardNum, then sets atm_num
     * NULL, atm_status 0 and remarks 'CASH BASIS'. The second write starts only after the first
     * succeeds.
     */
    private void setupCardToEmp(boolean isTranferToEmp, String cardNum)
    {
        this.wait_spinner.setVisible(true);
      
        Task<Void> updateTask2 = isTranferToEmp
                ? executeUpdate("UPDATE employees_tbl SET  `atm_num`=?, `atm_status`=1, `atm_remarks`='IN USE' WHERE `id`=?", cardNum, this._empID)
                : executeUpdate("UPDATE employees_tbl SET  `atm_num`=NULL, `atm_status`=0, `atm_remarks`='CASH BASIS' WHERE `id`=?", this._empID);
       
       updateTask2.setOnSucceeded((t) -> {    
          // Both the card pool and the employee's card change, so both are reloaded.
          loadList(0, Integer.parseInt(this.viewGroup.getSelectedToggle().getUserData().toString()));  
          loadEmpCard();     
          this.wait_spinner.setVisible(false);
          
          this._isMakeChanges =true;
       });

       updateTask2.setOnFailed((t) -> {
       this.wait_spinner.setVisible(false);
       functions.userControlStatus(this.controlStatus_lbl, functions.getBugReportMessage(updateTask2.getException()), "error", 10);
       });

       Task<Void> updateTask1 = isTranferToEmp
               ? executeUpdate("UPDATE cards_tbl SET `empid`=? WHERE `number`=?", this._empID, cardNum)
               : executeUpdate("UPDATE cards_tbl SET  `empid`=NULL WHERE `number`=?", cardNum);

       updateTask1.setOnSucceeded((t) -> {                   
           new Thread(updateTask2).start();
       });

        updateTask1.setOnFailed((t) -> {
        this.wait_spinner.setVisible(false);
        functions.userControlStatus(this.controlStatus_lbl, functions.getBugReportMessage(updateTask1.getException()), "error", 10);
        });
        
        new Thread(updateTask1).start();
    
    }
    
    /**
     * An active card shows the "DISABLE" action and an inactive one shows "ENABLE", each with its
     * own icon from the resources folder.
     */
    private void setATMDisable(JFXButton btn, boolean isATMActive)
    {
        if(isATMActive)
        {
            btn.setGraphic(new ImageView("/com/lansarix/resources/credit-card-off-outline.png"));
            btn.setText("DISABLE");
        }else{
            btn.setGraphic(new ImageView("/com/lansarix/resources/credit-card-outline.png"));
            btn.setText("ENABLE");
        }
    }
    
    /**
     * Runs auditUpdate in the background, showing the wait spinner until it finishes and reporting
     * a failure in the status label.
     */
    private void auditControls(String desription) {
        
        this.wait_spinner.setVisible(true);

        Task<Void> task = auditUpdate(desription);
        
        task.setOnSucceeded((t) -> {
            this.wait_spinner.setVisible(false);
        });
        task.setOnFailed((t) -> {
            this.wait_spinner.setVisible(false);
            functions.userControlStatus(this.controlStatus_lbl , functions.getBugReportMessage(task.getException()) , "error",10);
        });

        new Thread(task).start();

    }
    
    /**
     * Inserts one audit_tbl row of type 'cardnum_log' with the employee id, the given description
     * and the server time from NOW().
     */
    private Task<Void> auditUpdate(String description) {
        return new Task<Void>() {

            @Override
            protected Void call() throws InterruptedException, SQLException, Exception {
                
                PreparedStatement pst = null;
                conn = DBConnection.mysqlConnect(true);
                
                pst = conn.prepareStatement("INSERT INTO audit_tbl (`empid`,`type`, `description`, `created_at`) VALUES (?,'cardnum_log', ?, NOW())");
                pst.setInt(1, _empID);
                pst.setString(2, description);
                pst.executeUpdate();
                
                if (pst != null) {
                    pst.close();
                }

                return null;
            }
        };
    }
    
    /**
     * An id of 0 loads the card pool and an id above 0 loads that employee's payroll totals; a
     * filter of 0 means view all cards.
     */
    private void loadList(int id,int filter) {
        
        this.wait_spinner.setVisible(true);

        Task<Void> task = load(id, filter==0);
 
        task.setOnSucceeded((t) -> { 
            this.wait_spinner.setVisible(false);
            
        });
        task.setOnFailed((t) -> {
            this.wait_spinner.setVisible(false);
            functions.userControlStatus(this.controlStatus_lbl , functions.getBugReportMessage(task.getException()) , "error",10);
        });

        new Thread(task).start();

    }
    
    /**
     * Fetches the employee's card in the background, then on the FX thread fills the labels from
     * the fields that fetch set. For example, a null atm_num shows the dashed placeholder and
     * disables both card buttons, while an inactive card with remarks "CASH BASIS" shows "DISABLED
     * - CASH BASIS".
     */
    private void loadEmpCard()
    {
        Task<Void> task = loadEmpCardNum();
        
        task.setOnSucceeded((t) -> { 
            this.currentEmpATMNumber_lbl.setText(this.currentEmpATM != null? this.currentEmpATM :"- - - - - - - - - -");
            this.atmCardStatus_lbl.setText((this.isATMActive? "IN USE" : "DISABLED - "+currentEmpATMStatus_remarks));
            this.disableATM_btn.setDisable(currentEmpATM==null);
            this.removeATM_btn.setDisable(currentEmpATM==null);   
            setATMDisable(this.disableATM_btn, isATMActive);             
        });
        task.setOnFailed((t) -> {
            functions.userControlStatus(this.controlStatus_lbl , functions.getBugReportMessage(task.getException()) , "error",10);
        });

        new Thread(task).start();
    }
    
    /**
     * Reads atm_num, atm_status and remarks, with null remarks turned into an empty string.
     * atm_status 1 means active and any other value means inactive. If no row matches, the fields
     * keep their previous values.
     */
    private Task<Void> loadEmpCardNum() {
         return new Task<Void>()
        {
            @Override
            protected Void call() throws InterruptedException, SQLException,Exception {
 
                PreparedStatement pst = null;
                ResultSet rs = null;

                conn = DBConnection.mysqlConnect(false);

                 pst = conn.prepareStatement("SELECT `atm_num`,`atm_status`, IFNULL(atm_remarks,'') AS atm_remarks  FROM employees_tbl WHERE `id`=" + _empID);
             
                rs = pst.executeQuery();
                
                if (rs != null) {

                            if(rs.next()) {
                                currentEmpATM = rs.getString("atm_num");
                                currentEmpATMStatus_remarks = rs.getString("atm_remarks");
                                isATMActive = rs.getInt("atm_status") == 1? true:false;
                            }                            
                    
                        if (pst != null) {
                            pst.close();
                        }
                     rs.close();
                }           
                return null;
            }
        };
    }
    
    /**
     * Looks the number up in cards_tbl first and throws when it exists, with a message that says
     * whether it is already assigned; otherwise it inserts the number with NOW() as created_at.
     */
    private Task<Void> addNumber(String num) {
        return new Task<Void>()
        {
            @Override
            protected Void call() throws InterruptedException, SQLException,Exception {
 
                PreparedStatement pst = null;
                PreparedStatement pstInsert = null;
                ResultSet rs = null;

                conn = DBConnection.mysqlConnect(false);

                try {
                pst = conn.prepareStatement("SELECT `id`, `empid` FROM cards_tbl WHERE `number`=?");
                pst.setString(1, num);
             
                rs = pst.executeQuery();
                
                if (rs != null) {

                    if(rs.next()) {
                       if(rs.getString("empid")==null){
                        throw new Exception("This " + num+ " is already exists.");
                       }else if(rs.getString("empid")!=null){
                        throw new Exception("This " + num+ " is already exists and in use.");
                       }
                    }else{
                    
                    pstInsert = conn.prepareStatement("INSERT INTO cards_tbl (`number`, `created_at`) VALUES(?, NOW())");
                    pstInsert.setString(1, num);
                    pstInsert.executeUpdate();

                    if (pstInsert != null) {
                            pstInsert.close();
                    }
                }
                    
                        if (pst != null) {
                            pst.close();
                        }
                     rs.close();
                }           
                } finally {
                    // Under JDBC, closing an already-closed ResultSet or Statement has no effect,
                    // so these closes may repeat the ones above.
                    if (rs != null) rs.close();
                    if (pst != null) pst.close();
                }
                return null;
            }
        };
    }
    
    /**
     * Returns an unstarted Task with two branches: id 0 fills the card table, and an id above 0
     * fills the three payroll total labels.
     */
    private Task<Void> load(int id,boolean isViewAll) {

        return new Task<Void>()
        {
            @Override
            protected Void call() throws InterruptedException, SQLException,Exception {
 
                PreparedStatement pst = null;
                ResultSet rs = null;
                
                conn = DBConnection.mysqlConnect(false);
                
                if(id==0){
                ObservableList<CardsObject> cardsOBL = FXCollections.observableArrayList();

                // When isViewAll is false, the WHERE clause keeps only cards with no empid, which
                // are the ones available for assignment.
                pst = conn.prepareStatement("SELECT * FROM cards_tbl "+(isViewAll? "":" WHERE ISNULL(`empid`) ")+"ORDER BY `number` ASC");
             
                rs = pst.executeQuery();
                
                if (rs != null) {

                    while (rs.next()) {
                        cardsOBL.add(new CardsObject(rs.getString("id"),rs.getString("empid"), rs.getString("number")));
                    }

                    // The list is built off the FX thread and swapped into the table in one step
                    // on it.
                    Platform.runLater(() -> {     
                        cardNumbers_tbl.setItems(cardsOBL);
                        // Gives "1 ROW" for exactly one item and the plural otherwise, for example
                        // "0 ROWS" or "12 ROWS".
                        totalItems_lbl.setText(cardNumbers_tbl.getItems().size() == 1 ? cardNumbers_tbl.getItems().size() + " ROW" : cardNumbers_tbl.getItems().size() + " ROWS");
                    });
                    
                        if (pst != null) {
                            pst.close();
                        }
                     rs.close();
                }
                
                }else if(id>0){
                    Vector<String> columnNames = new Vector<>();
                    // Each row is rounded to 2 decimals before summing, IFNULL gives 0 when the
                    // employee has no rows, and FORMAT returns a string with separators. For
                    // example, rows of 1234.567 and 10 become 1234.57 + 10 = 1244.57, shown as
                    // "1,244.57".
                    String sQ="SELECT FORMAT(IFNULL(SUM(ROUND(`ATMCash`, 2)),0),2) AS `TotalPR`,FORMAT(IFNULL(SUM(ROUND(`ATMReleased`, 2)),0),2) AS `TotalATM`,FORMAT(IFNULL(SUM(ROUND(`CashReleased`, 2)),0),2) AS `TotalCASH` FROM `payroll_tbl` WHERE `empid`="+id;
                    // Each deduction is returned as its rounded sum joined by '_' to a related id
                    // column; the contribution columns are joined to 0 instead.
                    String sQ1="SELECT  CONCAT(SUM(ROUND(`Maxicare`,2)), '_',`Maxicare_id`) AS 'Maxicare',CONCAT(SUM(ROUND(`Cashbond`,2)), '_',`Cashbond_id`)  AS 'Cashbond',CONCAT(SUM(ROUND(`SSSLoans`,2)), '_',`SSSLoans_id`)  AS 'SSS Loans',"
                            + "CONCAT(SUM(ROUND(`HDMFLoans`,2)), '_',`HDMFLoans_id`) AS 'HDMF Loans',CONCAT(SUM(ROUND(`EmpShare`,2)), '_',0) AS 'Employer Share',CONCAT(SUM(ROUND(`SSS`,2)), '_',0) AS 'SSS',CONCAT(SUM(ROUND(`PhilHealth`,2)), '_',0) AS 'PhilHealth',CONCAT(SUM(ROUND(`HDMF`,2)), '_',0) AS 'Pag-IBIG',"
                            + "CONCAT(SUM(ROUND(`Cash Loan`,2)), '_',`CashLoan_id`) AS 'Cash Loan', CONCAT(SUM(ROUND(`Cash Advance`,2)), '_',`CashAdvance_id`) AS 'Cash Advance', CONCAT(SUM(ROUND(`Uniform`,2)), '_',`Uniform_id`) AS Uniform, "
                            + "CONCAT(SUM(ROUND(`License`,2)), '_',`License_id`) AS License, CONCAT(SUM(ROUND(`Clients Charges`,2)), '_',`ClientsCharges_id`) AS 'Clients Charges', CONCAT(SUM(ROUND(`Vest`,2)), '_',`Vest_id`) AS Vest, "
                            + "CONCAT(SUM(ROUND(`Logo`,2)), '_',`Logo_id`) AS Logo, CONCAT(SUM(ROUND(`Patches`,2)), '_',`Patches_id`) AS Patches, CONCAT(SUM(ROUND(`Shirt`,2)), '_',`Shirt_id`) AS Shirt, CONCAT(SUM(ROUND(`Cap`,2)), '_',`Cap_id`) AS Cap,"
                            + " CONCAT(SUM(ROUND(`I.D.`,2)), '_',`I.D._id`) AS 'I.D', CONCAT(SUM(ROUND(`Meat Collection`,2)), '_',`MeatCollection_id`) AS 'Meat Collection', CONCAT(SUM(ROUND(`Egg Collection`,2)), '_',`EggCollection_id`) AS 'Egg Collection', CONCAT(SUM(ROUND(`St. Peter`,2)), '_',`St.Peter_id`) AS 'St. Peter',CONCAT(SUM(ROUND(`Other`,2)), '_',`Other_id`) AS 'Other'"
                            + " FROM approved_payroll_view ";
                   
                    pst = conn.prepareStatement(sQ1);
                    rs = pst.executeQuery();
                    
                    if (rs != null) {
                        // The cast relies on the result set coming from the com.mysql.jdbc
                        // driver's own metadata class.
                        ResultSetMetaData rsmd = (ResultSetMetaData) rs.getMetaData();
                        int columnCount = rsmd.getColumnCount();

                        for (int i = 1; i <= columnCount; i++) {
                            columnNames.add(rsmd.getColumnName(i));
                        }
                        
                        if (rs.next()) {
                             for (int i = 0; i < columnNames.size(); i++) {
                                 String colName = columnNames.get(i);
                                 rs.getString(colName);
                             }
                        }
                                              
                    }
                    rs.close();
                    pst.close();
                    
                    pst = conn.prepareStatement(sQ);
                    rs = pst.executeQuery();
                    
                    if (rs != null) {
                        // The totals are cleared before reading, so an empty result cannot leave a
                        // previous employee's values in the labels.
                        totalPR = null;
                        totalATM = null;
                        totalCash= null; 
                        
                        // An aggregate query without GROUP BY returns exactly one row, so this
                        // normally reads the three formatted totals.
                        if(rs.next()) {

                            totalPR = rs.getString("TotalPR");
                            totalATM = rs.getString("TotalATM");
                            totalCash= rs.getString("TotalCASH");             
                        }
                        
                        // The labels are read from the fields on the FX thread after this task has
                        // set them.
                        Platform.runLater(() -> { 
                        totalPayroll_lbl.setText(totalPR);
                        totalATM_lbl.setText(totalATM);
                        totalCash_lbl.setText(totalCash);     
                    });
                        
                        if (pst != null) {
                            pst.close();
                        }
                     rs.close();
                }
                }
                return null;
            }
        };
    }
    /**
     * Row model for the card table, holding the id, empid and number columns of cards_tbl as
     * string properties. A null empid marks a card as unassigned, which decides the buttons the
     * action column shows.
     */
    public class CardsObject {
        
        public StringProperty id;       
        public StringProperty empid;
        public StringProperty number;
     
        public CardsObject(String v1,String v2, String v3) {
            this.id = new SimpleStringProperty(v1);
            this.empid = new SimpleStringProperty(v2);
            this.number = new SimpleStringProperty(v3);
        }
        
        public void setID(String value) {
	   id.set(value);
        }
        public String getID() {
           return id.get();
        }
        public void setEmpID(String value) {
	   empid.set(value);
        }
        public String getEmpID() {
           return empid.get();
        }
        public void setCardNumber(String value) {
	   number.set(value);
        }
        public String getCardNumber() {
           return number.get();
        }
    }
    
}
