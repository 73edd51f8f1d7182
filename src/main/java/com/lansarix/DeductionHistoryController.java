/*
 * Lists one employee's past deductions of a given type at a detachment, limited to the payroll
 * year stored in settings_tbl. initialize shows the names, binds the columns and calls
 * LoadHistory. LoadHistory runs LoadHistories on a background thread and puts the returned list
 * into the table on success. The display type is mapped to a column of approved_payroll_view, and
 * that column supplies each row's amount.
 */
package com.lansarix;

import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;

public class DeductionHistoryController {
	@FXML
	private TableView<DeductionHistory> deductionsTblv;
	@FXML private TableColumn<DeductionHistory, String> payDateCol;
	@FXML private TableColumn<DeductionHistory, String> amountCol;
	@FXML private Label exportBtn;
	@FXML private ImageView refreshImageView12121;
	@FXML private Label empNameLbl;
	@FXML private Label dmNameLbl;
					
	public void initialize(LoginManager lmngr, String dmname, String empname, String date, int dmid, int empid, int deduction_id, String type) {
		empNameLbl.setText(empname);
		dmNameLbl.setText(dmname);
		
		payDateCol.setCellValueFactory(param -> param.getValue().date);
		amountCol.setCellValueFactory(param -> param.getValue().amount);
		LoadHistory(date, dmid, empid, deduction_id, type);
	}	

	/**
	 * The list is set in the success callback, which runs on the FX thread. On failure the message
	 * becomes the table placeholder, which shows because the table has no items.
	 */
	private void LoadHistory(String date, int dmid, int empid, int deduction_id, String type) {
		Task<ObservableList<DeductionHistory>> loadTask = LoadHistories(date, dmid, empid, deduction_id, type);
		loadTask.setOnSucceeded(event -> {
			deductionsTblv.setItems(loadTask.getValue());
		});
		loadTask.setOnFailed(event -> deductionsTblv.setPlaceholder(new Label(functions.getBugReportMessage(loadTask.getException()))));
		
		new Thread(loadTask).start();
	}
	
	private Task<ObservableList<DeductionHistory>> LoadHistories(String date, int dmid, int empid, int deduction_id, String type) {
		return new Task<ObservableList<DeductionHistory>>() {
			@Override
			protected ObservableList<DeductionHistory> call() throws ClassNotFoundException, SQLException, Exception {
				ObservableList<DeductionHistory> _obl = null;
				_obl = FXCollections.observableArrayList();
				
				PreparedStatement pstm = null;
				ResultSet rs = null;
				String selectType = null;
				
				// Maps display names to column names, for example "Cash Bond" to Cashbond and "ID"
				// to I.D.; other types are used as given.
				switch(type) {
				case "Cash Bond":
					selectType = "Cashbond";
					break;
				case "SSS Loan":
					selectType = "SSSLoans";
					break;
				case "HDMF Loan":
					selectType = "HDMFLoans";
					break;
				case "ID":
					selectType = "I.D.";
					break;
				default:
					selectType = type;
					break;
				}
				
				// The connection goes into the shared static DBConnection.conn.
				DBConnection.conn = DBConnection.mysqlConnect(false);
				// The id column is the mapped name with spaces removed plus "_id", so "Cash Bond"
				// gives Cashbond_id. Only positive amounts are returned, newest first, formatted
				// by MySQL FORMAT with two decimals.
				pstm = DBConnection.conn.prepareStatement(
						"SELECT `id`, DATE_FORMAT(`date`, '%b. %d, %Y') AS `date`, FORMAT(`"+selectType+"`,2) AS `"+selectType+"`"+
						" FROM approved_payroll_view p"+
						" WHERE YEAR(`date`)=(SELECT `settings_tbl`.`value` FROM `settings_tbl` WHERE (`settings_tbl`.`title` = 'CURRENT_PR_YEAR'))"+
						" AND `dmid`=? AND `empid`=? AND `"+selectType.replace(" ", "")+"_id`=? AND `"+selectType+"`>0"+
						" ORDER BY p.`date` DESC "
					);
				// The finally block closes the result set and statement even when binding or the
				// query throws.
				try {
				pstm.setInt(1, dmid);
				pstm.setInt(2, empid);
				pstm.setInt(3, deduction_id);
				rs = pstm.executeQuery();
				while(rs.next()) {
					// The amount is read by the alias equal to selectType.
					_obl.add(new DeductionHistory(rs.getString("id"), rs.getString("date"), rs.getString(selectType)));
				}
				} finally {
				if(rs != null)
					rs.close();
				if(pstm != null)
					pstm.close();
				}
						
				return _obl;
			}
		};	
	}
	/**
	 * A non-static inner class, so it needs a controller instance. The cell value factories read
	 * its public property fields directly.
	 */
	public class DeductionHistory {
		public StringProperty id;
        public StringProperty date;
        public StringProperty amount;

        public DeductionHistory(String v1,String v2,String v3) {
        	this.id = new SimpleStringProperty(v1);
            this.date = new SimpleStringProperty(v2);
            this.amount = new SimpleStringProperty(v3);
        }     

        public void setDate(String value) { date.set(value); }
        public String getDate() { return date.get(); }
        
        public void setAmount(String value) { amount.set(value); }
        public String getAmount() { return amount.get(); }
        
        public void setID(String value) { id.set(value); }
        public String getID() { return id.get(); }
	}
}
