/*
 * Drives a dialog for creating or editing one employee deduction record, such as a cash advance,
 * stored in deduction_tbl. initialize receives a mode and the record's ids, wires validation and
 * button handlers, and starts background tasks. For a new entry these load detachment and employee
 * names; for an existing entry they load its row into the form. getID resolves typed or picked
 * employee and detachment names into the shared _empID and _dmID fields, which LoadCashAdvance
 * later inserts or updates. After the window closes, a caller reads isMakeChanges to learn whether
 * a save succeeded.
 */
package com.lansarix;

import com.lansarix.utils.AutoCompleteComboBoxListener;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXSpinner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;

public class AddCashAdvanceController {

    @FXML
    private TextField nameTxtbx;
    @FXML
    private TextArea tagsTxtbx;

    @FXML
    private TextField amountTxtbx;
    @FXML
    private Label formStatusLbl;
    @FXML
    private JFXSpinner statusSpinner;

    @FXML
    private JFXButton saveBtn;

    /**
     * Row id in deduction_tbl; 0 makes the save button insert a new row, while any positive value
     * makes it update that row.
     */
    private int _id;
    /**
     * Employee id written into the row; 0 means not yet resolved, so saving first looks it up from
     * the name field.
     */
    private int _empID;
    /**
     * Detachment id, set from initialize, from the detachment combo through getID, or from a
     * loaded row.
     */
    private int _dmID;
    /**
     * Mode passed to initialize: 0 opens an empty form, 1 loads an existing row, and 3 prefills
     * and locks the employee and detachment from the arguments.
     */
    private int _type;

    /**
     * Becomes true only when a save task succeeds, just before the window hides; read through
     * isMakeChanges.
     */
    private boolean _isMakeChanges;
    /**
     * True when the record's total paid is above zero; such a record gets no save-button binding
     * and, once loaded in mode 1, has most fields locked.
     */
    private boolean _isConsumed;

    private AutoCompletionBinding<String> autoCompleteSearch;
    /**
     * "Last, First" names offered by the name field's auto-completion; the HashSet drops duplicate
     * names.
     */
    private Set<String> possibleWords = new HashSet<>();

    @FXML
    private ComboBox detachmentListCmbx;
    @FXML
    private TextField installmentAmountTxtbx;
    @FXML
    private ComboBox deductionTypesCmbx;
    @FXML
    private JFXCheckBox holdChkBx;
    @FXML
    private AnchorPane anchor;

    private int count = 0;
    @FXML
    private ImageView datePeriodNodeImgv;
    @FXML
    private DatePicker dateStartPicker;
    private String _dmName;
    @FXML
    private TextField detachmentSelected_tf;

    /**
     * Values read from a loaded row on the task thread and later copied into the controls inside
     * Platform.runLater.
     */
    private String empname, tags, date, dmname, type, dateDisplay;
    private double amount, installment, status;

    /**
     * Adds one name and rebuilds the auto-completion binding over the whole set; the previous
     * binding is disposed first, so the name field keeps a single suggestion source rather than
     * one per call.
     */
    private void nameList(String newWord)
    {
        // Add all words to possible words
        possibleWords.add(newWord);
        if (autoCompleteSearch != null)
        {
            autoCompleteSearch.dispose();
        }

        autoCompleteSearch = TextFields.bindAutoCompletion(nameTxtbx, possibleWords);
    }

