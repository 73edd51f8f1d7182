/*
 * UI tests of the payroll screens, run against a database seeded before each test with one
 * detachment, two employees with ten attendance days from the current pay-period start,
 * contribution brackets, a cash advance and DTR rows. Each test opens the main window and usually
 * the payroll summary through openSummary. It reads figures back from tables and labels with the
 * small lookup helpers, then checks payroll_tbl, posting_tbl, deduction_tbl and the other tables
 * with queryValue. START and END fix the current half-month period, which seed, the imported
 * sheets and the assertions all share. Import tests write workbooks with Apache POI, and the
 * export test reads the program's workbook back.
 */
package com.lansarix;

import static com.lansarix.TestSupport.execute;
import static com.lansarix.TestSupport.queryValue;
import static com.lansarix.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lansarix.PayrollSummaryController.EarningModel;
import com.lansarix.PayrollSummaryController.ODObject;
import com.lansarix.model.DMDTRObject;
import com.lansarix.model.DetachmentObject;
import com.lansarix.model.PayrollObject;
import java.time.LocalDate;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

/** Payroll (issue 7): payroll summary, posting, deductions, posting info, ATM cards, export and import. */
@ExtendWith(ApplicationExtension.class)
class PayrollTest {

    /**
     * The period starts on the 1st up to the 15th of the month and on the 16th after it; on the
     * 20th, START is the 16th.
     */
    static final LocalDate START = LocalDate.now().getDayOfMonth() <= 15 ? LocalDate.now().withDayOfMonth(1) : LocalDate.now().withDayOfMonth(16);
    /**
     * The period ends on the 15th when it starts on the 1st, else on the last day of the month, so
     * a period starting on the 16th of a 30-day month ends on the 30th.
     */
    static final LocalDate END = START.getDayOfMonth() == 1 ? START.withDayOfMonth(15) : START.withDayOfMonth(START.lengthOfMonth());

    private Stage stage;

    @Start
    void start(Stage stage) {
        this.stage = stage;
    }

    /** ALPHA SITE (rate 500, DWR 450, group A, 13th month dw*nod/12, uniform 10/day); Juan (ATM card, 13th month and
     *  uniform allowance on) and Maria, 10 days each from the period start; SSS/PhilHealth/HDMF brackets; a Cash Advance
     *  of 1,000 at 300 per payroll for Juan; a DTR record per employee. */
    @BeforeEach
    void seed() throws Exception {
        // Runs first so every seed below goes into a freshly reset database.
        TestSupport.resetDatabase();
        execute("INSERT INTO detachments_tbl (id, dm_name, dm_isactive, dm_rate_perday, dm_dailywagerate, dm_with_holidaypay, govdeduction_group, "
                + "thirty_month_pay, uniform_allowance, created_at) VALUES (1, 'ALPHA SITE', 1, '500', '450', 1, 1, 'dw*nod/12', '10', NOW())");
        execute("INSERT INTO employees_tbl (id, empid, lastname, firstname, atm_num, atm_status) VALUES (1, 'E-001', 'Dela Cruz', 'Juan', '1234', 1), "
                + "(2, 'E-002', 'Santos', 'Maria', NULL, 0)");
        execute("INSERT INTO posting_tbl (empid, dmid, empstatus, pay_freq, thirty_month_pay, uniform_allowance) VALUES (1, 1, 1, 1, 1, 1), (2, 1, 1, 1, 0, 0)");
        // The cross join of the offsets in seq_0_to_9 with both employees gives each employee ten
        // one-day rows at rate 500, from START to START plus nine days.
        execute("INSERT INTO attendance_tbl (empid, dmid, date, total_days, rates, created_at) SELECT e.id, 1, DATE_ADD('" + START + "', INTERVAL s.seq DAY), 1, '500', NOW() "
                + "FROM seq_0_to_9 s, employees_tbl e");
        execute("INSERT INTO gov_contribution_tbl (type, salary_from, salary_to, er, ee, `group`, created_at) VALUES ('SSS', 0, 10000, 800, 400, 1, NOW()), "
                + "('PhilHealth', 0, 10000, 200, 200, 1, NOW()), ('HDMF', 0, 10000, 100, 100, 1, NOW())");
        execute("INSERT INTO deduction_tbl (id, empid, dmid, date, description, category, amount, installment, created_at) VALUES "
                + "(1, 1, 1, '" + START + "', 'Cash Advance', 'Other Deduction', 1000, 300, NOW())");
        // Each employee gets one DTR row spanning the whole period; the posting and reset tests
        // act on these rows.
        execute("INSERT INTO dtr_tbl (empid, dmid, date, date_end, created_at) VALUES (1, 1, '" + START + "', '" + END + "', NOW()), (2, 1, '" + START + "', '" + END + "', NOW())");
    }

    /**
     * Opens the main window through TestSupport on the stage stored by start.
     */
    void startAndLogin(FxRobot robot) throws Exception {
        TestSupport.openMainWindow(robot, stage);
    }

