/*
 * GUI tests for the Deductions, Collections and Reimbursements tabs and the more-details view, run
 * by a TestFX robot against a database reset before each test. Helpers insert deductions and
 * payroll payments directly, open a tab by its label, and work dialogs through their field ids.
 * Each test checks both the stored row via queryValue and the model objects of the tab's table.
 * Two tests compare the program's open database connections before and after a dialog or print, to
 * check that none are left open.
 */
package com.lansarix;

import static com.lansarix.TestSupport.execute;
import static com.lansarix.TestSupport.queryValue;
import static com.lansarix.TestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansarix.model.CashAdvanceObject;
import com.lansarix.model.CollectionObject;
import com.lansarix.model.ReimburseObject;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.stream.Collectors;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/** Issue 8: deductions, deduction history, collections, reimbursements and the more-details view. */
@ExtendWith(ApplicationExtension.class)
class DeductionsTest {

    /**
     * Filled by start and passed to TestSupport.openMainWindow. Lookups also compare against it to
     * tell dialog windows from the main one.
     */
    private Stage stage;

    @BeforeEach
    void resetDatabase() throws Exception {
        // Seeds three employees and two active detachments. The new deduction form waits for both
        // detachments to load.
        TestSupport.resetDatabase();
        execute("INSERT INTO employees_tbl (id, lastname, firstname) VALUES (1, 'Cruz', 'Juan'), (2, 'Santos', 'Ana'), (3, 'Reyes', 'Leo')");
        execute("INSERT INTO detachments_tbl (id, dm_name, dm_isactive) VALUES (1, 'Alpha', 1), (2, 'Bravo', 1)");
    }

    @Start
    void start(Stage stage) {
        this.stage = stage;
    }

    /** Starts the program, logs in and opens a tab of the main window. */
    private void openTab(FxRobot robot, String tab) throws Exception {
        TestSupport.openMainWindow(robot, stage);
        // Clicks the tab label whose text matches, out of all the .tab-label nodes.
        robot.clickOn(robot.lookup(".tab-label").match((Label l) -> tab.equals(l.getText())).queryAs(Node.class));
    }

    private static void addCashAdvance(int id, String date) throws Exception {
        // A cash advance of 1000 with a 200 installment, status 0 and tags that an edit must leave
        // untouched.
        execute("INSERT INTO deduction_tbl (id, empid, dmid, date, status, description, category, amount, installment, tags, created_at) "
                + "VALUES (" + id + ", 1, 1, '" + date + "', 0, 'Cash Advance', 'Other Deduction', 1000, 200, 'old tags', NOW())");
    }

    /** A posted (approved) payroll row of employee 1 at Alpha that took the given amount from deduction 1. */
    private static void postPayment(String date, String amount, boolean approved) throws Exception {
        // A payroll row whose `Cash Advance_value` holds the amount taken. approved_at is NOW()
        // when approved and NULL otherwise, which decides whether the payment counts.
        execute("INSERT INTO payroll_tbl (empid, dmid, date, date_end, NetPay, CashReleased, `Cash Advance`, `Cash Advance_value`, approved_at) "
                + "VALUES (1, 1, '" + date + "', '" + date + "', 0, 0, 1, " + amount + ", " + (approved ? "NOW()" : "NULL") + ")");
    }

    private static <T extends Node> T field(FxRobot robot, String id) {
        // The return type is inferred from the caller. A node of another type fails with
        // ClassCastException at the assignment.
        return robot.lookup(id).query();
    }

    private static String status(FxRobot robot) {
        // Reads the first #formStatusLbl the robot finds.
        return robot.lookup("#formStatusLbl").queryAs(Label.class).getText();
    }

    private void setDate(FxRobot robot, String id, LocalDate date) {
        // Setting the value on the FX thread avoids typing into the date editor.
        robot.interact(() -> ((DatePicker) field(robot, id)).setValue(date));
    }

