/*
 * Shows the holiday list from holidays_tbl and lets the user add or remove entries. One task
 * factory, LoadHolidays, does both the read (mode 0) and the insert (mode 1) on a background
 * thread, and LoadHolidayList puts its result into the table only in mode 0. Saving runs mode 1
 * and, on success, reloads with mode 0; removing a row deletes it by id through
 * functions.ExecuteUpdate and reloads the same way. Holidays are stored as month and day only, and
 * the weekday shown is worked out against the current year at load time.
 */
package com.lansarix;

import com.lansarix.model.HolidayObject;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Year;
import java.time.format.DateTimeFormatter;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

public class HolidayCalendarController
{
    @FXML private DatePicker datePayDtpick;
    @FXML private TextField descriptTxtbx;
    @FXML
    private JFXButton saveBtn;
    @FXML private TableView<HolidayObject> tableview;
    @FXML private TableColumn<HolidayObject, String> dateCol;
    @FXML private TableColumn<HolidayObject, String> dayCol;
    @FXML private TableColumn<HolidayObject, String> descriptionCol;
    @FXML private TableColumn<HolidayObject, String> actionCol;
    private ComboBox categoryCmbx;
    @FXML private TableColumn<HolidayObject, String> hpCategoryCol;
    @FXML private JFXRadioButton regularTypeRdBtn;
    /**
     * The selected toggle's user data, 0 or 1 as set on the two radio buttons, becomes the stored
     * category.
     */
    @FXML private ToggleGroup HPType;
    @FXML private JFXRadioButton specialTypeRdBtn;
    /**
     * Each LoadHolidays run replaces this with a new connection from DBConnection.mysqlConnect.
     */
    private Connection conn;
    
