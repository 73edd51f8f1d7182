/*
 * Edits the government contribution brackets kept in gov_contribution_tbl for a chosen agency
 * category and benefits group. initialize fills the two combo boxes and wires the table columns,
 * the remove label on each row and the save button, then loads the first category for the given
 * group. Every database call runs in a Task on a new Thread. LoadGovTable shows the spinner while
 * LoadTable queries, and inserts and deletes both reload the table on success and set
 * _isMakeChanges. Selections are read fresh at each event: getSelectedCategory turns the category
 * index into a type code, and the group index is stored one higher.
 */
package com.lansarix;

import com.lansarix.model.GovContriObject;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXSpinner;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

public class GovContributionTableController
{
    
    /**
     * The rows shown here are replaced as a whole list by each LoadTable run and are never edited
     * in place.
     */
    @FXML private TableView<GovContriObject> tableview;
    private ObservableList<GovContriObject> _obl;
    @FXML private TableColumn<GovContriObject, String> hpCategoryCol1;
    @FXML private TableColumn<GovContriObject, String> contributionFromCol;
    @FXML private TableColumn<GovContriObject, String> contributionToCol;
    @FXML private TableColumn<GovContriObject, String> contributionERCol;
    @FXML private TableColumn<GovContriObject, String> contributionEECol;
    @FXML private TableColumn<GovContriObject, String> contributionTotalCol;
    @FXML private TableColumn<GovContriObject, String> actionCol;
    @FXML private TextField salaryFromTxtbx;
    @FXML private TextField salaryToTxtbx;
    @FXML private TextField erTxtbx;
    @FXML private TextField eeTxtbx;
    @FXML
    private JFXButton saveBtn;
    private int selectedID;
    @FXML
    private ComboBox setGroupCmbx;
    @FXML
    private ComboBox categoryListCmbx;