    /** Picks ALPHA SITE, puts the employee in the posted list (as the attendance list shows it) and opens the payroll summary. */
    static void openSummary(FxRobot robot, String empID, String empName) throws Exception {
        TableView<DetachmentObject> dms = robot.lookup("#detachmentsTblv").query();
        // The wait for the one seeded detachment keeps the selection from running on an empty
        // table.
        waitUntil(() -> dms.getItems().size() == 1);
        robot.interact(() -> {
            dms.getSelectionModel().select(0);
            // Tab index 2 is the one that holds the posted employee list.
            robot.lookup("#mainTabPane").queryAs(TabPane.class).getSelectionModel().select(2);
        });
        // Gives the tab switch time to settle before the posted table is filled.
        WaitForAsyncUtils.sleep(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        TableView<DMDTRObject> posted = robot.lookup("#postedEmpTblv").query();
        robot.interact(() -> {
            // The list is set to one DMDTRObject for the given id and name, so the summary opens
            // for that employee alone.
            posted.getItems().setAll(new DMDTRObject("1", empID, empName, "10", "0", null, null, null, null, false, true, false, false, false, "1", "0", "1", false));
            posted.getSelectionModel().select(0);
        });
        robot.clickOn("#payrollSummaryBtn");
        // A non-empty net pay label is the sign that the summary has computed its figures.
        waitUntil(() -> !robot.lookup("#totalNetPayLbl").queryAs(Label.class).getText().isEmpty());
    }

    static String earning(FxRobot robot, String description) {
        // Returns the amount text as formatted on screen, e.g. "5,000.00".
        return earningRow(robot, description).getAmount();
    }

    static EarningModel earningRow(FxRobot robot, String description) {
        TableView<EarningModel> tv = robot.lookup("#earningsTblv").query();
        // Optional.get throws NoSuchElementException when no earning row has that description.
        return tv.getItems().stream().filter(m -> description.equals(m.getDescription())).findFirst().get();
    }

    static ODObject deduction(FxRobot robot, String type) {
        TableView<ODObject> tv = robot.lookup("#deductionTblv").query();
        // Returns null when the type is absent, so waits can test for a deduction appearing or
        // disappearing.
        return tv.getItems().stream().filter(m -> type.equals(m.getDeductionType())).findFirst().orElse(null);
    }

    static String text(FxRobot robot, String query) {
        return robot.lookup(query).queryAs(Label.class).getText();
    }

    /** Job 1: earnings, contributions by bracket and group, deductions with balance, net pay; an earning checkbox updates posting_tbl. */
    @Test
    void payrollSummaryShowsFiguresAndEarningCheckboxUpdatesPosting(FxRobot robot) throws Exception {
        startAndLogin(robot);
        openSummary(robot, "1", "Dela Cruz, Juan");
        assertEquals("Dela Cruz, Juan", text(robot, "#empNameLbl"));
        assertEquals("ALPHA SITE", text(robot, "#dmNameLbl"));
        // Regular Day is 10 days × 500 = 5,000; 13th Month is dw*nod/12 = 450 × 10 / 12 = 375;
        // Uniform Allowance is 10 × 10 days = 100.
        assertEquals("5,000.00", earning(robot, "Regular Day"));
        assertEquals("375.00", earning(robot, "13th Month Pay"));
        assertEquals("100.00", earning(robot, "Uniform Allowance"));
        assertEquals("5,100.00", earning(robot, "Gross Pay"));
        // Each employee share is half its bracket's ee value (SSS 400 → 200, PhilHealth 200 → 100,
        // HDMF 100 → 50), and EMPLOYER SHARE 550 is half of the er sum 800 + 200 + 100.
        assertEquals("550.00", deduction(robot, "EMPLOYER SHARE").getAmount());
        assertEquals("200.00", deduction(robot, "SSS").getAmount());
        assertEquals("100.00", deduction(robot, "PHILHEALTH").getAmount());
        assertEquals("50.00", deduction(robot, "HDMF").getAmount());
        assertEquals("300.00", deduction(robot, "CASH ADVANCE").getAmount());
        // The 300 installment leaves 1,000 − 300 = 700 of the cash advance.
        assertEquals("700.00", deduction(robot, "CASH ADVANCE").getBalance());
        // Net pay is 5,100 − 200 − 100 − 50 − 300 = 4,450; the 550 employer share is not taken
        // from it.
        assertEquals("4,450.00", text(robot, "#totalNetPayLbl"));

        TableView<EarningModel> tv = robot.lookup("#earningsTblv").query();
        // Scrolling to the last row makes the table create a cell for the Uniform Allowance row,
        // since a table only builds cells for rows on screen.
        robot.interact(() -> tv.scrollTo(tv.getItems().size() - 1));
        TableRow<?> row = robot.lookup(".table-row-cell").queryAllAs(TableRow.class).stream()
                .filter(r -> r.getItem() instanceof EarningModel && "Uniform Allowance".equals(((EarningModel) r.getItem()).getDescription())).findFirst().get();
        robot.clickOn((Node) robot.from(row).lookup(".jfx-check-box").query());
        // Unticking the allowance takes its 100 off the figures, so net pay becomes 4,450 − 100 =
        // 4,350, and posting_tbl stores the switch as 0.
        waitUntil(() -> "4,350.00".equals(text(robot, "#totalNetPayLbl")));
        assertEquals("0.00", earning(robot, "Uniform Allowance"));
        assertEquals("0", queryValue("SELECT uniform_allowance FROM posting_tbl WHERE empid=1 AND dmid=1"));
    }

    /** Job 2: Post writes payroll_tbl and approves the DTR, the Payroll list shows it and opens it as posted, without Reset; Reset removes a pending one. */
    @Test
    void postPayrollListsItAndResetRemovesPending(FxRobot robot) throws Exception {
        startAndLogin(robot);
        openSummary(robot, "1", "Dela Cruz, Juan");
        // The post button is enabled only after the summary is ready, so clicking earlier could be
        // lost.
        waitUntil(() -> !robot.lookup("#postBtn").query().isDisabled());
        robot.clickOn("#postBtn");
        // One open window means the summary window closed after posting.
        waitUntil(() -> Window.getWindows().size() == 1);
        // GP and NetPay match the summary, the cash advance value is the 300 installment, and
        // ATMReleased equals the net pay for Juan, whose seeded atm_status is 1.
        assertEquals("5100.00|4450.00|300.00|1|200.00|4450.00|1575.00", queryValue("SELECT CONCAT_WS('|', GP, NetPay, `Cash Advance_value`, `Cash Advance`, SSS, "
                + "ATMReleased, CashReleased) FROM payroll_tbl WHERE empid=1 AND dmid=1 AND date='" + START + "' AND date_end='" + END + "'"));
        assertNotNull(queryValue("SELECT approved_at FROM dtr_tbl WHERE empid=1"));

        // Tab index 3 is the Payroll list.
        robot.interact(() -> robot.lookup("#mainTabPane").queryAs(TabPane.class).getSelectionModel().select(3));
        TableView<PayrollObject> payroll = robot.lookup("#payrollTblv").query();
        waitUntil(() -> payroll.getItems().size() == 1);
        assertEquals("Dela Cruz, Juan", payroll.getItems().get(0).getEmpname());
        assertEquals("4,450.00", payroll.getItems().get(0).getPRNP());
        robot.interact(() -> payroll.getSelectionModel().select(0));
        robot.clickOn("#openPayrollBtn");
        // A posted payroll opens with a "posted at" status and without its Post and Reset buttons.
        waitUntil(() -> text(robot, "#prStatusLbl").startsWith("posted at"));
        assertEquals("4,450.00", text(robot, "#totalNetPayLbl"));
        assertFalse(robot.lookup("#postBtn").query().isVisible());
        assertFalse(robot.lookup("#clearLogs_btn").query().isVisible());
        // The summary window is found through the stage that holds its post button.
        robot.interact(() -> ((Stage) robot.lookup("#postBtn").query().getScene().getWindow()).close());

        openSummary(robot, "2", "Santos, Maria");
        // replaceAll drops everything up to the last " - ", leaving only the status word.
        assertEquals("pending", text(robot, "#prStatusLbl").replaceAll(".* - ", ""));
        robot.clickOn("#clearLogs_btn");
        waitUntil(() -> Window.getWindows().size() == 1);
        // Reset deletes Maria's pending DTR row and leaves Juan's posted one, so one row remains.
        assertNull(queryValue("SELECT id FROM dtr_tbl WHERE empid=2"));
        assertEquals("1", queryValue("SELECT COUNT(*) FROM dtr_tbl"));
    }

    /** Job 3: a deduction added from the payroll summary (AddCashAdvance, type 3) is listed and lowers net pay; an unpaid one is removed. */
    @Test
    void deductionFromPayrollAddedAndRemoved(FxRobot robot) throws Exception {
        startAndLogin(robot);
        openSummary(robot, "1", "Dela Cruz, Juan");
        robot.clickOn("#addDeduction_btn");
        waitUntil(() -> robot.lookup("#amountTxtbx").tryQuery().isPresent());
        assertEquals("Dela Cruz, Juan|ALPHA SITE", robot.lookup("#nameTxtbx").queryTextInputControl().getText() + "|"
                + robot.lookup("#detachmentSelected_tf").queryTextInputControl().getText());
        robot.clickOn("#deductionTypesCmbx").clickOn("Uniform");
        robot.clickOn("#amountTxtbx").write("500").clickOn("#installmentAmountTxtbx").write("250");
        // The lookup is limited to the dialog's own scene, so the save button of any other open
        // window cannot match.
        robot.clickOn((Node) robot.from(robot.lookup("#amountTxtbx").query().getScene().getRoot()).lookup("#saveBtn").query());
        waitUntil(() -> deduction(robot, "UNIFORM") != null);
        assertEquals("250.00|250.00", deduction(robot, "UNIFORM").getAmount() + "|" + deduction(robot, "UNIFORM").getBalance());
        // The new deduction takes its 250 installment off net pay: 4,450 − 250 = 4,200, with 500 −
        // 250 = 250 left as balance.
        assertEquals("4,200.00", text(robot, "#totalNetPayLbl"));
        assertEquals("1|1|" + START + "|Uniform|Other Deduction|500.00|250.00", queryValue("SELECT CONCAT_WS('|', empid, dmid, date, description, category, amount, installment) FROM deduction_tbl WHERE id=2"));

        TableRow<?> row = robot.lookup("#deductionTblv").lookup(".table-row-cell").queryAllAs(TableRow.class).stream()
                .filter(r -> r.getItem() != null && "UNIFORM".equals(((ODObject) r.getItem()).getDeductionType())).findFirst().get();
        // The row's remove control is the label that carries a tooltip.
        robot.clickOn((Node) robot.from(row).lookup(".label").queryAll().stream().filter(l -> ((Label) l).getTooltip() != null).findFirst().get());
        waitUntil(() -> deduction(robot, "UNIFORM") == null && "4,450.00".equals(text(robot, "#totalNetPayLbl")));
        // Removing the unpaid deduction restores net pay to 4,450 and leaves only the seeded cash
        // advance in deduction_tbl.
        assertEquals("1", queryValue("SELECT COUNT(*) FROM deduction_tbl"));
    }

    static void closeWindowOf(FxRobot robot, String query) {
        // Closes the stage of whichever window holds the first node matching the query.
        robot.interact(() -> ((Stage) robot.lookup(query).query().getScene().getWindow()).close());
    }

    /** Job 4: posting info saved to posting_tbl; shifts added, listed in time order and removed; the contribution table opens on the chosen group. */
    @Test
    void postingInfoShiftsAndContributionGroup(FxRobot robot) throws Exception {
        startAndLogin(robot);
        openSummary(robot, "1", "Dela Cruz, Juan");
        robot.clickOn("#postingOption_btn");
        waitUntil(() -> !robot.lookup("#payFreqBMRdBtn").query().isDisabled());
        assertEquals("ACTIVE", robot.lookup("#empStatusCmbx").queryComboBox().getValue());
        assertFalse(robot.lookup("#statusUntilDtpckr").query().isDisabled());
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM. dd, yyyy", java.util.Locale.ENGLISH);
        // The posted dates run from START to START plus nine days with ten days counted; for a
        // period starting on the 16th the label reads "… 16, … ~ … 25, … | 10.00 day(s)".
        assertEquals(START.format(f) + " ~ " + START.plusDays(9).format(f) + " | 10.00 day(s)", text(robot, "#datePostedLbl"));

        robot.clickOn("#addShiftScedBtn");
        waitUntil(() -> robot.lookup("#addBtn").tryQuery().isPresent());
        TableView<com.lansarix.model.ShiftSchedules> shifts = robot.lookup("#shiftTblv").query();
        for (String[] s : new String[][] {{"06:00", "18:00"}, {"22:00", "06:00"}, {"13:00", "22:00"}}) {
            // The size is read before each add, so the wait knows the add is done before the next
            // shift is set.
            int n = shifts.getItems().size();
            robot.interact(() -> {
                robot.lookup("#shiftInTimepckr").queryAs(com.jfoenix.controls.JFXTimePicker.class).setValue(java.time.LocalTime.parse(s[0]));
                robot.lookup("#shiftOutTimepckr").queryAs(com.jfoenix.controls.JFXTimePicker.class).setValue(java.time.LocalTime.parse(s[1]));
            });
            robot.clickOn("#addBtn");
            waitUntil(() -> shifts.getItems().size() == n + 1);
        }
        // The list comes back with later shift-in times first: 22:00, 13:00, then 06:00.
        assertEquals("10:00 PM|01:00 PM|06:00 AM", String.join("|", shifts.getItems().stream().map(s -> s.getShiftIn()).toArray(String[]::new)));
        // Index 1 is the 01:00 PM shift; its delete control is the label that has a graphic.
        TableRow<?> second = robot.from(shifts).lookup(".table-row-cell").queryAllAs(TableRow.class).stream().filter(r -> r.getIndex() == 1).findFirst().get();
        robot.clickOn((Node) robot.from(second).lookup(".label").queryAll().stream().filter(l -> ((Label) l).getGraphic() != null).findFirst().get());
        waitUntil(() -> shifts.getItems().size() == 2);
        // The removal also reaches shift_schedule_tbl, which keeps two rows.
        assertEquals("2", queryValue("SELECT COUNT(*) FROM shift_schedule_tbl"));
        closeWindowOf(robot, "#addBtn");

        robot.clickOn("#payFreqWRdBtn").clickOn("#empTypeRegular_RDBtn");
        robot.clickOn("#empStatusCmbx").clickOn("ON-LEAVE");
        robot.interact(() -> robot.lookup("#statusUntilDtpckr").queryAs(javafx.scene.control.DatePicker.class).setValue(END));
        robot.clickOn("#setGroupCmbx").clickOn("GROUP B");
        robot.clickOn("#noCashBondChkbx").clickOn("#postingWithAllowanceChkbx");
        robot.clickOn("#allowanceTxtbx").write("50");
        robot.clickOn("#ratePerdayTxtbx").write("550");
        // The combo must hold the two remaining shifts before one of them can be picked.
        waitUntil(() -> robot.lookup("#shiftSchedsCmbx").queryComboBox().getItems().size() == 2);
        robot.clickOn("#shiftSchedsCmbx").clickOn("06:00 AM ~ 06:00 PM");
        robot.clickOn("#savePostingBtn");
        // The saved row gives weekly pay as 0, regular type as 1, ON-LEAVE as status 3 with its
        // remark and END as its date, GROUP B as 2, both checkboxes as 1, the typed allowance and
        // rate, and 06:00:00 from the picked shift.
        waitUntil(() -> ("0|1|3|ON-LEAVE|" + END + "|2|1|1|50.00|550.00|06:00:00").equals(queryValue("SELECT CONCAT_WS('|', pay_freq, emptype, empstatus, "
                + "empstatus_remarks, empstatus_until, govdeduction_group, no_cashbond, with_allowance, allowance_amount, custom_rates, shift_in) FROM posting_tbl WHERE empid=1")));

        robot.clickOn("#contributionTableBtn");
        waitUntil(() -> robot.lookup("#categoryListCmbx").tryQuery().isPresent());
        // Lookups are limited to the contribution window's root because the posting window has its
        // own #setGroupCmbx.
        Node gov = robot.lookup("#categoryListCmbx").query().getScene().getRoot();
        assertEquals("GROUP B", robot.from(gov).lookup("#setGroupCmbx").queryComboBox().getValue());
        closeWindowOf(robot, "#categoryListCmbx");
        closeWindowOf(robot, "#savePostingBtn");
        // After the posting window closes, the summary shows the custom rate 550, so Regular Day
        // becomes 10 × 550 = 5,500.
        waitUntil(() -> "550.00".equals(earningRow(robot, "Posting Rates").getRates()));
        assertEquals("5,500.00", earning(robot, "Regular Day"));
    }

    /** Issue 19: a shift picked on one posting is not saved onto the posting picked after it. */
    @Test
    void shiftPickedOnOnePostingIsNotSavedOnTheNext(FxRobot robot) throws Exception {
        startAndLogin(robot);
        openSummary(robot, "1", "Dela Cruz, Juan");
        // The second detachment, Juan's posting there and a shift are added after login, so the
        // posting window loads them when it opens.
        execute("INSERT INTO detachments_tbl (id, dm_name, dm_isactive, created_at) VALUES (2, 'BRAVO SITE', 1, NOW())");
        execute("INSERT INTO posting_tbl (empid, dmid, empstatus, pay_freq) VALUES (1, 2, 1, 1)");
        execute("INSERT INTO shift_schedule_tbl (shift_in, shift_out, created_at) VALUES ('06:00:00', '18:00:00', NOW())");
        robot.clickOn("#postingOption_btn");
        waitUntil(() -> !robot.lookup("#payFreqBMRdBtn").query().isDisabled() && robot.lookup("#shiftSchedsCmbx").queryComboBox().getItems().size() == 1);
        robot.clickOn("#shiftSchedsCmbx").clickOn("06:00 AM ~ 06:00 PM");
        robot.clickOn("#postedListCmbx").clickOn("BRAVO SITE");
        // The empty posted-date label shows that BRAVO SITE, which has no attendance, is loaded.
        waitUntil(() -> text(robot, "#datePostedLbl").isEmpty());
        robot.clickOn("#ratePerdayTxtbx").write("550").clickOn("#savePostingBtn");
        waitUntil(() -> "550.00".equals(queryValue("SELECT custom_rates FROM posting_tbl WHERE dmid=2")));
        // The save wrote the typed rate to BRAVO SITE's posting but no shift_in, so the shift
        // picked on ALPHA SITE did not carry over.
        assertNull(queryValue("SELECT shift_in FROM posting_tbl WHERE dmid=2"));
    }

    static Label cardAction(FxRobot robot, String tooltip) {
        // Only visible labels attached to a scene count, which skips hidden controls in the card
        // table; the method throws NoSuchElementException rather than returning null when none
        // matches.
        return robot.lookup("#cardNumbers_tbl").lookup(".label").queryAllAs(Label.class).stream()
                .filter(l -> l.getTooltip() != null && tooltip.equals(l.getTooltip().getText()) && l.isVisible() && l.getScene() != null).findFirst().get();
    }

    /** Job 5: ATM cards of an employee: totals; add a number, assign, disable with a reason, enable, unassign, delete the unassigned card; Summary, opened again, shows new totals. */
    @Test
    void atmCards(FxRobot robot) throws Exception {
        // Maria's earlier posted payroll gives the totals the Summary tab must show: 1,500 in all,
        // 1,000 by ATM and 500 in cash.
        execute("INSERT INTO payroll_tbl (empid, dmid, date, date_end, ATMCash, ATMReleased, CashReleased, approved_at) VALUES (2, 1, '2020-01-01', '2020-01-15', 1500, 1000, 500, NOW())");
        startAndLogin(robot);
        openSummary(robot, "2", "Santos, Maria");
        robot.clickOn("#atmNumberOption_btn");
        waitUntil(() -> "- - - - - - - - - -".equals(text(robot, "#currentEmpATMNumber_lbl")));
        robot.clickOn("Summary");
        waitUntil(() -> "1,500.00".equals(text(robot, "#totalPayroll_lbl")));
        assertEquals("1,000.00|500.00", text(robot, "#totalATM_lbl") + "|" + text(robot, "#totalCash_lbl"));
        robot.clickOn("ATM Cards");
        WaitForAsyncUtils.sleep(1, java.util.concurrent.TimeUnit.SECONDS); // the tab switch is animated

        robot.clickOn("#atmAction_btn").clickOn("#newATMNum_txtbx").write("5555").clickOn("#atmAction_btn");
        waitUntil(() -> "1 ROW".equals(text(robot, "#totalItems_lbl")));
        robot.clickOn(cardAction(robot, "Set as Current Account Number"));
        waitUntil(() -> "5555".equals(text(robot, "#currentEmpATMNumber_lbl")));
        assertEquals("IN USE", text(robot, "#atmCardStatus_lbl"));
        // The join is on e.id=2 only, so with one card row it pairs that card's empid with Maria's
        // employee fields.
        assertEquals("2|5555|1", queryValue("SELECT CONCAT_WS('|', c.empid, e.atm_num, e.atm_status) FROM cards_tbl c JOIN employees_tbl e ON e.id=2"));

        robot.clickOn("#disableATM_btn");
        javafx.scene.control.TextField reason = robot.lookup(".text-field").queryAllAs(javafx.scene.control.TextField.class).stream()
                .filter(t -> "enter a reason".equals(t.getPromptText())).findFirst().get();
        // The reason box is found by its prompt text, and its confirm button is the one button in
        // the same parent.
        robot.clickOn(reason).write("Lost card").clickOn((Node) robot.from(reason.getParent()).lookup(".button").query());
        waitUntil(() -> "DISABLED - Lost card".equals(text(robot, "#atmCardStatus_lbl")));
        // Disabling the card sets Maria's posting status to 6 with the reason, and her ATM status
        // to 0 with the same remark.
        assertEquals("6|Lost card|0|Lost card", queryValue("SELECT CONCAT_WS('|', p.empstatus, p.empstatus_remarks, e.atm_status, e.atm_remarks) FROM posting_tbl p JOIN employees_tbl e ON e.id=p.empid WHERE p.empid=2"));
        robot.clickOn("#disableATM_btn");
        waitUntil(() -> "IN USE".equals(text(robot, "#atmCardStatus_lbl")));
        // CONCAT_WS skips NULLs, so "1|1" means both statuses are back to 1 and both remarks are
        // NULL.
        assertEquals("1|1", queryValue("SELECT CONCAT_WS('|', p.empstatus, e.atm_status, p.empstatus_remarks, e.atm_remarks) FROM posting_tbl p JOIN employees_tbl e ON e.id=p.empid WHERE p.empid=2"));

        robot.clickOn("#removeATM_btn");
        waitUntil(() -> "- - - - - - - - - -".equals(text(robot, "#currentEmpATMNumber_lbl")));
        // Unassigning clears atm_num, shown as 0 by IFNULL, marks the employee CASH BASIS and
        // leaves the card in cards_tbl without an empid.
        assertEquals("0|CASH BASIS", queryValue("SELECT CONCAT_WS('|', IFNULL(atm_num, 0), atm_remarks) FROM employees_tbl WHERE id=2"));
        assertNull(queryValue("SELECT empid FROM cards_tbl"));
        waitUntil(() -> cardAction(robot, "Remove") != null);
        robot.clickOn(cardAction(robot, "Remove"));
        waitUntil(() -> "0 ROWS".equals(text(robot, "#totalItems_lbl")));
        assertEquals("0", queryValue("SELECT COUNT(*) FROM cards_tbl"));
        execute("INSERT INTO payroll_tbl (empid, dmid, date, date_end, ATMCash, approved_at) VALUES (2, 1, '2020-01-16', '2020-01-31', 500, NOW())");
        robot.clickOn("Summary");
        // The second payroll adds 500 to ATMCash, so the reopened Summary shows 1,500 + 500 =
        // 2,000.
        waitUntil(() -> "2,000.00".equals(text(robot, "#totalPayroll_lbl")));
    }

    /** Job 6: Export to Excel writes the period's posted payroll: one sheet per period, a row per detachment and employee, a grand total. */
    @Test
    void exportPayrollToExcel(FxRobot robot) throws Exception {
        String cols = "INSERT INTO payroll_tbl (empid, dmid, empname, dmname, date, date_end, dwr, totaldays, GP, NetPay, ATMReleased, CashReleased, TotalDeductions, "
                + "OtherDeductions, EmpShare, `13monthpay`, SSS, approved_at) VALUES ";
        // Two rows fall in the current period; the third belongs to an earlier one.
        execute(cols + "(1, 1, 'Dela Cruz, Juan', 'ALPHA SITE', '" + START + "', '" + END + "', 450, 10, 5100, 4450, 4450, 1575, 1200, 300, 550, 375, 200, NOW()), "
                + "(2, 1, 'Santos, Maria', 'ALPHA SITE', '" + START + "', '" + END + "', 450, 10, 5000, 4650, 0, 5200, 550, 0, 550, 0, 200, NOW()), "
                + "(2, 1, 'Santos, Maria', 'ALPHA SITE', '2020-01-01', '2020-01-15', 450, 10, 999, 999, 0, 999, 0, 0, 0, 0, 0, NOW())");
        // The nanoTime suffix gives each run its own file name in the temp directory.
        java.io.File out = new java.io.File(System.getProperty("java.io.tmpdir"), "prexport" + System.nanoTime() + ".xlsx");
        startAndLogin(robot);
        robot.interact(() -> robot.lookup("#mainTabPane").queryAs(TabPane.class).getSelectionModel().select(3));
        // The list shows the two rows of the current period, not the earlier one.
        waitUntil(() -> ((TableView<?>) robot.lookup("#payrollTblv").query()).getItems().size() == 2);
        robot.clickOn("#exportPayrollBtn");
        TestSupport.chooseFile(robot, javafx.scene.input.KeyCode.A, out.getAbsolutePath());
        waitUntil(() -> text(robot, "#statusLbl").startsWith("Payroll exported to"));
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(out)) {
            // The earlier period's row is not exported: the workbook has one sheet.
            assertEquals(1, wb.getNumberOfSheets());
            org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
            // For a period starting on the 16th of a 30-day month, the sheet is named "MMM. 16~30,
            // yyyy" in English.
            assertEquals(START.format(java.time.format.DateTimeFormatter.ofPattern("MMM. dd~", java.util.Locale.ENGLISH))
                    + END.format(java.time.format.DateTimeFormatter.ofPattern("dd, yyyy")), sheet.getSheetName());
            assertEquals("PAYROLL SUMMARY", sheet.getRow(0).getCell(1).getStringCellValue());
            // The detachment row counts two employees and sums their GP as 5,100 + 5,000 = 10,100.
            assertEquals("ALPHA SITE|2|10100.0", sheet.getRow(7).getCell(1).getStringCellValue() + "|" + (int) sheet.getRow(7).getCell(2).getNumericCellValue()
                    + "|" + sheet.getRow(7).getCell(7).getNumericCellValue());
            assertEquals("Dela Cruz, Juan|5100.0|4450.0", sheet.getRow(8).getCell(1).getStringCellValue() + "|" + sheet.getRow(8).getCell(7).getNumericCellValue()
                    + "|" + sheet.getRow(8).getCell(25).getNumericCellValue());
            assertEquals("Santos, Maria|5200.0", sheet.getRow(9).getCell(1).getStringCellValue() + "|" + sheet.getRow(9).getCell(27).getNumericCellValue());
            // The grand total repeats the GP sum and adds net pay 4,450 + 4,650 = 9,100.
            assertEquals("GRAND TOTAL|10100.0|9100.0", sheet.getRow(11).getCell(1).getStringCellValue() + "|" + sheet.getRow(11).getCell(7).getNumericCellValue()
                    + "|" + sheet.getRow(11).getCell(25).getNumericCellValue());
        } finally {
            out.delete();
        }

        // a few thousand rows stay within the workbook's number of cell styles
        execute(cols.replace("VALUES", "SELECT 100 + seq, 2, CONCAT('Guard ', seq), 'ZULU SITE', '" + START + "', '" + END + "', 450, 10, 5000, 4500, 4500, 0, 0, 0, 0, 0, 0, NOW() FROM seq_1_to_2400"));
        // The rows inserted above turn the values list into INSERT … SELECT: 2,400 ZULU SITE
        // employees (empid 101 to 2500) at GP 5,000, which raise the grand total to 10,100 +
        // 12,000,000 = 12,010,100, printed by Double as 1.20101E7.
        java.io.File big = new java.io.File(System.getProperty("java.io.tmpdir"), "prexportbig" + System.nanoTime() + ".xlsx");
        robot.clickOn("#exportPayrollBtn");
        TestSupport.chooseFile(robot, javafx.scene.input.KeyCode.A, big.getAbsolutePath());
        // Matching the whole status text, with this file's name, keeps the message from the first
        // export from ending the wait.
        waitUntil(() -> text(robot, "#statusLbl").equals("Payroll exported to " + big.getName()));
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(big)) {
            // The grand total is the sheet's last row.
            org.apache.poi.ss.usermodel.Row total = wb.getSheetAt(0).getRow(wb.getSheetAt(0).getLastRowNum());
            assertEquals("GRAND TOTAL|1.20101E7", total.getCell(1).getStringCellValue() + "|" + total.getCell(7).getNumericCellValue());
        } finally {
            big.delete();
        }
    }

    /** Opens the import screen from the given link, picks the file and its sheet, confirms, and waits for the log line. */
    static TableView<?> importFile(FxRobot robot, String link, java.io.File file, String lastLog) throws Exception {
        javafx.application.Platform.runLater(() -> robot.lookup(link).queryAs(javafx.scene.control.Hyperlink.class).fire()); // the top bar is wider than the test screen
        waitUntil(() -> robot.lookup("#browseBtn").tryQuery().isPresent());
        robot.clickOn("#browseBtn");
        TestSupport.chooseFile(robot, javafx.scene.input.KeyCode.L, file.getAbsolutePath());
        // The sheet named PERIOD must be listed before it can be picked.
        waitUntil(() -> robot.lookup("PERIOD").tryQuery().isPresent());
        robot.clickOn("PERIOD");
        java.util.function.Predicate<javafx.scene.control.Button> yes = b -> "YES".equals(b.getText());
        waitUntil(() -> robot.lookup(".button").match(yes).tryQuery().isPresent());
        robot.interact(() -> robot.lookup(".button").match(yes).queryButton().fire()); // clicks on the JFXAlert's transparent stage get lost under Xvfb
        TableView<?> log = robot.lookup("#importTblv").query();
        // asyncFx runs logLines on the FX thread, and get waits for its result on each poll.
        waitUntil(() -> WaitForAsyncUtils.asyncFx(() -> logLines(log)).get().contains(lastLog)); // the import adds lines on the FX thread
        return log;
    }

    static String logLines(TableView<?> log) {
        // Each line is the row's detachment part, a space, then its employee part; the expected
        // texts show this space as the trailing one after "1. ALPHA SITE" and the leading one
        // before "->".
        return String.join("\n", log.getItems().stream().map(o -> ((DTRImportController.ImportDTR) o).getDmName() + " " + ((DTRImportController.ImportDTR) o).getEmpName()).toArray(String[]::new));
    }

    /** Job 7: importing a sheet makes attendance per day and postings, with a log per row: "dtr" checks gross pay, "pr" each column. */
    @Test
    void importDtrAndPayrollSheet(FxRobot robot) throws Exception {
        execute("DELETE FROM attendance_tbl");
        // Maria starts without a posting at ALPHA SITE, so the import must create it.
        execute("DELETE FROM posting_tbl WHERE empid=2");
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "primport" + System.nanoTime() + ".xlsx");
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(); java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet("PERIOD");
            String[][] rows = {{"1", "ALPHA SITE"}, {"", "Dela Cruz, Juan", "10", "5,000.00", "1.00", "300.00", "1,200.00"}, {"", "Santos, Maria", "10", "1.00"}};
            // cols maps each value's index in a row to its sheet column; Juan's "5,000.00" at
            // index 3 goes to column 7.
            int[] cols = {0, 1, 6, 7, 9, 18, 33};
            for (int r = 0; r < rows.length; r++) {
                org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(cols[c]).setCellValue(rows[r][c]);
                }
                // Column 41 gets "0" on every row, detachment rows included.
                row.createCell(41).setCellValue("0");
            }
            wb.write(fos);
        }
        try {
            startAndLogin(robot);
            TableView<?> log = importFile(robot, "#importDtrLink", file, "Santos, Maria : Check GP =1.00");
            // Column 7 holds the value checked as gross pay: Juan's 5,000.00 equals 10 days × 500
            // and passes, while Maria's 1.00 does not.
            assertEquals("1. ALPHA SITE \n -> Dela Cruz, Juan : Setup DTR Done\n -> Dela Cruz, Juan : Check GP =5,000.00 Passed\n"
                    + " -> Santos, Maria : Setup DTR Done\n -> Santos, Maria : Check GP =1.00 !Equal", logLines(log));
            // The import writes one attendance row per day of the period, whose day counts add up
            // to the sheet's 10 days; a 1st-to-15th period gives 15 rows summing 10.00.
            assertEquals((END.getDayOfMonth() - START.getDayOfMonth() + 1) + "|10.00", queryValue("SELECT CONCAT_WS('|', COUNT(*), SUM(total_days)) FROM attendance_tbl WHERE empid=1 AND dmid=1"));
            assertEquals("1", queryValue("SELECT COUNT(*) FROM posting_tbl WHERE empid=2 AND dmid=1"));
            closeWindowOf(robot, "#browseBtn");

            log = importFile(robot, "#importPrLink", file, "Setup DTR");
            // GROUP_CONCAT orders by empid, so the value is Juan's no_maxicare, then Maria's.
            waitUntil(() -> "0|1".equals(queryValue("SELECT GROUP_CONCAT(no_maxicare ORDER BY empid SEPARATOR '|') FROM posting_tbl")));
            // The payroll import reports Juan's 1.00 at column 9 as an unequal EmpShare.
            assertEquals("1. ALPHA SITE \n -> Dela Cruz, Juan : Setup DTR Done\n -> Dela Cruz, Juan : EmpShare=1.00 !Equal\n -> Santos, Maria : Setup DTR Done", logLines(log));
            assertEquals("10.00", queryValue("SELECT SUM(total_days) FROM attendance_tbl WHERE empid=2"));
        } finally {
            file.delete();
        }
    }

    /** Issue 16: the import reads an .xls sheet, takes the employee of the exact name over one whose name contains it, marks every
     *  holiday of the period, and a click on its log does not offer another import. */
    @Test
    void importTakesTheExactNameAndEveryHoliday(FxRobot robot) throws Exception {
        execute("DELETE FROM attendance_tbl");
        // "Cruz, Ana" is contained in "Dela Cruz, Ana", so only an exact name match picks employee
        // 4 over employee 3.
        execute("INSERT INTO employees_tbl (id, empid, lastname, firstname) VALUES (3, 'E-003', 'Dela Cruz', 'Ana'), (4, 'E-004', 'Cruz', 'Ana')");
        java.time.format.DateTimeFormatter md = java.time.format.DateTimeFormatter.ofPattern("MM-dd");
        // The holidays are stored as MM-dd on the third and sixth days of the period, so both fall
        // inside it.
        execute("INSERT INTO holidays_tbl (holiday_date, description, category) VALUES ('" + START.plusDays(2).format(md) + "', 'One', 0), ('" + START.plusDays(5).format(md) + "', 'Two', 1)");
        // The period length in days; a 16th-to-31st period gives 16.
        int days = END.getDayOfMonth() - START.getDayOfMonth() + 1;
        java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), "primport" + System.nanoTime() + ".xls");
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(); java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet("PERIOD");
            sheet.createRow(0).createCell(0).setCellValue("1");
            sheet.getRow(0).createCell(1).setCellValue("ALPHA SITE");
            org.apache.poi.ss.usermodel.Row row = sheet.createRow(1);
            row.createCell(1).setCellValue("Cruz, Ana");
            // Giving the whole period as days makes the import write a row for every day, so both
            // holidays are marked.
            row.createCell(6).setCellValue(String.valueOf(days));
            row.createCell(41).setCellValue("1");
            wb.write(fos);
        }
        try {
            startAndLogin(robot);
            TableView<?> log = importFile(robot, "#importDtrLink", file, "Cruz, Ana : Setup DTR");
            // Employee 4 gets one full day per date of the period and two holiday days, e.g.
            // "16|16.00|2".
            assertEquals(days + "|" + days + ".00|2", queryValue("SELECT CONCAT_WS('|', COUNT(*), SUM(total_days), SUM(isdate_holiday)) FROM attendance_tbl WHERE empid=4"));
            assertEquals("0", queryValue("SELECT COUNT(*) FROM attendance_tbl WHERE empid=3"));
            // A click on the detachment line of the log must not bring up another YES
            // confirmation.
            robot.clickOn(robot.from(log).lookup("1. ALPHA SITE").queryAs(Node.class));
            assertFalse(robot.lookup(".button").match(b -> "YES".equals(((javafx.scene.control.Button) b).getText())).tryQuery().isPresent());
        } finally {
            file.delete();
        }
    }
}