    /** The program's open database connections, once the collector has let go of the unreachable ones. */
    private static int connections() throws Exception {
        // Collects garbage first so connections held only by unreachable objects can be released.
        // Tests only compare this count with a baseline taken earlier, never against a fixed
        // number.
        System.gc();
        return Integer.parseInt(queryValue("SELECT COUNT(*) FROM information_schema.processlist WHERE user='pms'"));
    }

    private void waitClosed(FxRobot robot) throws Exception {
        // A dialog counts as closed once no #saveBtn is found anywhere.
        waitUntil(() -> !robot.lookup("#saveBtn").tryQuery().isPresent());
    }

    /** Clicks the item of an open combo box list. */
    private static void pick(FxRobot robot, String item) throws Exception {
        // Waits for the list cell with exactly that text to be shown, then clicks it.
        waitUntil(() -> robot.lookup(".list-cell").match((ListCell<?> c) -> item.equals(c.getText())).tryQuery().isPresent());
        robot.clickOn(robot.lookup(".list-cell").match((ListCell<?> c) -> item.equals(c.getText())).queryAs(Node.class));
    }

    private void fillNewDeduction(FxRobot robot) throws Exception {
        robot.clickOn("#newDeductionBtn");
        // Both detachments must be loaded before the form can be filled.
        waitUntil(() -> ((ComboBox<?>) field(robot, "#detachmentListCmbx")).getItems().size() == 2);
        setDate(robot, "#dateStartPicker", LocalDate.of(2026, 12, 1));
        robot.clickOn("#nameTxtbx").write("Cru");
        // the suggestion, not the list's row of an earlier deduction
        waitUntil(() -> robot.lookup("Cruz, Juan").match((Node n) -> n.getScene().getWindow() != stage).tryQuery().isPresent());
        robot.clickOn(robot.lookup("Cruz, Juan").match((Node n) -> n.getScene().getWindow() != stage).queryAs(Node.class));
        // Typing part of the name narrows the combo's list before the item is picked.
        robot.clickOn("#detachmentListCmbx").write("Alp");
        pick(robot, "Alpha");
        robot.clickOn("#deductionTypesCmbx");
        pick(robot, "Cash Advance");
        robot.clickOn("#amountTxtbx").write("1000");
        robot.clickOn("#installmentAmountTxtbx").write("250");
        // The tags area is set directly rather than typed.
        robot.interact(() -> ((javafx.scene.control.TextArea) field(robot, "#tagsTxtbx")).setText("december"));
        // The caller decides whether to expect the dialog to close or to show a refusal.
        robot.clickOn("#saveBtn");
    }

    @Test
    void newDeductionIsSavedListedWithBalanceAndASecondOpenOneIsRefused(FxRobot robot) throws Exception {
        openTab(robot, "Deductions");
        fillNewDeduction(robot);
        waitClosed(robot);
        // Amounts are stored with two decimals, and the tags are saved as typed.
        assertEquals("1|1|2026-12-01|0|Cash Advance|Other Deduction|1000.00|250.00|december",
                queryValue("SELECT CONCAT_WS('|', empid, dmid, date, status, description, category, amount, installment, tags) FROM deduction_tbl"));
        TableView<CashAdvanceObject> table = field(robot, "#deductionsTblv");
        waitUntil(() -> table.getItems().size() == 1);
        CashAdvanceObject row = table.getItems().get(0);
        assertEquals("Cruz, Juan|Alpha|Cash Advance|1000.00|0.00",
                String.join("|", row.getEmpName(), row.getDmName(), row.getType(), row.getTotalBalance(), row.getTotalPaid()));

        fillNewDeduction(robot);
        // A second deduction for the same employee while the first still has a balance is refused,
        // and the dialog stays open.
        waitUntil(() -> status(robot).endsWith("has remaining balance."));
        assertEquals("Cruz, Juan has remaining balance.", status(robot));
        assertEquals("1", queryValue("SELECT COUNT(*) FROM deduction_tbl"));
        // Hides the refused dialog so it does not linger into the next test.
        robot.interact(() -> robot.lookup("#saveBtn").query().getScene().getWindow().hide());
    }