    @FXML
    private ImageView selectedCategoryImgv;
    @FXML
    private JFXSpinner statusSpinner;
    /**
     * Starts false and is reset by initialize; only a successful insert or delete sets it to true,
     * and isMakeChanges reports it.
     */
    private boolean _isMakeChanges=false;
    //<editor-fold defaultstate="collapsed" desc="Initialize">
    public void initialize(LoginManager lmngr, int selectedGroup)
    {
        _isMakeChanges=false;
        // The order of these entries matters: getSelectedCategory maps indices 0, 1 and 2 to sss,
        // philhealth and hdmf, so adding or reordering entries needs a matching case there.
        categoryListCmbx.getItems().addAll(Arrays.asList("Social Security System","Phil-Health","Pag-IBIG"));
        categoryListCmbx.getSelectionModel().selectFirst();
        setGroupCmbx.getItems().addAll(functions.getBenefitsGroups());
        // selectedGroup is a zero-based index into the groups list, the same form LoadGovTable
        // expects.
        setGroupCmbx.getSelectionModel().select(selectedGroup);
        // Changing the group reloads the table for the current category and the newly chosen group
        // index.
        setGroupCmbx.setOnAction((e)->{
            LoadGovTable(getSelectedCategory(categoryListCmbx.getSelectionModel().getSelectedIndex()), setGroupCmbx.getSelectionModel().getSelectedIndex());
        });
        categoryListCmbx.setOnAction((e)->{
            String selectedCategory=getSelectedCategory(categoryListCmbx.getSelectionModel().getSelectedIndex());
            // The picture file is named after the type code, so the first entry loads
            // /com/lansarix/resources/sss.png before the table reloads.
            selectedCategoryImgv.setImage(new Image("/com/lansarix/resources/"+selectedCategory+".png"));
            LoadGovTable(selectedCategory, setGroupCmbx.getSelectionModel().getSelectedIndex());
        });
        
        // Each numeric field gets its own TextFormatter, because a TextFormatter can be attached
        // to only one text control.
        salaryFromTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        salaryToTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        erTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        eeTxtbx.setTextFormatter(new TextFormatter(functions.setTextFormat()));
        // The columns read GovContriObject's observable properties directly, so cells follow later
        // changes to those properties.
        contributionFromCol.setCellValueFactory(cellData->cellData.getValue().rangeFrom);
        contributionToCol.setCellValueFactory(cellData->cellData.getValue().rangeTo);
        contributionERCol.setCellValueFactory(cellData->cellData.getValue().er);
        contributionEECol.setCellValueFactory(cellData->cellData.getValue().ee);
        contributionTotalCol.setCellValueFactory(cellData->cellData.getValue().total);
        
        // Save stays disabled while any of the four fields is empty or only whitespace; each
        // binding listens to its own text property, so the state updates as the user types.
        saveBtn.disableProperty().bind(Bindings.createBooleanBinding(()->salaryFromTxtbx.getText().trim().isEmpty(), salaryFromTxtbx.textProperty())
                    .or(Bindings.createBooleanBinding(()->salaryToTxtbx.getText().trim().isEmpty(), salaryToTxtbx.textProperty()))
                    .or(Bindings.createBooleanBinding(()->erTxtbx.getText().trim().isEmpty(), erTxtbx.textProperty()))
                    .or(Bindings.createBooleanBinding(()->eeTxtbx.getText().trim().isEmpty(), eeTxtbx.textProperty()))
                    );
        
        //ACTION BUTTONS
        actionCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        
        // The cells ignore their value and draw a remove label for every row that exists; empty
        // rows show nothing.
        Callback<TableColumn<GovContriObject, String>, TableCell<GovContriObject, String>> actionCellFactory = (final TableColumn<GovContriObject, String> param) -> {
            final TableCell<GovContriObject, String> cell = new TableCell<GovContriObject, String>() {
                final Label deleteBtn = new Label();
                
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    
                    if (empty) {
                        setGraphic(null);
                        setText(null);
                    } else {
                        
                        // Cells are reused while scrolling, so the row object is looked up again
                        // from getIndex on each update and the click handler is replaced, making a
                        // click delete the row the cell now shows.
                        GovContriObject gov = getTableView().getItems().get(getIndex());
                        
                        deleteBtn.setOnMouseReleased((e)->{
                            statusSpinner.setVisible(true);
                            // Deletes by the row's id. On success the table is reloaded for the
                            // current category and group and the change flag is set; on failure
                            // the spinner is hidden and the task's exception message is shown.
                            Task<Void> removeTask= functions.ExecuteUpdate("DELETE FROM gov_contribution_tbl WHERE `id`="+gov.getID());
                            removeTask.setOnSucceeded((WorkerStateEvent evt) -> {
                                statusSpinner.setVisible(false);
                                LoadGovTable(getSelectedCategory(categoryListCmbx.getSelectionModel().getSelectedIndex()), setGroupCmbx.getSelectionModel().getSelectedIndex());
                                _isMakeChanges=true;
                            });
                            removeTask.setOnFailed((WorkerStateEvent evt) -> {
                                statusSpinner.setVisible(false);
                                new Alert(Alert.AlertType.ERROR, removeTask.getException().getMessage(), ButtonType.OK).show();
                            });
                            new Thread(removeTask).start();
                        });
                        
                        functions.setupButtonRow(deleteBtn, "Remove", "x.png");
                        setGraphic(deleteBtn);
                        
                        setText(null);
                    }
                }
            };
            
            return cell;
        };
        actionCol.setCellFactory(actionCellFactory);
        saveBtn.setOnAction((e)->{
            // All inputs are read on the FX thread before the task starts, so the background call
            // doesn't touch the controls.
            final String category=getSelectedCategory(categoryListCmbx.getSelectionModel().getSelectedIndex());
            final String salaryFrom=salaryFromTxtbx.getText();
            final String salaryTo=salaryToTxtbx.getText();
            final String er=erTxtbx.getText();
            final String ee=eeTxtbx.getText();
            // Stored groups are one-based: the first combo entry, index 0, is saved as group 1,
            // matching the groupId+1 in LoadTable.
            final int group=setGroupCmbx.getSelectionModel().getSelectedIndex()+1;
            Task<Void> updateTask=new Task<Void>(){
                @Override
                protected Void call() throws ClassNotFoundException, SQLException, Exception
                {
                    // The connection from DBConnection.mysqlConnect is kept in the static
                    // DBConnection.conn field, which LoadTable also assigns.
                    DBConnection.conn=DBConnection.mysqlConnect(false);
                    PreparedStatement pstm=DBConnection.conn.prepareStatement("INSERT INTO gov_contribution_tbl "
                            + "(   `type`,   `salary_from`,   `salary_to`,   `er`,   `ee`,  `group`)  VALUES "
                            + "( ?, ?, ?, ?, ?, ?) ");
                    // Amounts are bound as strings in the text form the fields hold; the statement
                    // is closed in finally even when executeUpdate throws.
                    try
                    {
                        pstm.setString(1, category);
                        pstm.setString(2, salaryFrom);
                        pstm.setString(3, salaryTo);
                        pstm.setString(4, er);
                        pstm.setString(5, ee);
                        pstm.setInt(6, group);
                        pstm.executeUpdate();
                    }
                    finally
                    {
                        pstm.close();
                    }
                    return null;
                }
            };
            // The fields are cleared only after the row is saved, which also disables Save again
            // through the binding; the table is then reloaded.
            updateTask.setOnSucceeded((WorkerStateEvent event) -> {
                //success
                salaryFromTxtbx.clear();
                salaryToTxtbx.clear();
                erTxtbx.clear();
                eeTxtbx.clear();
                LoadGovTable(getSelectedCategory(categoryListCmbx.getSelectionModel().getSelectedIndex()), setGroupCmbx.getSelectionModel().getSelectedIndex());
                _isMakeChanges=true;
            });
            new Thread(updateTask).start();
        });
        LoadGovTable(getSelectedCategory(categoryListCmbx.getSelectionModel().getSelectedIndex()), selectedGroup);
    }
    //</editor-fold>

    public boolean isMakeChanges()
    {
        return _isMakeChanges;
    }
    //<editor-fold defaultstate="collapsed" desc="Category">
    private String getSelectedCategory(int cat)
    {
        // Any index other than 0, 1 or 2, including -1 when nothing is selected, leaves the result
        // null.
        String returnValue=null;
        
        switch(cat)
        {
            case 0:
                returnValue="sss";
                break;
            case 1:
                returnValue="philhealth";
                break;
            case 2:
                returnValue="hdmf";
                break;
        }
        return returnValue;
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Load Gov table">
    private void LoadGovTable(String type, int groupId)
    {
        // The spinner is hidden on both success and failure, but a load error is not reported to
        // the user.
        statusSpinner.setVisible(true);
        Task<Void> loadTask = LoadTable(type, groupId);
        loadTask.setOnSucceeded((WorkerStateEvent event) -> {
            statusSpinner.setVisible(false);
        });
        loadTask.setOnFailed((WorkerStateEvent event) -> {
            statusSpinner.setVisible(false);
        });
        new Thread(loadTask).start();
    }
    
    private Task<Void> LoadTable(String type, int groupId)
    {
        return (new Task<Void>(){
            @Override
            protected Void call() throws ClassNotFoundException, SQLException, Exception
            {
                // A fresh list is built on each run and swapped in whole, so a reload never mixes
                // old and new rows.
                ObservableList<GovContriObject> _obl = FXCollections.observableArrayList();
                
                PreparedStatement pstm=null;
                ResultSet rs=null;
                DBConnection.conn=DBConnection.mysqlConnect(false);
                
                try
                {
                    pstm=DBConnection.conn.prepareStatement("SELECT * FROM gov_contribution_tbl WHERE `type`=? AND `group`=? ORDER BY `salary_from`");
                    pstm.setString(1, type);
                    // groupId is the zero-based combo index, so index 0 queries group 1.
                    pstm.setInt(2, groupId+1);
                    rs=pstm.executeQuery();

                    while(rs.next())
                    {
                        // The total is computed here rather than read from the table: er and ee
                        // are read as BigDecimal and added, so 100.50 and 50.25 give 150.75
                        // without rounding. A null in either column throws and fails the task.
                        _obl.add(new GovContriObject(
                            rs.getString("id"), 
                            rs.getString("salary_from"),
                            rs.getString("salary_to"),
                            rs.getString("er"),
                            rs.getString("ee"),
                                rs.getBigDecimal("er").add(rs.getBigDecimal("ee")).toString()
                        )
                        );
                    }

                    // The table may only be changed on the FX thread, so the finished list is
                    // handed over with Platform.runLater.
                    Platform.runLater(()->
                    {
                        tableview.setItems(_obl);
                    });
                }
                finally
                {
                    // The result set and statement are closed even if the query or a row
                    // conversion throws.
                    if (rs != null) { rs.close(); }
                    if (pstm != null) { pstm.close(); }
                }
                return null;
            }
        });
    }
    //</editor-fold>
}