    /**
     * totalPaid must parse as a number: "0" leaves the record unconsumed, "150.5" marks it
     * consumed, and a null or non-numeric string makes parseDouble throw. All handlers are
     * registered before any task starts, so results that arrive later find them in place.
     */
    public void initialize(LoginManager lmngr, int type, int id, String dateStart, int empid, String empname, int dmid, String dmname, String totalPaid)
    {
        this._id = id;
        this._type = type;
        this._isConsumed = Double.parseDouble(totalPaid) > 0;
        this._empID = empid;
        this._dmID = dmid;
        if (type == 3)
        {
            // An empty or null start date leaves the picker blank, which keeps save disabled
            // through the binding below until a date is chosen.
            this.dateStartPicker.setValue("".equals(dateStart) || dateStart == null ? null : functions.stringToLocalDate(dateStart));
            this.nameTxtbx.setText(empname);
            this.nameTxtbx.setEditable(false);
            this.detachmentSelected_tf.setText(dmname);
            this.detachmentSelected_tf.setEditable(false);
            this.detachmentSelected_tf.setVisible(true);
        }
        this._isMakeChanges = false;
        this.dateStartPicker.setConverter(functions.setDatePickerProperties("MMM. dd, yyyy"));
        this.amountTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        this.installmentAmountTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));

        // Only edits made while the remarks box has focus enable saving, so text set by code, such
        // as when a row is loaded, does not count.
        tagsTxtbx.textProperty().addListener((observable, oldValue, newValue) ->
        {
            if (this.tagsTxtbx.isFocused())
            {
                this.saveBtn.setDisable(false);
            }
        });
        this.deductionTypesCmbx.getItems().addAll(functions.getDeductionsList(4));

        // For an unconsumed record the button stays disabled while any of these is missing: name,
        // amount, start date, deduction type, installment, or a detachment. A nonzero _dmID, as in
        // mode 3, satisfies the detachment requirement even with the combo empty.
        if (!this._isConsumed)
        {
            this.saveBtn.disableProperty().bind(
                    Bindings.createBooleanBinding(() -> this.nameTxtbx.getText().trim().isEmpty(), this.nameTxtbx.textProperty())
                    .or(Bindings.createBooleanBinding(() -> this.amountTxtbx.getText().trim().isEmpty(), this.amountTxtbx.textProperty()))
                    .or(Bindings.createBooleanBinding(() -> this.dateStartPicker.getValue() == null, this.dateStartPicker.valueProperty()))
                    .or(Bindings.createBooleanBinding(() -> this.detachmentListCmbx.getValue() == null && (this._dmID == 0), this.detachmentListCmbx.valueProperty()))
                    .or(Bindings.createBooleanBinding(() -> this.deductionTypesCmbx.getValue() == null, this.deductionTypesCmbx.valueProperty()))
                    .or(Bindings.createBooleanBinding(() -> this.installmentAmountTxtbx.getText().trim().isEmpty(), this.installmentAmountTxtbx.textProperty())));
        }
        
        // Save sequence: check remarks, resolve the employee id if it is still 0, then run the
        // insert or update. Success marks changes and hides the window; failure shows the error in
        // the status label.
        this.saveBtn.setOnAction(e ->
        {
            // _id picks the path inside LoadCashAdvance: _id 0 runs the duplicate check and
            // insert, while _id 5 runs the UPDATE of row 5.
            Task<Void> loadDMTask = LoadCashAdvance(this._id, (this._id > 0));
            loadDMTask.setOnSucceeded(event ->
            {
                this._isMakeChanges = true;
                this.saveBtn.getScene().getWindow().hide();
            });
            loadDMTask.setOnFailed(event ->
            {
                functions.userControlStatus(this.formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
            });
            
            // Built on every click but run only when _empID is 0; it parses the typed name and
            // sets _empID if a matching employee exists.
            Task<ObservableList<String>> getIDTask = getID(1, nameTxtbx.getText(), null);
            getIDTask.setOnSucceeded(event ->
            {

                // An _empID still at 0 here means no employee matched the typed name, so nothing
                // is saved.
                if (this._empID > 0)
                {
                    new Thread(loadDMTask).start();
                }
                else
                {
                    functions.userControlStatus(this.formStatusLbl, "Invalid Employee Name", "error", 10);
                    nameTxtbx.requestFocus();
                }
                this.statusSpinner.setVisible(false);
            });
            getIDTask.setOnFailed(event ->
            {
                this.statusSpinner.setVisible(false);
                functions.userControlStatus(this.formStatusLbl, functions.getBugReportMessage(getIDTask.getException()), "error", 10);
            });
            // the deduction type at index 19 requires remarks
            if ((this.deductionTypesCmbx.getSelectionModel().getSelectedIndex() == 19) && this.tagsTxtbx.getText().trim().isEmpty())
            {
                functions.userControlStatus(this.formStatusLbl, "Remarks is required.", "info", 5);
                tagsTxtbx.requestFocus();
            }
            else if (this._empID == 0)
            {
                new Thread(getIDTask).start();
            }
            else
                {
                    new Thread(loadDMTask).start();
                }
        });

        // A detachment chosen by the user, while the combo has focus, has its id looked up into
        // _dmID in the background; programmatic value changes, such as when a row is loaded, are
        // ignored.
        this.detachmentListCmbx.setOnAction(e ->
        {
            if (this.detachmentListCmbx.isFocused() && this.detachmentListCmbx.getValue() != null)
            {
                this.statusSpinner.setVisible(true);
                Task<ObservableList<String>> loadDMTask = getID(2, null, this.detachmentListCmbx.getValue().toString());
                loadDMTask.setOnSucceeded(event ->
                {
                    this.statusSpinner.setVisible(false);
                });
                loadDMTask.setOnFailed(event ->
                {
                    this.statusSpinner.setVisible(false);
                    functions.userControlStatus(this.formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
                });
                new Thread(loadDMTask).start();
            }
        });

        // Reads the row named by id into the form without writing, since a nonzero id with
        // isUpdate false takes the SELECT branch. It is started only in mode 1, and on success it
        // locks fields through setFieldState.
        Task<Void> loadDMTask = LoadCashAdvance(id, false);
        loadDMTask.setOnSucceeded(event ->
        {
            this.statusSpinner.setVisible(false);
            this.setFieldState(this._type, this._isConsumed);
        });
        loadDMTask.setOnFailed(event ->
        {
            this.statusSpinner.setVisible(false);
            functions.userControlStatus(this.formStatusLbl, functions.getBugReportMessage(loadDMTask.getException()), "error", 10);
        });

        // Fills the detachment combo and the name auto-completion; the combo gets its typing
        // listener only after its items are in place.
        Task<ObservableList<String>> listTask = getID(0, null, null);
        listTask.setOnSucceeded((event) ->
        {
            this.detachmentListCmbx.getItems().addAll(listTask.getValue());
            new AutoCompleteComboBoxListener<>(this.detachmentListCmbx);
            this.statusSpinner.setVisible(false);
        });
        listTask.setOnFailed((event) ->
        {
            this.statusSpinner.setVisible(false);
            functions.userControlStatus(this.formStatusLbl, functions.getBugReportMessage(listTask.getException()), "error", 10);
        });

        // Mode 0 starts with an empty form and loads the name lists, and mode 1 loads the row
        // instead; other modes, such as 3, start no task here.
        if (type == 0)
        {
            this.setFieldState(0, false);
            new Thread(listTask).start();
        }
        else if (type == 1)
        {
            new Thread(loadDMTask).start();
            // A consumed record has no binding on the save button, so toggling hold is what
            // enables it.
            if (this._isConsumed)
            {
                this.holdChkBx.setOnAction(e -> this.saveBtn.setDisable(false));
            }
        }

    }

    /**
     * Mode 1 locks date, detachment, type, amount and remarks when the record is consumed, leaving
     * installment and hold editable and focusing installment. Mode 2 clears _id so the next save
     * inserts a new row instead of updating. Any other mode just focuses the date picker.
     */
    private void setFieldState(int type, boolean isConsumed)
    {
        switch (type)
        {
            case 1:
                this.dateStartPicker.setDisable(isConsumed);
                this.detachmentListCmbx.setDisable(isConsumed);
                this.deductionTypesCmbx.setDisable(isConsumed);
                this.amountTxtbx.setEditable(!isConsumed);
                this.tagsTxtbx.setEditable(!isConsumed);
                this.installmentAmountTxtbx.requestFocus();
                break;
            case 2:
                this._id = 0;
                this.deductionTypesCmbx.setDisable(isConsumed);
                this.amountTxtbx.setEditable(true);
                this.installmentAmountTxtbx.setEditable(true);
                this.tagsTxtbx.setEditable(true);
                break;
            default:
                this.dateStartPicker.requestFocus();
                break;
        }
    }

    /**
     * Connection shared by the tasks below; each task assigns a fresh one from DBConnection before
     * running its queries.
     */
    private Connection conn;

    /**
     * Runs one lookup off the FX thread. Only type 0 returns data in its list; types 1 and 2
     * report through the _empID and _dmID fields and return an empty list.
     */
    private Task<ObservableList<String>> getID(int type, String empName, String dmName)
    {
        return new Task<ObservableList<String>>()
        {

            @Override
            protected ObservableList<String> call() throws ClassNotFoundException, SQLException, Exception
            {
                ObservableList<String> _obl = null;
                _obl = FXCollections.observableArrayList();

                conn = DBConnection.mysqlConnect(false);
                PreparedStatement pstm = null;
                ResultSet rs = null;
                try
                {
                switch (type)
                {
                    case 0:
                        // detachment list, then employee names for auto-completion
                        pstm = conn.prepareStatement("SELECT `dm_name` FROM detachments_tbl WHERE `deleted_at` IS NULL");
                        rs = pstm.executeQuery();
                        while (rs.next())
                        {
                            _obl.add(rs.getString("dm_name"));
                        }
                        // The first result set and statement are closed here because the variables
                        // are reassigned, and the finally block only sees the last pair.
                        rs.close();
                        pstm.close();
                        pstm = conn.prepareStatement("SELECT `lastname`, `firstname` FROM employees_tbl WHERE `deleted_at` IS NULL");
                        rs = pstm.executeQuery();
                        while (rs.next())
                        {
                            nameList(rs.getString("lastname") + ", " + rs.getString("firstname"));
                        }
                        break;
                    case 1:
                        // Names must be "Last, First". Splitting gives "Last" and " First", and
                        // only the first name is trimmed, so the last name must match exactly as
                        // typed; with "A, B, C" only "A" and "B" are used.
                        if (!empName.contains(","))
                        {
                            throw new Exception("Invalid Employee Name");
                        }
                        String[] arr = empName.split(",");
                        pstm = conn.prepareStatement("SELECT `id` FROM employees_tbl WHERE `lastname`=? AND `firstname`=? LIMIT 1");
                        pstm.setString(1, arr[0]);
                        pstm.setString(2, arr[1].trim());
                        rs = pstm.executeQuery();
                        // With no matching row, _empID keeps its previous value.
                        if (rs.next())
                        {
                            _empID = rs.getInt("id");
                        }
                        break;
                    case 2:
                        pstm = conn.prepareStatement("SELECT `id` FROM detachments_tbl WHERE `dm_name`=? LIMIT 1");
                        pstm.setString(1, dmName);
                        rs = pstm.executeQuery();
                        if (rs.next())
                        {
                            // With no matching row, _dmID keeps its previous value.
                            _dmID = rs.getInt("id");
                        }
                        break;
                }
                }
                finally
                {
                if (rs != null)
                {
                    rs.close();
                }
                if (pstm != null)
                {
                    pstm.close();
                }
                }
                return _obl;
            }
        };
    }

    /**
     * True only after a save has completed.
     */
    public boolean isMakeChanges()
    {
        return this._isMakeChanges;
    }

    /**
     * Both texts must parse as numbers, and installment may equal the amount but not exceed it:
     * amount 5000 with installment 6000 throws, while 5000 with 5000 passes.
     */
    private void InsertDeduction(Connection conn) throws SQLException, Exception
    {
        if (this.dateStartPicker.getValue() == null)
        {
            throw new Exception("Date is required.");
        }
        else
        {
            if (Double.parseDouble(this.installmentAmountTxtbx.getText()) > Double.parseDouble(this.amountTxtbx.getText()))
            {
                throw new Exception("Installment should not be greater than principal amount.");
            }
        }
        PreparedStatement pstm = null;
        pstm = conn.prepareStatement("INSERT INTO deduction_tbl ("
                + "  `empid`,"
                + "  `dmid`,"
                + "  `date`,"
                + "  `status`,"
                + "  `description`,"
                + "  `category`,"
                + "  `amount`,"
                + "  `installment`,"
                + "  `tags`,"
                + "  `created_at`) "
                + "  VALUES(?,?,?,?,?,?,?,?,?,NOW())"
        );
        pstm.setInt(1, this._empID);
        pstm.setInt(2, this._dmID);
        // The date is stored as "yyyy-MM-dd", and status is 1 when hold is checked and 0
        // otherwise, the same code the loader turns back into the checkbox state.
        pstm.setString(3, this.dateStartPicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        pstm.setInt(4, this.holdChkBx.isSelected() ? 1 : 0);
        pstm.setString(5, this.deductionTypesCmbx.getValue().toString());
        // The category comes from the position of the choice in the deduction list, not from its
        // text.
        pstm.setString(6, functions.getSelectedDeductionCategory(this.deductionTypesCmbx.getSelectionModel().getSelectedIndex()));
        pstm.setString(7, this.amountTxtbx.getText());
        pstm.setString(8, this.installmentAmountTxtbx.getText());
        pstm.setString(9, this.tagsTxtbx.getText());

        pstm.executeUpdate();

        if (pstm != null)
        {
            pstm.close();
        }
    }

    /**
     * id and isUpdate choose one of three paths. id 0 checks for an open deduction of the same
     * type, then inserts. A nonzero id with isUpdate true rewrites that row. A nonzero id with
     * isUpdate false reads the row and copies it into the controls.
     */
    private Task<Void> LoadCashAdvance(int id, boolean isUpdate)
    {
        return new Task<Void>()
        {
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception
            {
                PreparedStatement pstm = null;
                ResultSet rs = null;
                switch (id)
                {
                    case 0:
                        conn = DBConnection.mysqlConnect(true);
                        // Shows "Checking..." on the FX thread and waits one second before running
                        // the query.
                        Platform.runLater(() ->
                        {
                            functions.userControlStatus(formStatusLbl, "Checking...", "info", 5);
                        });
                        Thread.sleep(1000);
                        // Looks for a row with the same detachment, employee and deduction type
                        // whose balance is above zero.
                        pstm = conn.prepareStatement("SELECT * FROM deductions_balance_view WHERE `dmid`=? AND `empid`=? AND `type`=? AND `balance`>0");
                        pstm.setInt(1, _dmID);
                        pstm.setInt(2, _empID);
                        pstm.setString(3, deductionTypesCmbx.getValue().toString());
                        rs = pstm.executeQuery();
                        if (rs.next())
                        {
                            // Because the query already requires balance above zero, a found row
                            // with a positive installment blocks the insert as an unpaid balance.
                            // A zero installment blocks it and reports the row's status. Only a
                            // negative installment lets the insert go ahead.
                            if (rs.getInt("installment") > 0 && rs.getInt("balance") > 0)
                            {
                                throw new Exception(nameTxtbx.getText() + " has remaining balance.");
                            }
                            else if (rs.getInt("installment") == 0)
                            {
                                throw new Exception(nameTxtbx.getText() + " already has " + (deductionTypesCmbx.getValue()) + " and its status is " + rs.getString("status") + ".");
                            }
                            else
                            {
                                InsertDeduction(conn);
                            }

                        }
                        else
                        {
                            InsertDeduction(conn);
                        }

                        break;
                    default:
                        conn = DBConnection.mysqlConnect(isUpdate);
                        if (isUpdate)
                        {
                            // The row id is appended as an int literal while the nine other values
                            // are bound; all nine columns are rewritten from the current form, and
                            // created_at is left unchanged.
                            pstm = conn.prepareStatement("UPDATE deduction_tbl SET "
                                    + "  `empid`=?,"
                                    + "  `dmid`=?,"
                                    + "  `date`=?,"
                                    + "  `status`=?,"
                                    + "  `description`=?,"
                                    + "  `category`=?,"
                                    + "  `amount`=?,"
                                    + "  `installment`=?,"
                                    + "  `tags`=? "
                                    + "  WHERE `id`=" + id);
                            pstm.setInt(1, _empID);
                            pstm.setInt(2, _dmID);
                            pstm.setString(3, dateStartPicker.getValue().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                            pstm.setInt(4, holdChkBx.isSelected() ? 1 : 0);
                            pstm.setString(5, deductionTypesCmbx.getValue().toString());
                            pstm.setString(6, functions.getSelectedDeductionCategory(deductionTypesCmbx.getSelectionModel().getSelectedIndex()));
                            pstm.setString(7, amountTxtbx.getText());
                            pstm.setString(8, installmentAmountTxtbx.getText());
                            pstm.setString(9, tagsTxtbx.getText());

                            pstm.executeUpdate();
                        }
                        else
                        {
                            // Only date, tags, dateDisplay and amount are cleared before reading;
                            // the other row fields keep their previous values if no row matches.
                            date = null;
                            tags = null;
                            dateDisplay = null;
                            amount = 0;
                            pstm = conn.prepareStatement("SELECT `d`.`id`, `d`.`date`, `d`.`empid`,`d`.`dmid`, CONCAT(`emp`.`lastname`, ', ' , `emp`.`firstname`) AS empname, `d`.`amount`,`d`.`description`,`d`.`installment`,`d`.`status`,`dm`.`dm_name`, `d`.`tags` FROM deduction_tbl d "
                                    + "LEFT JOIN employees_tbl emp ON `d`.`empid`=`emp`.`id` "
                                    + "LEFT JOIN detachments_tbl dm ON `d`.`dmid`=`dm`.`id` "
                                    + "WHERE `d`.`id`=" + id);
                            rs = pstm.executeQuery();
                            if (rs.next())
                            {
                                // _empID is not read from the row; it keeps the value given to
                                // initialize, so a later save with _empID 0 resolves the employee
                                // from the name shown.
                                _dmID = rs.getInt("dmid");
                                empname = rs.getString("empname");
                                dmname = rs.getString("dm_name");
                                date = rs.getString("date");
                                tags = rs.getString("tags");
                                type = rs.getString("description");
                                amount = functions.getStringToDouble(rs.getString("amount"));
                                installment = functions.getStringToDouble(rs.getString("installment"));
                                status = rs.getInt("status");

                            }

                            // Controls are touched only on the FX thread. Amounts come back as
                            // doubles, so 5000 appears as "5000.0", and a status of 1 ticks hold.
                            Platform.runLater(() ->
                            {

                                dateStartPicker.setValue("".equals(date) || date == null ? null : functions.stringToLocalDate(date));
                                nameTxtbx.setText(empname);
                                nameTxtbx.setEditable(false);
                                tagsTxtbx.setText(tags);
                                amountTxtbx.setText(String.valueOf(amount));
                                detachmentListCmbx.setValue(dmname);
                                deductionTypesCmbx.setValue(type);
                                holdChkBx.setSelected(status == 1);
                                installmentAmountTxtbx.setText(String.valueOf(installment));
                            });

                        }
                        break;
                }
                if (rs != null)
                {
                    rs.close();
                }
                if (pstm != null)
                {
                    pstm.close();
                }
                return null;
            }
        };
    }

}