    @Test
    void editingADeductionWithPaymentsChangesOnlyInstallmentAndHold(FxRobot robot) throws Exception {
        addCashAdvance(1, "2026-11-01");
        postPayment("2026-11-16", "200", true);
        openTab(robot, "Deductions");
        TableView<CashAdvanceObject> table = field(robot, "#deductionsTblv");
        waitUntil(() -> table.getItems().size() == 1);
        // The one approved payment of 200 leaves 1000 − 200 = 800.
        assertEquals("800.00", table.getItems().get(0).getTotalBalance());
        robot.clickOn("Cruz, Juan").clickOn("#editDeductionBtn");
        waitUntil(() -> "Cruz, Juan".equals(((TextField) field(robot, "#nameTxtbx")).getText()));
        // Once a payment exists, the form locks type, amount, name, start date and detachment.
        // Only the installment and the hold box stay changeable.
        waitUntil(() -> ((Node) field(robot, "#deductionTypesCmbx")).isDisabled());
        assertFalse(((TextField) field(robot, "#amountTxtbx")).isEditable());
        assertFalse(((TextField) field(robot, "#nameTxtbx")).isEditable());
        assertTrue(((Node) field(robot, "#dateStartPicker")).isDisabled());
        assertTrue(((Node) field(robot, "#detachmentListCmbx")).isDisabled());
        // Double-click and eraseText clear the old value before the new one is typed.
        robot.doubleClickOn("#installmentAmountTxtbx").eraseText(10).write("300");
        robot.clickOn("#holdChkBx").clickOn("#saveBtn");
        waitClosed(robot);
        assertEquals("1|1|2026-11-01|1|Cash Advance|1000.00|300.00|old tags",
                queryValue("SELECT CONCAT_WS('|', empid, dmid, date, status, description, amount, installment, tags) FROM deduction_tbl"));
        waitUntil(() -> "300.00".equals(table.getItems().get(0).getInstallment()));
        // Hold sets status 1, which the table shows as HOLD, while the balance stays 800.
        assertEquals("HOLD|800.00", table.getItems().get(0).getStatus() + "|" + table.getItems().get(0).getTotalBalance());
    }

    @Test
    void editingADeductionWithoutPaymentsOpensItUnlocked(FxRobot robot) throws Exception {
        addCashAdvance(1, "2026-11-01");
        openTab(robot, "Deductions");
        TableView<CashAdvanceObject> table = field(robot, "#deductionsTblv");
        waitUntil(() -> table.getItems().size() == 1);
        robot.clickOn("Cruz, Juan").clickOn("#editDeductionBtn");
        // With no payments the amount loads as "1000.0" and is left editable.
        waitUntil(() -> "1000.0".equals(((TextField) field(robot, "#amountTxtbx")).getText()));
        assertTrue(((TextField) field(robot, "#amountTxtbx")).isEditable());
        assertFalse(((Node) field(robot, "#deductionTypesCmbx")).isDisabled());
        robot.doubleClickOn("#amountTxtbx").eraseText(10).write("1200");
        robot.clickOn("#saveBtn");
        waitClosed(robot);
        assertEquals("1|1|2026-11-01|0|Cash Advance|1200.00|200.00|old tags",
                queryValue("SELECT CONCAT_WS('|', empid, dmid, date, status, description, amount, installment, tags) FROM deduction_tbl"));
        // With nothing paid, the balance follows the new amount.
        waitUntil(() -> "1200.00".equals(table.getItems().get(0).getTotalBalance()));
    }

