/*
 * UI tests driven by TestFX for the detachment form, the government contribution table and the
 * holiday calendar. Each test seeds rows with SQL through TestSupport and opens the main window
 * with openMain. It then fills controls, saves, and checks both what the tables show and what the
 * database holds. resetDatabase runs before every test, so each one starts from empty tables.
 * openMain must run before any lookup, because it waits until the Detachments list has loaded the
 * expected number of rows. Form messages are read from #formStatusLbl through status, and text is
 * set inside robot.interact so that the change runs on the FX thread.
 */
package com.lansarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansarix.model.DetachmentObject;
import com.lansarix.model.GovContriObject;
import com.lansarix.model.HolidayObject;
import java.time.LocalDate;
import java.time.Year;
import java.time.format.TextStyle;
import java.util.Locale;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/** Issue 5: detachments, government contribution table and holiday calendar, reached from the main window. */
@ExtendWith(ApplicationExtension.class)
class DetachmentsTest {

    private Stage stage;

    @BeforeEach
    void resetDatabase() throws Exception {
        // Clears all tables before each test, so the exact COUNT(*) and row-count checks below
        // only see rows that the test itself seeded or saved.
        TestSupport.resetDatabase();
    }

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
    }

    /** Starts the program, logs in as admin and waits until the Detachments list holds the given number of rows. */
    private void openMain(FxRobot robot, int rows) throws Exception {
        TestSupport.openMainWindow(robot, stage);
        robot.clickOn("Detachments");
        // Waiting for the exact row count stops later lookups from reading the list before it has
        // loaded; callers pass 0 when they seed no detachments.
        TestSupport.waitUntil(() -> detachments(robot).getItems().size() == rows);
    }

    private TableView<DetachmentObject> detachments(FxRobot robot) {
        return robot.lookup("#detachmentsTblv").query();
    }

    private void setText(FxRobot robot, String id, String text) {
        // Replaces the whole text in one FX-thread step, unlike robot.write, which types keys into
        // the existing text.
        robot.interact(() -> robot.lookup(id).queryAs(TextField.class).setText(text));
    }

    private String text(FxRobot robot, String id) {
        return robot.lookup(id).queryAs(TextField.class).getText();
    }

    private boolean status(FxRobot robot, String msg) {
        // Compares the exact message text, so any change to the form's wording makes these waits
        // time out; callers poll it because the label changes after the save runs.
        return msg.equals(robot.lookup("#formStatusLbl").queryAs(Label.class).getText());
    }

    private void closeWindowOf(FxRobot robot, String id) {
        // Closes whichever Stage owns the control with this id; the global lookup means the id
        // must belong to only one open window at that moment.
        robot.interact(() -> ((Stage) robot.lookup(id).query().getScene().getWindow()).close());
    }

    @Test
    void newDetachmentRefusesBadFormulaAndUsedNameThenSaves(FxRobot robot) throws Exception {
        // A detachment with a taken name, so the duplicate-name check can be reached later.
        TestSupport.execute("INSERT INTO detachments_tbl(dm_name, dm_isactive, govdeduction_group, created_at) VALUES('Used Name', 1, 1, NOW())");
        openMain(robot, 1);
        robot.clickOn("#newDetachmentBtn");
        TestSupport.waitUntil(() -> robot.lookup("#dmNameTxtbx").tryQuery().isPresent());
        // Save starts disabled while the form is still empty.
        assertTrue(robot.lookup("#saveBtn").query().isDisabled());
        setText(robot, "#dmNameTxtbx", "North Gate");
        robot.clickOn("#dmStatusChkbx");
        robot.clickOn("#dmRateTxtbx").write("520.50");
        robot.clickOn("#dmDWRTxtbx").write("500");
        robot.clickOn("#dmWithHPWeekDayOnlyChkbx");
        // Selects by index; the saved row below stores govdeduction_group 3 for index 2, so the
        // stored group is the index plus one.
        robot.interact(() -> robot.lookup("#setGroupCmbx").queryAs(ComboBox.class).getSelectionModel().select(2));
        setText(robot, "#regularOTTxtbx", "pr/8*1.25*nod");
        setText(robot, "#serviceIncentiveTxtbx", "dw*5/12");
        // The unbalanced parenthesis makes the night differential formula invalid, so the save
        // must stop before any insert, as the zero count shows.
        setText(robot, "#ndTxtbx", "ndiff*(");
        robot.clickOn("#saveBtn");
        TestSupport.waitUntil(() -> status(robot, "Invalid Expression on Night Differential"));
        assertEquals("0", TestSupport.queryValue("SELECT COUNT(*) FROM detachments_tbl WHERE dm_name='North Gate'"));

        // With a valid formula but the seeded name, the duplicate-name message must appear and the
        // table must still hold only the seeded row.
        setText(robot, "#ndTxtbx", "ndiff*0.1+sil");
        setText(robot, "#dmNameTxtbx", "Used Name");
        robot.clickOn("#saveBtn");
        TestSupport.waitUntil(() -> status(robot, "\"Used Name\" is already exist, please try another name."));
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM detachments_tbl"));

        setText(robot, "#dmNameTxtbx", "North Gate");
        robot.clickOn("#saveBtn");
        // A successful new save closes the form and reloads the list; the new detachment is
        // expected as the first row.
        TestSupport.waitUntil(() -> !robot.lookup("#dmNameTxtbx").tryQuery().isPresent() && detachments(robot).getItems().size() == 2);
        DetachmentObject row = detachments(robot).getItems().get(0);
        assertEquals("North Gate", row.getDmName());
        assertEquals("ACTIVE", row.getStatus());
        assertEquals("520.50", row.getRate());
        assertEquals("500", row.getNumOfDays());
        // The weekday-only holiday pay box checked above is reported as YES.
        assertEquals("YES", row.getTAPR());
        // Weekday-only holiday pay is stored as 2 in dm_with_holidaypay, the combo's third entry
        // as group 3, and the unticked static OT box as 0.
        assertEquals("1|520.50|500|2|3|pr/8*1.25*nod|dw*5/12|ndiff*0.1+sil|0", TestSupport.queryValue("SELECT CONCAT_WS('|', dm_isactive, dm_rate_perday, "
                + "dm_dailywagerate, dm_with_holidaypay, govdeduction_group, regular_ot, service_incentive, night_differential, static_ot_hrs) "
                + "FROM detachments_tbl WHERE dm_name='North Gate'"));
        // A margin left empty is stored as NULL, not as an empty string.
        assertNull(TestSupport.queryValue("SELECT margin FROM detachments_tbl WHERE dm_name='North Gate'"));
    }

    @Test
    void editDetachmentLoadsValuesAndPostingSummaryAndUpdates(FxRobot robot) throws Exception {
        // Fixed id 7 lets the postings below point to this detachment; holiday pay 1 and static OT
        // 1 decide which checkboxes the form must show ticked.
        TestSupport.execute("INSERT INTO detachments_tbl(id, dm_name, dm_isactive, dm_rate_perday, dm_dailywagerate, dm_with_holidaypay, govdeduction_group, "
                + "regular_ot, margin, static_ot_hrs, created_at) VALUES(7, 'Alpha Site', 1, '450', '400', 1, 2, 'pr/8', '10', 1, NOW())");
        // Three postings with empstatus 1, 0 and 3, which the summary label counts as Active,
        // Inactive and Other.
        TestSupport.execute("INSERT INTO posting_tbl(empid, dmid, empstatus) VALUES(1, 7, 1), (2, 7, 0), (3, 7, 3)");
        openMain(robot, 1);
        // The Posted column counts all three postings whatever their status.
        assertEquals("3", detachments(robot).getItems().get(0).getPosted());
        robot.doubleClickOn("Alpha Site");
        // The window appears before its fields are filled, so the wait also requires the loaded
        // name.
        TestSupport.waitUntil(() -> robot.lookup("#dmNameTxtbx").tryQuery().isPresent() && "Alpha Site".equals(text(robot, "#dmNameTxtbx")));
        assertEquals("(3) 1 Active, 1 Inactive, 1 Other", robot.lookup("#totalPostedLbl").queryAs(Label.class).getText());
        assertEquals("450", text(robot, "#dmRateTxtbx"));
        assertEquals("400", text(robot, "#dmDWRTxtbx"));
        assertEquals("pr/8", text(robot, "#regularOTTxtbx"));
        assertEquals("10", text(robot, "#marginTxtbx"));
        // Stored group 2 is shown as GROUP B, matching the index-plus-one mapping used when
        // saving.
        assertEquals("GROUP B", robot.lookup("#setGroupCmbx").queryAs(ComboBox.class).getValue());
        assertTrue(robot.lookup("#dmStatusChkbx").queryAs(CheckBox.class).isSelected());
        assertTrue(robot.lookup("#dmWithHPChkbx").queryAs(CheckBox.class).isSelected());
        // dm_with_holidaypay 1 ticks the plain holiday pay box and leaves the weekday-only box
        // unticked.
        assertFalse(robot.lookup("#dmWithHPWeekDayOnlyChkbx").queryAs(CheckBox.class).isSelected());
        assertTrue(robot.lookup("#dmStaticHrsOTChkbx").queryAs(CheckBox.class).isSelected());

        robot.clickOn("#dmRateTxtbx");
        setText(robot, "#dmRateTxtbx", "600");
        // Unticking status must store dm_isactive as 0.
        robot.clickOn("#dmStatusChkbx");
        robot.clickOn("#saveBtn");
        // When editing, the form stays open and reports success instead of closing as it does for
        // a new detachment.
        TestSupport.waitUntil(() -> status(robot, "Successfully updated."));
        assertEquals("Alpha Site|0|600|400|1|2|pr/8|10", TestSupport.queryValue("SELECT CONCAT_WS('|', dm_name, dm_isactive, dm_rate_perday, "
                + "dm_dailywagerate, dm_with_holidaypay, govdeduction_group, regular_ot, margin) FROM detachments_tbl WHERE id=7"));
        // Closing the form triggers the list refresh, which is awaited through the new rate.
        closeWindowOf(robot, "#dmNameTxtbx");
        TestSupport.waitUntil(() -> "600".equals(detachments(robot).getItems().get(0).getRate()));
        assertEquals("INACTIVE", detachments(robot).getItems().get(0).getStatus());
    }

    @Test
    void contributionTableShowsBracketsByTypeAndGroupAddsAndDeletes(FxRobot robot) throws Exception {
        // Two sss brackets in group 1, one in group 2 and one philhealth bracket in group 2, so
        // filtering by type and group can be checked.
        TestSupport.execute("INSERT INTO gov_contribution_tbl(id, type, salary_from, salary_to, er, ee, `group`) VALUES"
                + "(1, 'sss', 1000, 1999.99, 100, 50.5, 1), (2, 'sss', 2000, 2999.99, 200, 100, 1), (3, 'sss', 1000, 4999.99, 300, 150, 2), "
                + "(4, 'philhealth', 0, 9999.99, 137.5, 137.5, 2)");
        openMain(robot, 0);
        robot.clickOn("#newDetachmentBtn");
        TestSupport.waitUntil(() -> robot.lookup("#contributionTableBtn").tryQuery().isPresent());
        robot.clickOn("#contributionTableBtn");
        // The table opens with the two group 1 sss brackets.
        TestSupport.waitUntil(() -> robot.lookup("#tableview").tryQuery().isPresent() && brackets(robot).getItems().size() == 2);
        // The contribution window's root; later lookups start from it because the detachment form
        // behind it also has #setGroupCmbx and #saveBtn.
        Node gov = brackets(robot).getScene().getRoot();
        assertEquals("GROUP A", robot.from(gov).lookup("#setGroupCmbx").queryAs(ComboBox.class).getValue());
        GovContriObject first = brackets(robot).getItems().get(0);
        // Amounts show two decimals and the total is er plus ee: 100.00 + 50.50 = 150.50.
        assertEquals("1000.00|1999.99|100.00|50.50|150.50", String.join("|", first.getRangeFrom(), first.getRangeTo(), first.getER(), first.getEE(), first.getTotal()));

        robot.clickOn(robot.from(gov).lookup("#setGroupCmbx").queryAs(Node.class)).clickOn("GROUP B");
        // GROUP B sss holds one bracket: 300 + 150 = 450.00.
        TestSupport.waitUntil(() -> brackets(robot).getItems().size() == 1 && "450.00".equals(brackets(robot).getItems().get(0).getTotal()));
        robot.clickOn("#categoryListCmbx").clickOn("Phil-Health");
        // Phil-Health in GROUP B: 137.5 + 137.5 = 275.00.
        TestSupport.waitUntil(() -> brackets(robot).getItems().size() == 1 && "275.00".equals(brackets(robot).getItems().get(0).getTotal()));

        Node addBtn = robot.from(gov).lookup("#saveBtn").query();
        assertTrue(addBtn.isDisabled());
        setText(robot, "#salaryFromTxtbx", "10000");
        setText(robot, "#salaryToTxtbx", "19999.99");
        setText(robot, "#erTxtbx", "250");
        setText(robot, "#eeTxtbx", "250");
        robot.clickOn(addBtn);
        // The new bracket is listed second with 250 + 250 = 500.00, and the inputs are cleared
        // after the add.
        TestSupport.waitUntil(() -> brackets(robot).getItems().size() == 2 && "500.00".equals(brackets(robot).getItems().get(1).getTotal()));
        assertEquals("", text(robot, "#erTxtbx"));
        // The new bracket takes the currently selected type and group; id>4 picks only the row
        // added here.
        assertEquals("philhealth|10000.00|19999.99|250.00|250.00|2", TestSupport.queryValue("SELECT CONCAT_WS('|', type, salary_from, salary_to, er, ee, `group`) "
                + "FROM gov_contribution_tbl WHERE id>4"));

        // Clicking the first row's action label deletes the seeded philhealth bracket, id 4,
        // leaving only the new bracket.
        robot.clickOn(robot.from(brackets(robot)).lookup(".table-row-cell .label").nth(0).queryAs(Node.class));
        TestSupport.waitUntil(() -> brackets(robot).getItems().size() == 1 && "500.00".equals(brackets(robot).getItems().get(0).getTotal()));
        assertEquals("4", TestSupport.queryValue("SELECT COUNT(*) FROM gov_contribution_tbl"));
        assertEquals("0", TestSupport.queryValue("SELECT COUNT(*) FROM gov_contribution_tbl WHERE id=4"));
        // The contribution window is closed first; both lookups use ids that are open in only one
        // window at that point.
        closeWindowOf(robot, "#tableview");
        closeWindowOf(robot, "#dmNameTxtbx");
    }

    /**
     * The holiday calendar also uses #tableview, so this lookup works only while the contribution
     * window is the one showing it.
     */
    private TableView<GovContriObject> brackets(FxRobot robot) {
        return robot.lookup("#tableview").query();
    }

    @Test
    void holidayCalendarAddsListsWithWeekdayAndRemoves(FxRobot robot) throws Exception {
        openMain(robot, 0);
        robot.clickOn("#holidayLink");
        TestSupport.waitUntil(() -> robot.lookup("#descriptTxtbx").tryQuery().isPresent());
        TableView<HolidayObject> table = robot.lookup("#tableview").query();
        assertTrue(robot.lookup("#regularTypeRdBtn").queryAs(RadioButton.class).isSelected());
        // The year picked here does not matter, because only month and day are stored, as the
        // query below shows.
        robot.interact(() -> robot.lookup("#datePayDtpick").queryAs(DatePicker.class).setValue(LocalDate.of(2026, 12, 25)));
        assertTrue(robot.lookup("#saveBtn").query().isDisabled());
        setText(robot, "#descriptTxtbx", "Christmas Day");
        // Special type is stored as category 1 and listed as SNW.
        robot.clickOn("#specialTypeRdBtn");
        robot.clickOn("#saveBtn");
        TestSupport.waitUntil(() -> table.getItems().size() == 1);
        HolidayObject hol = table.getItems().get(0);
        // The listed weekday is computed for the current year, so the expected value is computed
        // the same way.
        String weekday = LocalDate.of(Year.now().getValue(), 12, 25).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        assertEquals("25 Dec|" + weekday + "|Christmas Day|SNW", String.join("|", hol.getDate(), hol.getDay(), hol.getDescription(), hol.getCategory()));
        assertEquals("12-25|Christmas Day|1", TestSupport.queryValue("SELECT CONCAT_WS('|', holiday_date, description, category) FROM holidays_tbl"));
        // After a save the description is cleared, so Save is disabled again.
        assertEquals("", text(robot, "#descriptTxtbx"));
        assertTrue(robot.lookup("#saveBtn").query().isDisabled());

        // The row's action label removes the holiday from both the list and holidays_tbl.
        robot.clickOn(robot.from(table).lookup(".table-row-cell .label").queryAs(Node.class));
        TestSupport.waitUntil(() -> table.getItems().isEmpty());
        assertEquals("0", TestSupport.queryValue("SELECT COUNT(*) FROM holidays_tbl"));
    }
}
