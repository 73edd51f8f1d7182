/*
 * GUI tests that drive the main window's Attendance tab with a TestFX robot against a database
 * reset and seeded before each test. Each test seeds rows with SQL, opens the program through
 * TestSupport, works the forms, then checks both what the tables show and what queryValue reads
 * back from the database. openAttendanceTab chains the main window, the pay period pickers and
 * selectDetachment, so every test starts from one detachment's posted list. The program loads
 * asynchronously, so each step waits with waitUntil on visible state before it clicks or asserts.
 */
package com.lansarix;

import static com.lansarix.TestSupport.execute;
import static com.lansarix.TestSupport.queryValue;
import static com.lansarix.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXTimePicker;
import com.lansarix.model.AttendanceObject;
import com.lansarix.model.DMDTRObject;
import com.lansarix.model.DetachmentObject;
import java.time.LocalDate;
import java.time.LocalTime;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/** Issue 6: the Attendance tab of the main window, DTR setup, new post, add and edit attendance. */
@ExtendWith(ApplicationExtension.class)
class AttendanceTest {

    /**
     * Filled by start and passed to TestSupport.openMainWindow, so the program shows in the stage
     * TestFX gives this test.
     */
    private Stage stage;

    /**
     * Every test starts from the same seed: two active detachments, four employees, two postings
     * and one holiday. Employees 3 and 4 are left unposted here so later tests can post them.
     */
    @BeforeEach
    void resetDatabase() throws Exception {
        TestSupport.resetDatabase();
        // Rates are stored as text. Bravo's 600 and 550 are the values the new attendance form is
        // expected to copy into its rate fields.
        execute("INSERT INTO detachments_tbl (id, dm_name, dm_isactive, dm_rate_perday, dm_dailywagerate) VALUES "
                + "(1, 'Alpha Post', 1, '500', '450'), (2, 'Bravo Post', 1, '600', '550')");
        // Employee 2 has a 7-to-19 shift while the others work 6-to-18. The edit test types 7 and
        // 19 as its new times.
        execute("INSERT INTO employees_tbl (id, empid, lastname, firstname, shiftin, shiftout, rateperday) VALUES "
                + "(1, 'E-001', 'Dela Cruz', 'Juan', '06:00:00', '18:00:00', 500), (2, 'E-002', 'Santos', 'Maria', '07:00:00', '19:00:00', 500), "
                + "(3, 'E-003', 'Reyes', 'Pedro', '06:00:00', '18:00:00', 500), (4, 'E-004', 'Lopez', 'Ana', '06:00:00', '18:00:00', 500)");
        // Only employees 1 and 2 are posted at Alpha, so its DTR setup table starts with two rows
        // and Bravo starts empty.
        execute("INSERT INTO posting_tbl (empid, dmid) VALUES (1, 1), (2, 1)");
        // The holiday is stored as month-day with no year, and it falls inside the 1–15 pay period
        // used by openAttendanceTab. Category 0 is what the form later labels a regular holiday.
        execute("INSERT INTO holidays_tbl (holiday_date, description, category) VALUES ('06-12', 'Independence Day', 0)");
    }