    @Test
    void historyListsThePostedPaymentsOfTheCurrentPayrollYearByDate(FxRobot robot) throws Exception {
        // The deduction starts in the earlier year, and payments are posted both before and after
        // the year turns. The last one is not approved.
        addCashAdvance(1, "2025-12-01");
        postPayment("2026-01-16", "100", true);
        postPayment("2026-03-01", "120", true);
        postPayment("2026-02-01", "150", true);
        postPayment("2025-12-16", "90", true);
        postPayment("2026-03-16", "110", false);
        openTab(robot, "Deductions");
        TableView<CashAdvanceObject> table = field(robot, "#deductionsTblv");
        waitUntil(() -> table.getItems().size() == 1);
        robot.clickOn("Cruz, Juan").clickOn("#historyDeductionBtn");
        // The dialog brings a second #deductionsTblv, so two must exist before the dialog's one is
        // picked out by its window.
        waitUntil(() -> robot.lookup("#deductionsTblv").queryAll().size() == 2 && robot.lookup("#empNameLbl").tryQuery().isPresent());
        TableView<DeductionHistoryController.DeductionHistory> dialogTable = robot.lookup("#deductionsTblv").match(n -> n.getScene().getWindow() != stage).query();
        waitUntil(() -> dialogTable.getItems().size() == 3);
        // Only the three approved payments of the later year appear, newest first. The
        // earlier-year payment and the unapproved one are left out.
        assertEquals("Mar. 01, 2026 120.00|Feb. 01, 2026 150.00|Jan. 16, 2026 100.00",
                dialogTable.getItems().stream().map(h -> h.getDate() + " " + h.getAmount()).collect(Collectors.joining("|")));
        assertEquals("Cruz, Juan|Alpha", robot.lookup("#empNameLbl").queryAs(Label.class).getText() + "|" + robot.lookup("#dmNameLbl").queryAs(Label.class).getText());
        // The balance view still counts every approved payment: 100 + 120 + 150 + 90 = 460. The
        // unapproved 110 is not included.
        assertEquals("460.00", queryValue("SELECT paid FROM deductions_balance_view WHERE id=1"));
        robot.interact(() -> dialogTable.getScene().getWindow().hide());
    }

    @Test
    void collectionsAreAddedAndEditedWithCashCheckNumberAndAttachment(FxRobot robot) throws Exception {
        File receipt = new File("/tmp/dedreceipt.pdf");
        Files.writeString(receipt.toPath(), "%PDF-1.4");
        // The attachment is copied here on save. Deleting it first lets exists() prove that this
        // save made the copy.
        File copy = new File(System.getProperty("user.dir"), "files/Documents/dedreceipt.pdf");
        copy.delete();
        openTab(robot, "Collections");
        // Baseline taken with the tab open, before any dialog.
        int base = connections();
        robot.clickOn("#newCollectionBtn");
        setDate(robot, "#dateCollectionDtpick", LocalDate.of(2026, 12, 2));
        robot.clickOn("#paymentMethodCmbx");
        pick(robot, "Cash Deposit");
        // A cash deposit has no check number, so that field is disabled.
        assertTrue(((Node) field(robot, "#checkNumTxtbx")).isDisabled());
        robot.clickOn("#receivedFromTxtbx").write("Alpha Corp");
        robot.clickOn("#depositSlipTxtbx").write("DS-1");
        setDate(robot, "#dateDepositedDtpick", LocalDate.of(2026, 12, 3));
        robot.clickOn("#amountTxtbx").write("5000.50");
        robot.clickOn("#browseBtn");
        TestSupport.chooseFile(robot, KeyCode.L, receipt.getPath());
        // The field shows only the file name, not its path.
        waitUntil(() -> "dedreceipt.pdf".equals(((TextField) field(robot, "#attachFilePath")).getText()));
        robot.clickOn("#saveBtn");
        waitClosed(robot);
        // A cash deposit is stored with CASH as its check number, and the file is stored by name
        // alone.
        assertEquals("2026-12-02|Cash Deposit|Alpha Corp|DS-1|CASH|2026-12-03|5000.50|dedreceipt.pdf",
                queryValue("SELECT CONCAT_WS('|', coll_date, coll_type, coll_received_from, coll_ds_number, coll_check_number, coll_date_deposited, coll_amount, file) FROM collections_tbl"));
        assertTrue(copy.exists());
        TableView<CollectionObject> table = field(robot, "#collectionsTblv");
        waitUntil(() -> table.getItems().size() == 1);
        assertEquals("Alpha Corp|CASH|5000.50", table.getItems().get(0).getCollReceivedFrom() + "|" + table.getItems().get(0).getCollChkNum() + "|" + table.getItems().get(0).getCollAmount());

        robot.clickOn("Alpha Corp").clickOn("#editCollectionBtn");
        waitUntil(() -> "Alpha Corp".equals(((TextField) field(robot, "#receivedFromTxtbx")).getText()));
        // the open dialog keeps no connection after loading
        waitUntil(() -> connections() <= base);
        assertFalse(((Node) field(robot, "#viewAttachFileBtn")).isDisabled());
        robot.clickOn("#viewAttachFileBtn");
        waitUntil(() -> !((Node) field(robot, "#statusSpinner")).isVisible());
        // the copied file goes to the desktop's viewer; without one (as under Xvfb) the desktop refuses exactly that file
        assertTrue(status(robot).isEmpty() || status(robot).equals("Failed to show URI:file:" + copy.getPath()), status(robot));
        robot.clickOn("#paymentMethodCmbx");
        pick(robot, "Check Deposit");
        // Switching to a check deposit enables the check number field.
        robot.doubleClickOn("#checkNumTxtbx").eraseText(10).write("CHK-77");
        robot.doubleClickOn("#amountTxtbx").eraseText(10).write("4500");
        robot.clickOn("#saveBtn");
        waitClosed(robot);
        // The edit updates the one row in place and keeps the attachment.
        assertEquals("1|Check Deposit|CHK-77|4500.00|dedreceipt.pdf",
                queryValue("SELECT CONCAT_WS('|', COUNT(*), coll_type, coll_check_number, coll_amount, file) FROM collections_tbl"));
        waitUntil(() -> "CHK-77".equals(table.getItems().get(0).getCollChkNum()));
        copy.delete();
        receipt.delete();
    }

