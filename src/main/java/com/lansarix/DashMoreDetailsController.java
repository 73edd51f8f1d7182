/*
 * Shows a date-bounded payroll breakdown in a table and can print a payroll summary report for the
 * same range. initialize must run first: it stores the range, fills both combo boxes, binds the
 * columns and wires the handlers. Changing the category or the Employee/Detachment filter calls
 * LoadMoreDetails, which runs LoadDetails on a background thread and pushes rows and totals back
 * through Platform.runLater. The print label runs cashSummaryTask the same way, and the viewer
 * opens on the FX thread. Spinner, status label and button state are only changed from task
 * callbacks or FX-thread code.
 */
package com.lansarix;

import com.lansarix.model.DetailsObject;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.JasperViewerFX;
import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXSpinner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class DashMoreDetailsController {
	@FXML
	private TableView<DetailsObject> moreDetailsTblv;
	@FXML
	private TableColumn<DetailsObject, String> nameCol;
	@FXML
	private TableColumn<DetailsObject, String> amountCol;
	
	/**
	 * Replaced with a fresh list on every load. It is filled off the FX thread and only then
	 * handed to the table.
	 */
	private ObservableList<DetailsObject> obl = null;
	
	@FXML
	private ComboBox tableFilterCmbx;
	@FXML
	private JFXSpinner statusSpinner;
	@FXML
	private Label totalRowsLbl;
	@FXML
	private Label printBtn;
	@FXML
	private ImageView refreshImageView2;
	
	/**
	 * Reset to empty at the start of each load. It stays empty for categories without a case, so
	 * no statement runs and the table is cleared.
	 */
	private String query = "";
	private String _dateStart, _dateEnd;
	
	@FXML
	private ComboBox categoryCmbx;
	@FXML
	private Label statusLbl;
	
	private Connection conn = null;
	
	/**
	 * totalAmount sums the raw TotalAmount values of the loaded rows. totalCAColl is reset to zero
	 * per load and subtracted in the footer label.
	 */
	private double totalAmount, totalCAColl;
	private String totalRows;
	
	/**
	 * dateStart and dateEnd are expected as yyyy-MM-dd strings, because the report header parses
	 * them with that pattern and SQL compares them with BETWEEN. They are kept in fields for the
	 * print handler and captured by the combo handlers.
	 */
	public void initialize(String dateStart, String dateEnd) {
		//Set Date Passed
		_dateStart = dateStart;
		_dateEnd = dateEnd;
		
		tableFilterCmbx.getItems().add("Employee");
		tableFilterCmbx.getItems().add("Detachment");
		
		// Both the loader and the print handler switch on the selected index, not the text. Here
		// "Maxicare Fund" is index 1 and "Cash Salary on Hold" is index 18, so reordering these
		// adds changes which branch runs.
		categoryCmbx.getItems().add("Generate Payslip");
		categoryCmbx.getItems().add("Maxicare Fund");
		categoryCmbx.getItems().add("Employer Share");
		categoryCmbx.getItems().add("Employee Share");
		categoryCmbx.getItems().add("Employee Loans");
		categoryCmbx.getItems().add("Cash Bond");
		categoryCmbx.getItems().add("13th Month Pay");
		categoryCmbx.getItems().add("Cash Loan");
		categoryCmbx.getItems().add("Cash Advance");
		categoryCmbx.getItems().add("Uniform");
		categoryCmbx.getItems().add("License");
		categoryCmbx.getItems().add("Charges");
		categoryCmbx.getItems().add("Vest");
		categoryCmbx.getItems().add("Logo");
		categoryCmbx.getItems().add("Patches");
		categoryCmbx.getItems().add("Shirt");
		categoryCmbx.getItems().add("cap");
		categoryCmbx.getItems().add("ID");
		categoryCmbx.getItems().add("Cash Salary on Hold");
		categoryCmbx.getItems().add("Meat Collection");
		categoryCmbx.getItems().add("Egg Collection");
		categoryCmbx.getItems().add("St. Peter Collections");
		
		// Filter index 0 means Employee grouping and 1 means Detachment. This selection is made
		// before any handler exists, so it triggers no load.
		tableFilterCmbx.getSelectionModel().selectFirst();
		
		// The focus check lets only user-driven changes reload. Each handler passes the current
		// indexes of both boxes. With no category chosen the index is -1, which matches no case,
		// so the result is an empty table.
		tableFilterCmbx.setOnAction(e -> {
			if(tableFilterCmbx.isFocused())
				LoadMoreDetails(categoryCmbx.getSelectionModel().getSelectedIndex(), tableFilterCmbx.getSelectionModel().getSelectedIndex(), dateStart, dateEnd);
        });
		categoryCmbx.setOnAction(e -> {
			if(categoryCmbx.isFocused())
				LoadMoreDetails(categoryCmbx.getSelectionModel().getSelectedIndex(), tableFilterCmbx.getSelectionModel().getSelectedIndex(), dateStart, dateEnd);
        });
		
		nameCol.setCellValueFactory(param -> param.getValue().name);
		amountCol.setStyle("-fx-alignment: CENTER-RIGHT");
		amountCol.setCellValueFactory(param -> param.getValue().amount);
				
		// The spinner stays visible and the button disabled until the task succeeds or fails.
		// Indexes without a report re-enable the button at once.
		printBtn.setOnMouseReleased(event -> {
			statusSpinner.setVisible(true);
			printBtn.setDisable(true);
			
			switch(categoryCmbx.getSelectionModel().getSelectedIndex()) {
				case 1:
					Task<Void> task1 = cashSummaryTask("", _dateStart, _dateEnd);
			        task1.setOnSucceeded(workerEvent -> {
			        	statusSpinner.setVisible(false);
			        	printBtn.setDisable(false);
					});
			        task1.setOnFailed(workerEvent -> {
			        	statusSpinner.setVisible(false);
			        	printBtn.setDisable(false);
			        	
			        	functions.userControlStatus(statusLbl, functions.getBugReportMessage(task1.getException()), "error",10);
					});
			        new Thread(task1).start();
			        break;
			     
				default:
					statusSpinner.setVisible(false);
					printBtn.setDisable(false);
					break;
			}
		});
	}
	
	/**
	 * Loads the template, replaces its query with a date-bounded select on approved_payroll_view,
	 * compiles it, and fills it using a connection that closes when the try block ends. Only the
	 * viewer is created on the FX thread.
	 */
	private Task<Void> cashSummaryTask(String title, String dateStart, String dateEnd) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, JRException, ParseException, Exception {
            	try (Connection conn = DBConnection.mysqlConnect(false)) {
            	            	
            	//Load jrxml layout template
    			JasperDesign jasperDesign = JRXmlLoader.load(getClass().getResourceAsStream("/com/lansarix/resources/PayrollSummary.jrxml"));
    			
    			//Set query string in jrxml
    			JRDesignQuery newQuery = new JRDesignQuery();
    			newQuery.setText("SELECT * FROM approved_payroll_view WHERE `date` BETWEEN '" + dateStart + "' AND '" + dateEnd + "'");
                jasperDesign.setQuery(newQuery);
                jasperDesign.setName(new SimpleDateFormat("HH:mm:ss a").format(new Date()));
                
                
                //Compile Report
    			JasperReport jreport = JasperCompileManager.compileReport(jasperDesign);
    			
                //Add parameter for dates to print on header
    			Map<String, Object> dateParam = new HashMap<String, Object>();
    			// When the range is a single day, the start prints as a full "MMMM dd, yyyy" and
    			// the end parameter is empty. Otherwise the start prints as "MMM. dd" and the end
    			// as " ~ " plus "MMM. dd, yyyy", so the header reads as one range.
    			dateParam.put("dateStart",  functions.getDateFormatted(dateStart, "yyyy-MM-dd", (dateStart.equals(dateEnd)? "MMMM dd, yyyy": "MMM. dd")) );
    			dateParam.put("dateEnd",    (dateStart.equals(dateEnd)? "": " ~ "+ functions.getDateFormatted(dateEnd, "yyyy-MM-dd", "MMM. dd, yyyy")));
    			//Set parameter and connection
    			JasperPrint jprint = JasperFillManager.fillReport(jreport, dateParam, conn);
    			
    			// The print handler passes an empty title.
    			jprint.setName(title); // Print Title /w title / name printed
    			
	    			Platform.runLater(() -> {
	    				JasperViewerFX jasperfx = new JasperViewerFX();
						jasperfx.viewReport(title, jprint);
					});
            	}
                    	
                    return null;
            }
        };
    }
	
	/**
	 * Every call starts a new thread. Overlapping loads write the same fields (obl, query,
	 * totals), and failures are shown in statusLbl with the error style.
	 */
	private void LoadMoreDetails(int category, int type, String dateStart, String dateEnd) {
		statusSpinner.setVisible(true);
		
		Task<Void> loadTask = LoadDetails(category, type, dateStart, dateEnd);
		loadTask.setOnSucceeded(event -> {
			statusSpinner.setVisible(false);
		});
		loadTask.setOnFailed(event -> {
			statusSpinner.setVisible(false);
			functions.userControlStatus(statusLbl, functions.getBugReportMessage(loadTask.getException()), "error",10);
		});
		
		new Thread(loadTask).start();
	}
	
	private Task<Void> LoadDetails(int category, int type, String dateStart, String dateEnd) {
		return new Task<Void>() {
			@Override
			protected Void call() throws ClassNotFoundException, SQLException, Exception {
				totalAmount = 0;
				totalCAColl = 0;
				totalRows = null;
				query = "";
				
				ResultSet rs = null;
				PreparedStatement pstm = null;
				Statement stmt = null;
				
				obl = FXCollections.observableArrayList();
				
				try (Connection conn = DBConnection.mysqlConnect(false)) {
				stmt = conn.createStatement();
				
				switch(category) {
					// Sums net pay of payroll rows flagged cb=1 within the range. Type 0 groups
					// per employee and names each row "lastname, firstname". Any other type groups
					// per detachment and uses its name.
					case 18: // Cash Salary on Hold
						query = "SELECT "+(type == 0? "CONCAT(`emp`.`lastname`, ', ', `emp`.`firstname`)": "`dm`.`dm_name`")+" AS name, SUM(`pr`.`total_netpay`) AS `TotalAmount`"+
								" FROM payroll_tbl pr"+
								" INNER JOIN employees_tbl emp ON `pr`.`empid`=`emp`.`id`"+
								" INNER JOIN detachments_tbl dm ON `pr`.`dmid`=`dm`.`id`"+
								" WHERE `pr`.`date` BETWEEN ? AND ? AND `pr`.`cb`=1"+
								" GROUP BY "+(type == 0? "`emp`.`id`": "`dm`.`id`");
						break;		
				}															
								
				// Every query built above takes the date range as its two parameters; other categories list nothing
				if(!query.isEmpty()) {
					pstm = conn.prepareStatement(query);
					pstm.setString(1, dateStart);
					pstm.setString(2, dateEnd);
					rs = pstm.executeQuery();
				}
				
				// The null check covers categories that built no query, which leaves obl empty.
				while(rs != null && rs.next()) {					
					// The raw value is summed before it is formatted for display, so the total is
					// built from numbers rather than display strings.
					totalAmount = totalAmount + functions.getStringToDouble(rs.getString("TotalAmount"));
					obl.add(
						new DetailsObject(
							rs.getString("name"),
							functions.formatPhpDecimal(rs.getString("TotalAmount"))
						)
					);					
				}
				
				// The table and label are touched only here on the FX thread. The row text comes
				// from the table size: 1 gives "1 ROW", while 0 or 3 give "0 ROWS" or "3 ROWS".
				// The label shows the formatted totalAmount minus totalCAColl, then the count.
				Platform.runLater(() -> {
					moreDetailsTblv.setItems(obl);
					
					totalRows = moreDetailsTblv.getItems().size() == 1? moreDetailsTblv.getItems().size()+" ROW": moreDetailsTblv.getItems().size()+" ROWS";
					totalRowsLbl.setText(functions.formatPhpDecimal(String.valueOf(totalAmount - totalCAColl)) +" | "+ totalRows);
				});
				
				// Closing here is fine even though the runLater may not have run yet, because obl
				// was fully filled beforehand.
				if(rs != null)
					rs.close();
				if(pstm != null)
					pstm.close();
				}

				return null;
			}
		};
	}
	
	/**
	 * Only the title "Cash Loans" queries the database; any other title returns 0. It sums
	 * non-deleted "Cash Advance" collections within the range. The connection is kept in the conn
	 * field.
	 */
	private double getTotalCACollection(String title, String dateStart, String dateEnd) throws ClassNotFoundException, SQLException, Exception {
		double returnValue = 0;
		if(title.equals("Cash Loans")) {		
			ResultSet rs = null;
			Statement stmt = null;
				
			conn = DBConnection.mysqlConnect(false);
			stmt = conn.createStatement();
			
			rs = stmt.executeQuery("SELECT SUM(coll_amount) AS 'TotalCAColl' FROM collections_tbl WHERE coll_date BETWEEN '"+ dateStart +"' AND '"+ dateEnd +"' AND coll_type='Cash Advance' AND deleted_at IS NULL");
			// SUM yields a single row, and its value is converted with getStringToDouble.
			if(rs.next()) {
				returnValue = functions.getStringToDouble(rs.getString("TotalCAColl"));
			}
		}
		return returnValue;
	}
}