    /**
     * Only keeps the stage. The program itself is opened later inside each test, after the
     * database seed is in place.
     */
    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
    }

    /** Logs in, sets the pay period 2026-06-01..15, selects the detachment and opens the Attendance tab. */
    private void openAttendanceTab(FxRobot robot, String dmName) throws Exception {
        TestSupport.openMainWindow(robot, stage);
        // interact runs on the FX thread. Setting the pickers' values directly avoids typing dates
        // into their editors.
        robot.interact(() -> {
            robot.lookup("#periodStartDtpick").queryAs(DatePicker.class).setValue(LocalDate.of(2026, 6, 1));
            robot.lookup("#periodEndDtpick").queryAs(DatePicker.class).setValue(LocalDate.of(2026, 6, 15));
        });
        // The period is filled in before the detachment is chosen.
        selectDetachment(robot, dmName);
    }

    /**
     * Picks a detachment by its visible name on the Detachments tab, then returns to Attendance.
     */
    private void selectDetachment(FxRobot robot, String dmName) throws Exception {
        robot.clickOn("Detachments");
        TableView<DetachmentObject> dms = robot.lookup("#detachmentsTblv").query();
        // Waits for exactly the two seeded detachments. Seeding another one would make this wait
        // time out.
        waitUntil(() -> dms.getItems().size() == 2);
        robot.clickOn(dmName);
        robot.clickOn("Attendance");
        // The label naming the selected detachment is the sign that the Attendance tab has taken
        // the selection. Later lookups rely on that.
        waitUntil(() -> dmName.equals(robot.lookup("#attDmNameLbl").queryAs(Label.class).getText()));
    }

    private TableView<DMDTRObject> posted(FxRobot robot) {
        // Looked up anew on each call rather than kept in a field.
        return robot.lookup("#postedEmpTblv").query();
    }

    /** The posted employee row of that name, once the list shows it. */
    private DMDTRObject postedRow(FxRobot robot, String name) throws Exception {
        // The posted list fills after the tab loads, so an absent name keeps polling until
        // waitUntil gives up. If two rows share a name, the first one is returned.
        waitUntil(() -> posted(robot).getItems().stream().anyMatch(p -> p.getEmpName().equals(name)));
        return posted(robot).getItems().stream().filter(p -> p.getEmpName().equals(name)).findFirst().get();
    }

    /** A node in the same window as the node with the given unique id. */
    private Node inDialog(FxRobot robot, String uniqueId, String id) {
        // Goes from the node with the unique id up to its scene root and searches only that scene.
        // That way an id such as #saveBtn, which more than one window may have, resolves to the
        // dialog's own node.
        return robot.from(robot.lookup(uniqueId).query().getScene().getRoot()).lookup(id).query();
    }

    private TableCell<?, ?> cell(FxRobot robot, TableView<?> table, int column, int row) {
        // Matches the rendered cell whose column is the table's column at that position and whose
        // index is the row. Only cells that are currently rendered can be found, and get() throws
        // if none matches.
        return robot.from(table).lookup(".table-cell").queryAllAs(TableCell.class).stream()
                .filter(c -> c.getTableColumn() == table.getColumns().get(column) && c.getIndex() == row).findFirst().get();
    }

    @Test
    void dtrSetupPostsOneRowPerDayForEachEmployee(FxRobot robot) throws Exception {
        openAttendanceTab(robot, "Alpha Post");
        // Before setup, employee 1 has no attendance in the period, so the total reads 0.00.
        assertEquals("0.00", postedRow(robot, "Dela Cruz, Juan").getTotalDays());
        robot.clickOn("#dtrSetupBtn");
        waitUntil(() -> robot.lookup("#dtrTblv").tryQuery().isPresent());
        TableView<?> dtr = robot.lookup("#dtrTblv").query();
        // One row for each employee posted at Alpha.
        waitUntil(() -> dtr.getItems().size() == 2);
        assertEquals("Alpha Post", robot.lookup("#dmNameLbl").queryAs(Label.class).getText());
        // Column 1 takes the day count. Enter commits each edit, so the first two rows get 10 and
        // 15.
        robot.doubleClickOn(cell(robot, dtr, 1, 0)).write("10").type(KeyCode.ENTER);
        robot.doubleClickOn(cell(robot, dtr, 1, 1)).write("15").type(KeyCode.ENTER);
        // The check box in column 2 of the first row is the one the posted list later reports
        // through isWithHP.
        robot.clickOn(robot.from(cell(robot, dtr, 2, 0)).lookup(".check-box").queryAs(CheckBox.class));
        robot.clickOn(inDialog(robot, "#dtrTblv", "#saveBtn"));
        // The dialog closes only after a successful save, so its table disappearing marks the end
        // of the save.
        waitUntil(() -> !robot.lookup("#dtrTblv").tryQuery().isPresent());

        waitUntil(() -> "10.00".equals(postedRow(robot, "Dela Cruz, Juan").getTotalDays()));
        assertEquals("15.00", postedRow(robot, "Santos, Maria").getTotalDays());
        assertTrue(postedRow(robot, "Dela Cruz, Juan").isWithHP());
        // Ten days still produce fifteen rows, one for each date of the 1–15 period, and no more.
        assertEquals("15", queryValue("SELECT COUNT(*) FROM attendance_tbl WHERE empid=1 AND dmid=1 AND date BETWEEN '2026-06-01' AND '2026-06-15'"));
        assertEquals("15", queryValue("SELECT COUNT(DISTINCT date) FROM attendance_tbl WHERE empid=2 AND dmid=1"));
        // The days are spread over those rows, so their sum equals the 10 typed in.
        assertEquals("10.00", queryValue("SELECT SUM(total_days) FROM attendance_tbl WHERE empid=1"));
        // CONCAT_WS joins the columns with '|'. Employee 1's holiday row carries one day and the
        // holiday flag.
        assertEquals("1.00|1", queryValue("SELECT CONCAT_WS('|', total_days, isdate_holiday) FROM attendance_tbl WHERE empid=1 AND date='2026-06-12'"));
        // For employee 2, the holiday row is stored with zero days and no time in.
        assertEquals("0.00", queryValue("SELECT total_days FROM attendance_tbl WHERE empid=2 AND date='2026-06-12' AND timein IS NULL"));
        // DTR setup writes attendance only; the posting count stays at the two seeded rows.
        assertEquals("2", queryValue("SELECT COUNT(*) FROM posting_tbl WHERE dmid=1"));
    }

    /** Issue 16: a row left without days is skipped, not a failure halfway; every holiday of the period is one. */
    @Test
    void dtrSetupSkipsABlankRowAndMarksEveryHoliday(FxRobot robot) throws Exception {
        // A third posted employee whose row is left blank in the dialog.
        execute("INSERT INTO posting_tbl (empid, dmid) VALUES (3, 1)");
        // A second holiday inside the period, with category 1, so two dates must be flagged.
        execute("INSERT INTO holidays_tbl (holiday_date, description, category) VALUES ('06-05', 'Second Holiday', 1)");
        openAttendanceTab(robot, "Alpha Post");
        robot.clickOn("#dtrSetupBtn");
        waitUntil(() -> robot.lookup("#dtrTblv").tryQuery().isPresent());
        TableView<?> dtr = robot.lookup("#dtrTblv").query();
        // Three posted employees give three rows.
        waitUntil(() -> dtr.getItems().size() == 3);
        robot.doubleClickOn(cell(robot, dtr, 1, 0)).write("15").type(KeyCode.ENTER);
        robot.doubleClickOn(cell(robot, dtr, 1, 1)).write("15").type(KeyCode.ENTER);
        robot.clickOn(robot.from(cell(robot, dtr, 2, 0)).lookup(".check-box").queryAs(CheckBox.class));
        robot.clickOn(inDialog(robot, "#dtrTblv", "#saveBtn"));
        waitUntil(() -> !robot.lookup("#dtrTblv").tryQuery().isPresent());
        // Employee 1 with 15 days: 15 rows summing to 15, with both holidays flagged.
        assertEquals("15|15.00|2", queryValue("SELECT CONCAT_WS('|', COUNT(*), SUM(total_days), SUM(isdate_holiday)) FROM attendance_tbl WHERE empid=1"));
        // GROUP_CONCAT lists, in date order, only the dates with zero days. For employee 2 these
        // are exactly the two holidays, while the days still total 15.
        assertEquals("15.00|2026-06-05,2026-06-12", queryValue("SELECT CONCAT_WS('|', SUM(total_days), GROUP_CONCAT(IF(total_days=0, date, NULL) ORDER BY date)) "
                + "FROM attendance_tbl WHERE empid=2"));
        // The blank row produced no attendance at all, rather than a partial save.
        assertEquals("0", queryValue("SELECT COUNT(*) FROM attendance_tbl WHERE empid=3"));
    }

    /** Types part of a name and picks the suggestion. */
    private void pickName(FxRobot robot, String typed, String name) throws Exception {
        // Typing into the name field brings up suggestions as list cells.
        robot.clickOn("#nameTxtbx").write(typed);
        waitUntil(() -> robot.lookup(".list-cell").match(c -> name.equals(((javafx.scene.control.ListCell<?>) c).getText())).tryQuery().isPresent());
        robot.clickOn(robot.lookup(".list-cell").match(c -> name.equals(((javafx.scene.control.ListCell<?>) c).getText())).queryAs(Node.class));
        // Clicking the suggestion puts the full name in the field.
        assertEquals(name, robot.lookup("#nameTxtbx").queryAs(TextField.class).getText());
    }

    @Test
    void newPostAddsTheEmployeeAndRefusesAnInactiveOne(FxRobot robot) throws Exception {
        // Employee 4 is posted at Alpha but with empstatus 0. The posted list still shows the
        // employee, as the next lookups confirm.
        execute("INSERT INTO posting_tbl (empid, dmid, empstatus) VALUES (4, 1, 0)");
        openAttendanceTab(robot, "Alpha Post");
        postedRow(robot, "Lopez, Ana");
        robot.clickOn("#newPostBtn");
        waitUntil(() -> robot.lookup("#postBtn").tryQuery().isPresent());
        // The spinner hides when the new post form has finished loading.
        waitUntil(() -> !robot.lookup("#statusSpinner").query().isVisible());
        assertTrue(robot.lookup("#poh_chkbx").query().isVisible());
        pickName(robot, "Reyes", "Reyes, Pedro");
        robot.clickOn("#totalDaysTxtbx").write("10");
        robot.clickOn("#totalNDiffTxtbx").write("2");
        robot.clickOn("#poh_chkbx").clickOn("#isReliever_chkbx").clickOn("#postBtn");
        waitUntil(() -> !robot.lookup("#postBtn").tryQuery().isPresent());
        DMDTRObject reyes = postedRow(robot, "Reyes, Pedro");
        assertTrue(reyes.isNewPosted());
        // The posted row holds the database id 3, not the employee code.
        assertEquals("3", reyes.getEmpID());
        // The new row shows the days as typed ("10"), unlike the two-decimal totals loaded from
        // the database.
        assertEquals("10", reyes.getTotalDays());
        assertTrue(reyes.isWithHP());
        assertEquals("2", reyes.isReliever());

        robot.clickOn("#newPostBtn");
        waitUntil(() -> robot.lookup("#postBtn").tryQuery().isPresent());
        waitUntil(() -> !robot.lookup("#statusSpinner").query().isVisible());
        pickName(robot, "Lopez", "Lopez, Ana");
        robot.clickOn("#totalDaysTxtbx").write("5");
        robot.clickOn("#postBtn");
        // The inactive posting is refused with a status message, and the dialog stays open.
        waitUntil(() -> "Lopez, Ana has been marked inactive.".equals(robot.lookup("#statLbl").queryAs(Label.class).getText()));
        // The text is set directly, bypassing the suggestions, so the name matches no employee.
        robot.interact(() -> robot.lookup("#nameTxtbx").queryAs(TextField.class).setText("Nobody, Here"));
        robot.clickOn("#postBtn");
        waitUntil(() -> "Invalid name, please try again.".equals(robot.lookup("#statLbl").queryAs(Label.class).getText()));
        // Closes the dialog's own window; the posted table is in the main window.
        robot.interact(() -> ((Stage) robot.lookup("#postBtn").query().getScene().getWindow()).close());
        // The seeded employees 1, 2 and 4 plus the new post of employee 3.
        assertEquals(4, posted(robot).getItems().size());
        assertEquals(1, posted(robot).getItems().stream().filter(DMDTRObject::isNewPosted).count());
        assertEquals("0", queryValue("SELECT empstatus FROM posted_emp_view WHERE empid=4 AND dmid=1"));
        // The three rows are the seeded ones, so the new post appears in the list without a
        // posting_tbl row of its own.
        assertEquals("3", queryValue("SELECT COUNT(*) FROM posting_tbl"));
    }

    /** Opens the Alpha Post attendance of Dela Cruz, Juan and the new attendance form; returns its detachment list once loaded. */
    private ComboBox<?> openNewAttendance(FxRobot robot) throws Exception {
        openAttendanceTab(robot, "Alpha Post");
        // The posted employee must be selected before the add button opens a form for them.
        robot.clickOn(robot.from(posted(robot)).lookup("Dela Cruz, Juan").queryAs(Node.class));
        robot.clickOn("#addAttendanceBtn");
        waitUntil(() -> robot.lookup("#datePayDtpick").tryQuery().isPresent());
        ComboBox<?> dms = robot.lookup("#detachmentListCmbx").query();
        // The form is only usable once its detachment list has both seeded detachments.
        waitUntil(() -> dms.getItems().size() == 2);
        return dms;
    }

    /** Selects Dela Cruz, Juan, waits for his rows, opens the row of that date in the edit form; returns its days field once it shows daysText. */
    private TextField openEditAttendance(FxRobot robot, int rowCount, String date, String daysText) throws Exception {
        // rowCount must equal the employee's attendance rows, or the wait never ends. The row is
        // then clicked by the text of its date cell.
        robot.clickOn(robot.from(posted(robot)).lookup("Dela Cruz, Juan").queryAs(Node.class));
        TableView<AttendanceObject> rows = robot.lookup("#attendanceTblv").query();
        waitUntil(() -> rows.getItems().size() == rowCount);
        robot.clickOn(robot.from(rows).lookup(date).queryAs(Node.class));
        robot.clickOn("#editAttendanceBtn");
        waitUntil(() -> robot.lookup("#datePayDtpick").tryQuery().isPresent());
        TextField days = robot.lookup("#totalDaysTxtbx").query();
        // The form fills asynchronously, so the days field's expected text marks that loading is
        // done.
        waitUntil(() -> daysText.equals(days.getText()));
        return days;
    }

    @Test
    void addAttendanceSavesTheDayAndPostsTheEmployee(FxRobot robot) throws Exception {
        ComboBox<?> dms = openNewAttendance(robot);
        assertEquals("Dela Cruz, Juan", robot.lookup("#nameTxtbx").queryAs(TextField.class).getText());
        DatePicker date = robot.lookup("#datePayDtpick").query();
        // A new attendance form opens on the first day of the pay period.
        assertEquals(LocalDate.of(2026, 6, 1), date.getValue());
        robot.clickOn(date.getEditor());
        robot.interact(() -> date.setValue(LocalDate.of(2026, 6, 12)));
        Label status = (Label) inDialog(robot, "#datePayDtpick", "#formStatusLbl");
        // Picking the seeded holiday date names it in the status line, with category 0 shown as a
        // regular holiday.
        waitUntil(() -> "Regular Holiday \"Independence Day\"".equals(status.getText()));
        robot.clickOn(dms);
        robot.interact(() -> setComboValue(dms, "Bravo Post"));
        // Choosing Bravo copies its rate per day into the rates field and its daily wage rate into
        // the DWR field.
        waitUntil(() -> "600".equals(robot.lookup("#totalratesTxtbx").queryAs(TextField.class).getText()));
        assertEquals("550", robot.lookup("#dwrTxtbx").queryAs(TextField.class).getText());
        robot.clickOn("#totalDaysTxtbx").write("1");
        robot.interact(() -> {
            robot.lookup("#timeInTimepicker").queryAs(JFXTimePicker.class).setValue(LocalTime.of(6, 0));
            robot.lookup("#timeOutTimePicker").queryAs(JFXTimePicker.class).setValue(LocalTime.of(18, 0));
        });
        robot.clickOn(inDialog(robot, "#datePayDtpick", "#saveBtn"));
        waitUntil(() -> "New Attendance for Dela Cruz, Juan has been submitted.".equals(status.getText()));
        assertEquals("", robot.lookup("#nameTxtbx").queryAs(TextField.class).getText());
        // The stored row takes Bravo's rate of 600, the holiday flag 1 and the holiday's category
        // 0.
        assertEquals("1.00|06:00:00|18:00:00|600|1|0", queryValue("SELECT CONCAT_WS('|', total_days, timein, timeout, rates, isdate_holiday, holiday_category) "
                + "FROM attendance_tbl WHERE empid=1 AND dmid=2 AND date='2026-06-12'"));
        // Saving attendance at a detachment where the employee was not posted adds that posting.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM posting_tbl WHERE empid=1 AND dmid=2"));
        robot.interact(() -> ((Stage) status.getScene().getWindow()).close());

        selectDetachment(robot, "Bravo Post");
        // The new posting makes the employee appear at Bravo with the one saved day.
        waitUntil(() -> "1.00".equals(postedRow(robot, "Dela Cruz, Juan").getTotalDays()));
    }

    /**
     * Lets a String be set on a ComboBox of unknown item type. A wrong type is not caught at
     * compile time here.
     */
    @SuppressWarnings("unchecked")
    private static void setComboValue(ComboBox<?> combo, String value) {
        ((ComboBox<Object>) combo).setValue(value);
    }

    @Test
    void editAttendanceLoadsADayOffAndSavesIt(FxRobot robot) throws Exception {
        // Day 2 is a day off, with zero days and no times; day 3 is a worked day. The employee's
        // period total starts at 1.00.
        execute("INSERT INTO attendance_tbl (empid, dmid, date, total_days, timein, timeout, rates, file, created_at) VALUES "
                + "(1, 1, '2026-06-02', 0, NULL, NULL, '500', 'File', NOW()), (1, 1, '2026-06-03', 1, '06:00:00', '18:00:00', '500', 'File', NOW())");
        openAttendanceTab(robot, "Alpha Post");
        TextField days = openEditAttendance(robot, 2, "2026-06-02", "0.00");
        assertEquals("Alpha Post", robot.lookup("#detachmentListCmbx").queryAs(ComboBox.class).getValue());
        assertEquals(LocalDate.of(2026, 6, 2), robot.lookup("#datePayDtpick").queryAs(DatePicker.class).getValue());
        // Clears the field first, since writing only adds to its text.
        robot.interact(() -> days.setText(""));
        robot.clickOn(days).write("1");
        robot.interact(() -> {
            robot.lookup("#timeInTimepicker").queryAs(JFXTimePicker.class).setValue(LocalTime.of(7, 0));
            robot.lookup("#timeOutTimePicker").queryAs(JFXTimePicker.class).setValue(LocalTime.of(19, 0));
        });
        Label status = (Label) inDialog(robot, "#datePayDtpick", "#formStatusLbl");
        robot.clickOn(inDialog(robot, "#datePayDtpick", "#saveBtn"));
        waitUntil(() -> "Successfully Updated.".equals(status.getText()));
        // The detachment is unchanged, so dmid stays 1.
        assertEquals("1.00|07:00:00|19:00:00|1", queryValue("SELECT CONCAT_WS('|', total_days, timein, timeout, dmid) FROM attendance_tbl WHERE date='2026-06-02'"));
        robot.interact(() -> ((Stage) status.getScene().getWindow()).close());

        // The edited day now adds 1 to the worked day's 1, giving 2.00.
        waitUntil(() -> "2.00".equals(postedRow(robot, "Dela Cruz, Juan").getTotalDays()));
        TableView<AttendanceObject> rows = robot.lookup("#attendanceTblv").query();
        // The edited day is the first row, and it shows the new time in.
        waitUntil(() -> rows.getItems().size() == 2 && "07:00:00".equals(rows.getItems().get(0).getTmIN()));
        assertFalse(robot.lookup("#datePayDtpick").tryQuery().isPresent());
    }

    /** Issue 16: saving an edit keeps the row's custom daily wage rate and moves the row to the employee whose name is typed. */
    @Test
    void editAttendanceKeepsTheCustomRateAndTakesTheTypedName(FxRobot robot) throws Exception {
        // custom_dwr 480 differs from Alpha's 450, so the form showing 480 proves it kept the
        // row's own rate.
        execute("INSERT INTO attendance_tbl (empid, dmid, date, total_days, timein, timeout, rates, file, custom_dwr, created_at) VALUES "
                + "(1, 1, '2026-06-02', 1, '06:00:00', '18:00:00', '500', 'File', '480', NOW())");
        openAttendanceTab(robot, "Alpha Post");
        openEditAttendance(robot, 1, "2026-06-02", "1.00");
        assertEquals("480", robot.lookup("#dwrTxtbx").queryAs(TextField.class).getText());
        // Emptied first because pickName types into whatever the field holds.
        robot.interact(() -> robot.lookup("#nameTxtbx").queryAs(TextField.class).setText(""));
        pickName(robot, "Santos", "Santos, Maria");
        Label status = (Label) inDialog(robot, "#datePayDtpick", "#formStatusLbl");
        robot.clickOn(inDialog(robot, "#datePayDtpick", "#saveBtn"));
        waitUntil(() -> "Successfully Updated.".equals(status.getText()));
        // The row moves to employee 2 and still carries the 480 rate.
        assertEquals("2|480", queryValue("SELECT CONCAT_WS('|', empid, custom_dwr) FROM attendance_tbl WHERE date='2026-06-02'"));
    }

    /** Issue 11: a new row with no times picked is stored; editing it with the pickers empty stores NULL times. */
    @Test
    void attendanceWithoutTimesIsSavedAndEdited(FxRobot robot) throws Exception {
        ComboBox<?> dms = openNewAttendance(robot);
        robot.clickOn(dms);
        robot.interact(() -> setComboValue(dms, "Alpha Post"));
        // Alpha's rate per day appears once the detachment is applied.
        waitUntil(() -> "500".equals(robot.lookup("#totalratesTxtbx").queryAs(TextField.class).getText()));
        robot.clickOn("#totalDaysTxtbx").write("1");
        Label status = (Label) inDialog(robot, "#datePayDtpick", "#formStatusLbl");
        robot.clickOn(inDialog(robot, "#datePayDtpick", "#saveBtn"));
        waitUntil(() -> "New Attendance for Dela Cruz, Juan has been submitted.".equals(status.getText()));
        // A new row saved without picked times stores midnight for both.
        assertEquals("1.00|00:00:00|00:00:00", queryValue("SELECT CONCAT_WS('|', total_days, timein, timeout) FROM attendance_tbl WHERE empid=1 AND date='2026-06-01'"));
        robot.interact(() -> ((Stage) status.getScene().getWindow()).close());

        TextField days = openEditAttendance(robot, 1, "2026-06-01", "1.00");
        robot.interact(() -> {
            // Half a day, stored as 0.50. Clearing the pickers to null is what turns the times to
            // NULL on save.
            days.setText("0.5");
            robot.lookup("#timeInTimepicker").queryAs(JFXTimePicker.class).setValue(null);
            robot.lookup("#timeOutTimePicker").queryAs(JFXTimePicker.class).setValue(null);
        });
        Label edited = (Label) inDialog(robot, "#datePayDtpick", "#formStatusLbl");
        robot.clickOn(inDialog(robot, "#datePayDtpick", "#saveBtn"));
        waitUntil(() -> "Successfully Updated.".equals(edited.getText()));
        // IS NULL yields 1, so "1|1" means both times were stored as NULL.
        assertEquals("0.50|1|1", queryValue("SELECT CONCAT_WS('|', total_days, timein IS NULL, timeout IS NULL) FROM attendance_tbl WHERE empid=1 AND date='2026-06-01'"));
    }
}