    @Test
    void reimbursementsAreAddedAndEdited(FxRobot robot) throws Exception {
        openTab(robot, "Reimbursements");
        robot.clickOn("#newReimburseBtn");
        setDate(robot, "#dateDtpick", LocalDate.of(2026, 12, 4));
        robot.clickOn("#descriptionTxtbx").write("Gasoline");
        robot.clickOn("#categoryCmbx");
        pick(robot, "Reimburse");
        robot.clickOn("#amountTxtbx").write("750.25");
        robot.clickOn("#saveBtn");
        waitClosed(robot);
        // The row is stored with the picked category and the amount as typed.
        assertEquals("2026-12-04|Gasoline|Reimburse|750.25", queryValue("SELECT CONCAT_WS('|', date, description, category, amount) FROM reimbursements_tbl"));
        TableView<ReimburseObject> table = field(robot, "#reimbursementsTblv");
        waitUntil(() -> table.getItems().size() == 1);

        robot.clickOn("Gasoline").clickOn("#editReimburseBtn");
        waitUntil(() -> "Gasoline".equals(((TextField) field(robot, "#descriptionTxtbx")).getText()));
        robot.doubleClickOn("#descriptionTxtbx").eraseText(10).write("Toll fees");
        robot.clickOn("#categoryCmbx");
        pick(robot, "Other");
        robot.clickOn("#saveBtn");
        waitClosed(robot);
        // Still one row after the edit, with the date and amount unchanged.
        assertEquals("1|2026-12-04|Toll fees|Other|750.25", queryValue("SELECT CONCAT_WS('|', COUNT(*), date, description, category, amount) FROM reimbursements_tbl"));
        waitUntil(() -> "Toll fees|Other".equals(table.getItems().get(0).getDescr() + "|" + table.getItems().get(0).getCategory()));
    }