    //<editor-fold defaultstate="collapsed" desc="Initialize">
    public void initialize()
    {
        // The user data carries the category code: regular is 0 and is listed as REG, special is 1
        // and is listed as SNW.
        regularTypeRdBtn.setUserData(0);
        specialTypeRdBtn.setUserData(1);
        
        // Save is enabled only when the description has non-blank text and a date is picked.
        saveBtn.disableProperty().bind(Bindings.createBooleanBinding(()->descriptTxtbx.getText().trim().isEmpty(), descriptTxtbx.textProperty())
                    .or(Bindings.createBooleanBinding(()->datePayDtpick.getValue() == null, datePayDtpick.valueProperty()))
                );
        
        saveBtn.setOnAction((e)->{
            // Mode 1 of LoadHolidays does the insert, and its empty result list is not used. On
            // success the list is reloaded and the description cleared, while the date and type
            // stay set for the next entry.
            Task<ObservableList<HolidayObject>> loadTask=LoadHolidays(1);
            loadTask.setOnSucceeded((WorkerStateEvent event) -> {
                LoadHolidayList(0);
                descriptTxtbx.setText("");
            });
            loadTask.setOnFailed((WorkerStateEvent event) -> {
                new Alert(Alert.AlertType.ERROR, loadTask.getException().getMessage(), ButtonType.OK).show();
            });
            new Thread(loadTask).start();
        });
        // The picker shows only day and month, matching how dates are stored without a year.
        datePayDtpick.setConverter(functions.setDatePickerProperties("dd MMM"));
        
        //CELL SETUP
        dateCol.setCellValueFactory(cellData->cellData.getValue().date);
        dayCol.setCellValueFactory(cellData->cellData.getValue().day);
        hpCategoryCol.setCellValueFactory(cellData->cellData.getValue().category);
        descriptionCol.setCellValueFactory(cellData->cellData.getValue().description);
        
        //ACTION BUTTONS
        actionCol.setCellValueFactory(new PropertyValueFactory<>("temp"));
        Callback<TableColumn<HolidayObject, String>, TableCell<HolidayObject, String>> cellfactory = (final TableColumn<HolidayObject, String> param) -> {
            final TableCell<HolidayObject, String> cell = new TableCell<HolidayObject, String>() {
                
                final Label removeBtn = new Label();
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);

                    if (empty) {
                        setGraphic(null);
                        setText(null);
                    } else {
                        
                        // The cell is reused, so the row is looked up from getIndex on every
                        // update and the handler rebuilt for that row.
                        HolidayObject hol = getTableView().getItems().get(getIndex());
                        
                        removeBtn.setOnMouseReleased((e)->{
                            // Deletes by the row's id and reloads the list only on success; after
                            // a failed delete the table stays as it was.
                            Task<Void> removeTask= functions.ExecuteUpdate("DELETE FROM holidays_tbl WHERE id="+hol.getID());
                            removeTask.setOnSucceeded((WorkerStateEvent evt) -> {
                                LoadHolidayList(0);
                            });
                            new Thread(removeTask).start();
                        });
                        removeBtn.setCursor(Cursor.HAND);
                        removeBtn.setGraphic(new ImageView("/com/lansarix/resources/x.png"));
                        
                        setGraphic(removeBtn);                      
                        setText(null);
                    }
                }
            };
            return cell;
        };
        actionCol.setCellFactory(cellfactory);
        // Initial load of every stored holiday.
        LoadHolidayList(0);
    }
    //</editor-fold>
    
    private void LoadHolidayList(int id)
    {
        Task<ObservableList<HolidayObject>> loadTask=LoadHolidays(id);
        loadTask.setOnSucceeded((WorkerStateEvent event) -> {
            // Only mode 0 returns rows, so the table is left as it is after any other mode.
            if(id==0)
            {
                tableview.setItems(loadTask.getValue());
            }
        });
        loadTask.setOnFailed((WorkerStateEvent event) ->
        {
            
        });
        new Thread(loadTask).start();
    }
    
    private Task<ObservableList<HolidayObject>> LoadHolidays(int id)
    {
        return new Task<ObservableList<HolidayObject>>(){
            @Override 
            protected ObservableList<HolidayObject> call() throws ClassNotFoundException, SQLException, Exception
            {
                ObservableList<HolidayObject> _obl=null;
                _obl = FXCollections.observableArrayList();
                PreparedStatement pstm=null;
                ResultSet rs=null;
                conn=DBConnection.mysqlConnect(false);
                try
                {
                    switch(id)
                    {
                        case 0:
                            //LOAD DATA
                            pstm=conn.prepareStatement("SELECT * FROM holidays_tbl ORDER BY `holiday_date` ASC");
                            // Rows are sorted by the stored MM-dd text; since both parts are
                            // zero-padded, this runs from January to December.
                            rs=pstm.executeQuery();

                            while(rs.next())
                            {
                                // Each stored MM-dd value is shown as dd MMM. For the weekday, a
                                // hyphen and the current year are appended and the result parsed
                                // as MM-dd-yyyy, so the same entry can show a different weekday in
                                // a later year.
                                _obl.add(new HolidayObject(
                                    rs.getString("id"),
                                    functions.getDateFormatted(rs.getString("holiday_date"), "MM-dd", "dd MMM"),
                                    functions.getDateFormatted(rs.getString("holiday_date")+"-"+Year.now(), "MM-dd-yyyy", "EEEE"),
                                    rs.getString("description"),
                                    (rs.getInt("category")==0?"REG":"SNW")
                                ));
                            }
                            break;
                        case 1:
                            //SAVE NEW HOLIDAY
                            pstm=conn.prepareStatement("INSERT INTO holidays_tbl("
                                + "`holiday_date`, `description`, `category`, `created_at`) VALUES"
                                + "(?,?,?,NOW())");
                            // Only month and day are kept, as MM-dd; the year chosen in the picker
                            // is dropped.
                            pstm.setString(1, datePayDtpick.getValue().format(DateTimeFormatter.ofPattern("MM-dd")));
                            pstm.setString(2, descriptTxtbx.getText());
                            // The user data set in initialize is turned back into an int through
                            // its string form.
                            pstm.setInt(3, Integer.parseInt(HPType.getSelectedToggle().getUserData().toString()));
                            pstm.executeUpdate();
                            break;
                    }
                }
                finally
                {
                    if (rs != null) { rs.close(); }
                    if (pstm != null) { pstm.close(); }
                }
                
                // Mode 0 returns the loaded rows; mode 1 and any other id return an empty list.
                return _obl;
            }
        };
    }
}