    @Test
    void moreDetailsShowsCashSalaryOnHoldAndPrintsThePayrollSummary(FxRobot robot) throws Exception {
        LocalDate today = LocalDate.now();
        // The start of the current half-month period: the 1st up to day 15, otherwise the 16th.
        // For example, day 20 gives the 16th.
        String start = (today.getDayOfMonth() <= 15 ? today.withDayOfMonth(1) : today.withDayOfMonth(16)).toString();
        // Four rows in the current period, one of them with nothing cash-released, plus one row in
        // an old period. Every row is approved.
        String rows = "(1, 1, '" + start + "', 1000, 1000, NOW()), (2, 1, '" + start + "', 500, 500, NOW()), (1, 2, '" + start + "', 300, 300, NOW()), "
                + "(3, 1, '" + start + "', 700, 0, NOW()), (2, 2, '2020-01-01', 900, 900, NOW())";
        execute("INSERT INTO payroll_tbl (empid, dmid, date, NetPay, CashReleased, approved_at) VALUES " + rows);
        openTab(robot, "Deductions");
        int base = connections();
        robot.clickOn("#moreDetailsLink");
        robot.clickOn("#categoryCmbx");
        pick(robot, "Cash Salary on Hold");
        TableView<com.lansarix.model.DetailsObject> table = field(robot, "#moreDetailsTblv");
        Label total = field(robot, "#totalRowsLbl");
        // Only current-period rows with cash released count: 1000 + 500 + 300 = 1800, in two rows
        // once grouped by employee.
        waitUntil(() -> "1,800.00 | 2 ROWS".equals(total.getText()));
        // Employee 1's two detachments add up to 1000 + 300 = 1300.
        assertEquals("Cruz, Juan 1,300.00|Santos, Ana 500.00", details(table));
        // The table's cb and total_netpay columns, which the insert does not set, give the same
        // 1800 for the period.
        assertEquals("1800.00", queryValue("SELECT SUM(total_netpay) FROM payroll_tbl WHERE cb=1 AND date='" + start + "'"));
        robot.clickOn("#tableFilterCmbx");
        pick(robot, "Detachment");
        waitUntil(() -> details(table).startsWith("Alpha"));
        // Grouped by detachment instead: Alpha 1000 + 500 = 1500 and Bravo 300, with the same
        // total.
        assertEquals("Alpha 1,500.00|Bravo 300.00", details(table));
        assertEquals("1,800.00 | 2 ROWS", total.getText());
        waitUntil(() -> connections() <= base);
        // only the payroll summary prints; any other category gives the button back
        robot.clickOn("#printBtn");
        waitUntil(() -> !((Node) field(robot, "#printBtn")).isDisabled() && !((Node) field(robot, "#statusSpinner")).isVisible());

        robot.clickOn("#categoryCmbx");
        pick(robot, "Maxicare Fund");
        // a category without its own list shows none, not the previous category's
        waitUntil(() -> table.getItems().isEmpty());
        assertEquals("0.00 | 0 ROWS", total.getText());
        int windows = Window.getWindows().size();
        robot.clickOn("#printBtn");
        // Printing the payroll summary opens exactly one new window.
        waitUntil(() -> Window.getWindows().size() == windows + 1);
        waitUntil(() -> !((Node) field(robot, "#printBtn")).isDisabled());
        Window viewer = Window.getWindows().get(Window.getWindows().size() - 1);
        // The viewer shows the printed page as a single image.
        assertEquals(1, robot.from(viewer.getScene().getRoot()).lookup((Node n) -> n instanceof ImageView).queryAll().size());
        waitUntil(() -> connections() <= base);
        // All four current-period rows are approved, including the one with no cash released.
        assertEquals("4", queryValue("SELECT COUNT(*) FROM approved_payroll_view WHERE date='" + start + "'"));
    }

    private static String details(TableView<com.lansarix.model.DetailsObject> table) {
        // Sorted, so the check does not depend on the order of the table's rows.
        return table.getItems().stream().map(d -> d.GetName() + " " + d.GetAmount()).sorted().collect(Collectors.joining("|"));
    }
}
