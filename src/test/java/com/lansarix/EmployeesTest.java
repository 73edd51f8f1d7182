/*
 * UI tests driven by TestFX for the employee list and the employee details window. Each test seeds
 * employees with SQL, opens the main window, opens the details window, and sets control values on
 * the FX thread. It then saves and checks the database rows and the files written under
 * user.dir/files/<last>_<first>. The other panes stay disabled until basic info has been saved
 * once. File choosers are bypassed: reflection finds the controller behind the Browse link and
 * sets its private file fields before the real Save runs. waitLoaded follows every opening,
 * because the details window loads in the background behind a spinner.
 */
package com.lansarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Comparator;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/** Issue 4: the Employees list and the employee details window, reached from the main window. */
@ExtendWith(ApplicationExtension.class)
class EmployeesTest {

    private Stage stage;

    @BeforeEach
    void resetDatabase() throws Exception {
        // Runs before each test, so the first seeded employee gets id 1, which later queries rely
        // on through empid=1.
        TestSupport.resetDatabase();
    }

    @Start
    void start(Stage stage) {
        this.stage = stage;
    }

    /** Adds an employee row as the program's list would show it and removes its files folder. */
    private static void addEmployee(String empid, String last, String first) throws Exception {
        // Status 1 lets the row appear in the list; the values are pasted into the SQL text, so
        // they must contain no single quotes.
        TestSupport.execute("INSERT INTO employees_tbl(empid, empstatus, lastname, firstname, created_at) VALUES('" + empid + "', 1, '" + last + "', '" + first + "', NOW())");
        // Removing the files folder stops a file from an earlier run from passing the existence
        // checks.
        deleteFolder(last + "_" + first);
    }

    private static void deleteFolder(String folder) throws Exception {
        File dir = new File(System.getProperty("user.dir") + "/files/" + folder);
        if (dir.exists()) {
            // Files.walk lists the folder before its contents, so the reverse sort deletes the
            // deepest paths first and each directory is empty when its turn comes.
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    private void openMain(FxRobot robot) throws Exception {
        TestSupport.openMainWindow(robot, stage);
    }

    /** Double-clicks the employee in the list and waits for the details window to load. */
    private static void openEmployee(FxRobot robot, String last) throws Exception {
        // The name cell must appear before it can be double-clicked.
        TestSupport.waitUntil(() -> robot.lookup(last).tryQuery().isPresent());
        robot.doubleClickOn(last);
        waitLoaded(robot);
    }

    private static void waitLoaded(FxRobot robot) throws Exception {
        // The spinner is only queried once the pane exists, thanks to the short-circuit, since
        // query() throws when nothing matches.
        TestSupport.waitUntil(() -> robot.lookup("#biTitlePane").tryQuery().isPresent() && !robot.lookup("#statusBISpinner").query().isVisible());
    }

    private static void closeDetails(FxRobot robot) {
        robot.interact(() -> ((Stage) robot.lookup("#biTitlePane").query().getScene().getWindow()).close());
    }

    private static void set(FxRobot robot, String id, String text) {
        robot.interact(() -> robot.lookup(id).queryAs(TextField.class).setText(text));
    }

    @SuppressWarnings("unchecked")
    private static void select(FxRobot robot, String id, Object value) {
        // Sets the value directly without opening the dropdown; the raw ComboBox type is why the
        // unchecked warning is suppressed.
        robot.interact(() -> robot.lookup(id).queryAs(ComboBox.class).setValue(value));
    }

    private static void date(FxRobot robot, String id, LocalDate value) {
        robot.interact(() -> robot.lookup(id).queryAs(DatePicker.class).setValue(value));
    }

    private static String text(FxRobot robot, String id) {
        return robot.lookup(id).queryAs(Label.class).getText();
    }

    private static int rows(FxRobot robot, String id) {
        return robot.lookup(id).queryAs(TableView.class).getItems().size();
    }

    private static void expand(FxRobot robot, String pane) {
        // Clicking the TitledPane's .title header expands that pane.
        robot.clickOn(robot.lookup(pane + " .title").<Node>query());
    }

    /** Clicks the action label with the given tooltip in a row of a table. */
    private static void clickAction(FxRobot robot, String table, String tooltip) {
        // Matches visible labels in the table whose tooltip has the given text and picks the first
        // one found, which in these tests belongs to the earliest-added row.
        robot.clickOn(robot.from(robot.lookup(table).<Node>query()).lookup((Label l) -> l.getTooltip() != null && tooltip.equals(l.getTooltip().getText()) && l.getScene() != null && l.isVisible()).<Node>query());
    }

    /**
     * File choosers cannot be driven here: the test gives the open window's controller the file
     * exactly as the Browse handler would after the chooser returns, then the real Save runs.
     */
    private static void choose(FxRobot robot, File file, String pathField, String nameField) throws Exception {
        // The Browse link's handler, whose fields are searched for the controller instance it
        // holds.
        Object handler = robot.lookup("#browsePictureBtn").queryAs(Hyperlink.class).getOnAction();
        Object controller = null;
        // If no field holds an EmployeeDetailsController, controller stays null and the setField
        // calls below throw.
        for (Field f : handler.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(handler) instanceof EmployeeDetailsController) {
                controller = f.get(handler);
            }
        }
        // Sets the full path field; the name field is optional because documents only need the
        // path.
        setField(controller, pathField, file.getAbsolutePath());
        if (nameField != null) {
            setField(controller, nameField, file.getName());
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks the field up by name, so renaming it in EmployeeDetailsController makes this throw
        // NoSuchFieldException.
        Field f = EmployeeDetailsController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static File tempFile(String name) throws Exception {
        // Each call gets a new temp directory; the same image resource is copied whatever name is
        // given, including sss.pdf.
        File file = new File(Files.createTempDirectory("pms-emp").toFile(), name);
        Files.copy(EmployeesTest.class.getResourceAsStream("/com/lansarix/resources/x.png"), file.toPath());
        return file;
    }

    @Test
    void newEmployeeBasicInfoSavesEnablesPanesAndRefusesDuplicate(FxRobot robot) throws Exception {
        // An existing employee, whose name the second form reuses to trigger the duplicate check.
        addEmployee("E-1", "Santos", "Ana");
        // The new employee's folder is removed, so the later file check proves the save copied the
        // picture.
        deleteFolder("Reyes_Juan");
        openMain(robot);
        robot.clickOn("#newEmployeeBtn");
        waitLoaded(robot);
        // Personal details stay disabled until basic info has been saved.
        assertTrue(robot.lookup("#pdTitlePane").query().isDisabled());
        set(robot, "#empIDTxtbx", "E-0002");
        set(robot, "#empFamilyNameTxtbx", "Reyes");
        set(robot, "#empFirstNameTxtbx", "Juan");
        set(robot, "#empMiddleNameTxtbx", "Luna");
        set(robot, "#empEmailTxtbx", "juan@example.com");
        set(robot, "#empContactTxtbx", "0917");
        File photo = tempFile("juan.png");
        // Fills the controller's ImagePath and selectedImage fields, as a chosen picture would.
        choose(robot, photo, "ImagePath", "selectedImage");
        robot.clickOn("#saveBIBtn");
        // A successful save enables the other panes, awaited through personal details.
        TestSupport.waitUntil(() -> !robot.lookup("#pdTitlePane").query().isDisabled());
        assertFalse(robot.lookup("#skillsTitlePane").query().isDisabled());
        // Only the picture's file name is stored, and the new employee is saved with status 1.
        assertEquals("E-0002|Luna|juan@example.com|0917|juan.png|1", TestSupport.queryValue(
                "SELECT CONCAT_WS('|', empid, middlename, email, contact, picture, empstatus) FROM employees_tbl WHERE lastname='Reyes' AND firstname='Juan'"));
        // The picture is copied into a folder named after the last and first names.
        assertTrue(new File(System.getProperty("user.dir") + "/files/Reyes_Juan/juan.png").exists());
        closeDetails(robot);
        // After closing, the list reloads with both employees.
        TestSupport.waitUntil(() -> rows(robot, "#employeesTblv") == 2);

        robot.clickOn("#newEmployeeBtn");
        waitLoaded(robot);
        set(robot, "#empIDTxtbx", "E-0003");
        set(robot, "#empFamilyNameTxtbx", "Santos");
        set(robot, "#empFirstNameTxtbx", "Ana");
        // The duplicate check goes by name, so a fresh employee id does not help: an error is
        // shown, panes stay disabled and no second row is inserted.
        robot.clickOn("#saveBIBtn");
        TestSupport.waitUntil(() -> text(robot, "#formErrorMsgLbl1").contains("already exist"));
        assertTrue(robot.lookup("#pdTitlePane").query().isDisabled());
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM employees_tbl WHERE lastname='Santos'"));
        closeDetails(robot);
    }

    @Test
    void editBasicAndPersonalDetailsShownOnReopening(FxRobot robot) throws Exception {
        // Seeds a position title so the position combo can offer it.
        TestSupport.execute("INSERT INTO designations_tbl(title, created_at) VALUES('Guard', NOW())");
        addEmployee("E-7", "Cruz", "Maria");
        openMain(robot);
        TestSupport.waitUntil(() -> robot.lookup("Cruz").tryQuery().isPresent());
        // Selecting the row and using the open button is the other route into the details window
        // besides double-clicking.
        robot.clickOn("Cruz");
        robot.clickOn("#openEmployeeBtn");
        waitLoaded(robot);
        set(robot, "#empEmailTxtbx", "maria@example.com");
        robot.clickOn("#saveBIBtn");
        // the message may be cleared early by another label's timer (functions.userControlStatus shares one)
        TestSupport.waitUntil(() -> "maria@example.com".equals(TestSupport.queryValue("SELECT email FROM employees_tbl WHERE empid='E-7'")));

        expand(robot, "#pdTitlePane");
        // The combo loads its titles after the pane expands, so the seeded title is awaited before
        // it is selected.
        TestSupport.waitUntil(() -> robot.lookup("#posistionCmbx").queryAs(ComboBox.class).getItems().contains("Guard"));
        select(robot, "#posistionCmbx", "Guard");
        set(robot, "#adrressTxtbx", "12 Rizal St.");
        set(robot, "#provAddressTxtbx", "Iloilo");
        date(robot, "#dOBDtpick", LocalDate.of(1990, 5, 17));
        set(robot, "#dobPlaceDtpicker", "Cebu");
        select(robot, "#civilStatusCmbx", "Married");
        select(robot, "#sexCmbx", "Female");
        set(robot, "#heightTxtbx", "160");
        set(robot, "#wifeNameTxtbx", "Pedro");
        // Two increments reach the stored and reloaded count of 2, so the spinner starts at 0.
        robot.interact(() -> ((Spinner<?>) robot.lookup("#numberOfChildSpinner").query()).increment(2));
        set(robot, "#fatherNameTxtbx", "Jose");
        set(robot, "#referredTxtbx", "Ben");
        set(robot, "#citizenshipTxtbx", "Filipino");
        robot.clickOn("#savePDBtn");
        TestSupport.waitUntil(() -> "Successfully updated".equals(text(robot, "#formErrorMsgLbl")));
        // The position is stored as its title text, Female as sex 1, and the birthday as an ISO
        // date.
        assertEquals("maria@example.com|Guard|12 Rizal St.|Iloilo|1990-05-17|Cebu|Married|1|160|Pedro|2|Jose|Ben|Filipino", TestSupport.queryValue(
                "SELECT CONCAT_WS('|', email, positionid, present_address, provincial_address, birthday, birthplace, civil_status, sex, height, wifename, "
                + "number_ofchildren, fathername, who_referred, citizenship) FROM employees_tbl WHERE lastname='Cruz'"));
        closeDetails(robot);
        // After the details window closes, the list shows the new position.
        TestSupport.waitUntil(() -> robot.lookup("Guard").tryQuery().isPresent());

        // Reopening checks that every saved value loads back into its control.
        openEmployee(robot, "Cruz");
        TestSupport.waitUntil(() -> "maria@example.com".equals(robot.lookup("#empEmailTxtbx").queryAs(TextField.class).getText()));
        assertEquals("Guard", robot.lookup("#posistionCmbx").queryAs(ComboBox.class).getValue());
        assertEquals(LocalDate.of(1990, 5, 17), robot.lookup("#dOBDtpick").queryAs(DatePicker.class).getValue());
        assertEquals("Married", robot.lookup("#civilStatusCmbx").queryAs(ComboBox.class).getValue());
        assertEquals("Female", robot.lookup("#sexCmbx").queryAs(ComboBox.class).getValue());
        assertEquals(2, robot.lookup("#numberOfChildSpinner").queryAs(Spinner.class).getValue());
        assertEquals("Iloilo", robot.lookup("#provAddressTxtbx").queryAs(TextField.class).getText());
        assertEquals("Ben", robot.lookup("#referredTxtbx").queryAs(TextField.class).getText());
        closeDetails(robot);
    }

    /**
     * The added title must reach the position combo at once, and a failed insert must keep the
     * small window open.
     */
    @Test
    void addPositionTitleAppearsInPositionCombo(FxRobot robot) throws Exception {
        TestSupport.execute("INSERT INTO designations_tbl(title, created_at) VALUES('Guard', NOW())");
        addEmployee("E-3", "Lopez", "Ramon");
        openMain(robot);
        openEmployee(robot, "Lopez");
        expand(robot, "#pdTitlePane");
        TestSupport.waitUntil(() -> robot.lookup("#posistionCmbx").queryAs(ComboBox.class).getItems().contains("Guard"));
        robot.clickOn("#addPositionTitleBtn");
        TestSupport.waitUntil(() -> robot.lookup("#designationtxtbx").tryQuery().isPresent());
        robot.clickOn("#designationtxtbx").write("Supervisor");
        robot.clickOn("#addBtn");
        // After a successful add, the combo gains the new title and the small window closes.
        TestSupport.waitUntil(() -> robot.lookup("#posistionCmbx").queryAs(ComboBox.class).getItems().contains("Supervisor"));
        assertFalse(robot.lookup("#designationtxtbx").tryQuery().isPresent());
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM designations_tbl WHERE title='Supervisor'"));

        // a failed insert (here a unique title) is shown and the window stays open
        TestSupport.execute("ALTER TABLE designations_tbl ADD UNIQUE(title)");
        robot.clickOn("#addPositionTitleBtn");
        TestSupport.waitUntil(() -> robot.lookup("#designationtxtbx").tryQuery().isPresent());
        robot.clickOn("#designationtxtbx").write("Guard");
        robot.clickOn("#addBtn");
        // Ends on either outcome, so the asserts below decide between them instead of a timeout.
        TestSupport.waitUntil(() -> robot.lookup(".dialog-pane").tryQuery().isPresent() || !robot.lookup("#designationtxtbx").tryQuery().isPresent());
        assertTrue(robot.lookup("#designationtxtbx").tryQuery().isPresent());
        DialogPane alert = robot.lookup(".dialog-pane").query();
        // The alert shows the database's duplicate-key message.
        assertTrue(alert.getContentText().contains("Duplicate entry 'Guard'"));
        // The alert is dismissed before the still-open small window is closed.
        robot.clickOn(robot.from(alert).lookup(".button").<Node>query());
        robot.interact(() -> ((Stage) robot.lookup("#designationtxtbx").query().getScene().getWindow()).close());
        closeDetails(robot);
    }

    @Test
    void educationEmploymentReferencesAndSkillsAddAndDeleteRows(FxRobot robot) throws Exception {
        // This is the first seeded employee, so its child rows are queried with empid=1.
        addEmployee("E-4", "Garcia", "Leo");
        openMain(robot);
        openEmployee(robot, "Garcia");

        expand(robot, "#ebTitlePane");
        String[] schools = {"UP Diliman", "Rizal High"};
        for (int i = 0; i < 2; i++) {
            // A fresh variable per pass, so the wait lambda can capture the expected count.
            int n = i + 1;
            select(robot, "#schoolStageCmbx", "College");
            set(robot, "#schoolNameTxtbx", schools[i]);
            set(robot, "#courseTxtbx", "BS Crim");
            date(robot, "#dateGraduatedDtpicker", LocalDate.of(2010, 3, 30));
            robot.clickOn("#saveEBBtn");
            TestSupport.waitUntil(() -> rows(robot, "#educationalBGTblv") == n);
        }
        // Removes the first-added school, so only the second one must remain.
        clickAction(robot, "#educationalBGTblv", "Remove");
        TestSupport.waitUntil(() -> rows(robot, "#educationalBGTblv") == 1);
        // GROUP_CONCAT would join several rows with commas, so one plain value proves exactly one
        // row remains.
        assertEquals("Rizal High|College|BS Crim|2010-03-30", TestSupport.queryValue(
                "SELECT GROUP_CONCAT(CONCAT_WS('|', schoolname, stage, course, dategraduated)) FROM educations_tbl WHERE empid=1"));

        expand(robot, "#erTitlePane");
        String[] companies = {"Acme Guards", "Shield Inc."};
        for (int i = 0; i < 2; i++) {
            int n = i + 1;
            set(robot, "#employmentCompanyTxtbx", companies[i]);
            set(robot, "#employmentPositionTxtbx", "Guard");
            date(robot, "#dateFromEmplyDtpicker", LocalDate.of(2011, 1, 1));
            date(robot, "#dateToEmplyDtpicker", LocalDate.of(2012, 1, 1));
            robot.clickOn("#saveERBtn");
            TestSupport.waitUntil(() -> rows(robot, "#employmentTblv") == n);
        }
        clickAction(robot, "#employmentTblv", "Remove");
        TestSupport.waitUntil(() -> rows(robot, "#employmentTblv") == 1);
        assertEquals("Shield Inc.|Guard|2011-01-01|2012-01-01", TestSupport.queryValue(
                "SELECT GROUP_CONCAT(CONCAT_WS('|', company, position, date_from, date_to)) FROM employments_tbl WHERE empid=1"));

        expand(robot, "#crTitlePane");
        String[] names = {"Rosa Diaz", "Ben Uy"};
        for (int i = 0; i < 2; i++) {
            int n = i + 1;
            set(robot, "#refNameTxtbx", names[i]);
            set(robot, "#refOccupationTxtbx", "Teacher");
            set(robot, "#refAddressTxtbx", "Manila");
            set(robot, "#refContactTxtbx", "0918");
            robot.clickOn("#saveCRBtn");
            TestSupport.waitUntil(() -> rows(robot, "#charReferencesTblv") == n);
        }
        clickAction(robot, "#charReferencesTblv", "Remove");
        TestSupport.waitUntil(() -> rows(robot, "#charReferencesTblv") == 1);
        assertEquals("Ben Uy|Teacher|Manila|0918", TestSupport.queryValue(
                "SELECT GROUP_CONCAT(CONCAT_WS('|', charname, occupation, address, contact)) FROM char_references_tbl WHERE empid=1"));

        expand(robot, "#skillsTitlePane");
        String[] skills = {"Driving", "First aid"};
        for (int i = 0; i < 2; i++) {
            int n = i + 1;
            set(robot, "#skillsTxtbx", skills[i]);
            robot.clickOn("#saveSkillsBtn");
            TestSupport.waitUntil(() -> rows(robot, "#skillsTblv") == n);
        }
        clickAction(robot, "#skillsTblv", "Remove");
        TestSupport.waitUntil(() -> rows(robot, "#skillsTblv") == 1);
        assertEquals("First aid", TestSupport.queryValue("SELECT GROUP_CONCAT(name) FROM skills_tbl WHERE empid=1"));
        closeDetails(robot);
    }

    @Test
    void documentAddOpenUpdateArchiveAndViewArchived(FxRobot robot) throws Exception {
        addEmployee("E-5", "Lim", "Rosa");
        openMain(robot);
        openEmployee(robot, "Lim");
        select(robot, "#docTitleCmbx", "SSS");
        set(robot, "#refNumberTxtbx", "SSS-111");
        File scan = tempFile("sss.pdf");
        // Only the path field is set in the controller; the visible path text is set separately on
        // the next line.
        choose(robot, scan, "selectedAttachment", null);
        set(robot, "#attachFilePath", scan.getName());
        robot.clickOn("#saveDocBtn");
        TestSupport.waitUntil(() -> rows(robot, "#documentsTblv") == 1);
        // The active document is the row whose archived_at is NULL.
        assertEquals("SSS|SSS-111|sss.pdf", TestSupport.queryValue("SELECT CONCAT_WS('|', title, refnumber, attach_file) FROM documents_tbl WHERE archived_at IS NULL"));
        // The attachment is copied into the employee's files folder.
        assertTrue(new File(System.getProperty("user.dir") + "/files/Lim_Rosa/sss.pdf").exists());

        clickAction(robot, "#documentsTblv", "Open Document");
        // Opening shows a spinner; once it hides, the label must not report the file as missing.
        TestSupport.waitUntil(() -> !robot.lookup("#statusBISpinner111").query().isVisible());
        assertFalse("File not exist".equals(text(robot, "#formErrorMsgLbl21")));

        clickAction(robot, "#documentsTblv", "Update");
        // Update loads the row into the form and relabels the save button.
        assertEquals("Update Document", robot.lookup("#saveDocBtn").queryAs(Labeled.class).getText());
        set(robot, "#refNumberTxtbx", "SSS-222");
        robot.clickOn("#saveDocBtn");
        // Updating keeps the old row as archived and inserts a new row, so the table holds two.
        TestSupport.waitUntil(() -> "2".equals(TestSupport.queryValue("SELECT COUNT(*) FROM documents_tbl")));
        assertEquals("SSS-111", TestSupport.queryValue("SELECT refnumber FROM documents_tbl WHERE archived_at IS NOT NULL"));
        assertEquals("SSS-222", TestSupport.queryValue("SELECT refnumber FROM documents_tbl WHERE archived_at IS NULL"));
        // The list hides archived rows until they are asked for.
        TestSupport.waitUntil(() -> robot.lookup("SSS-222").tryQuery().isPresent() && !robot.lookup("SSS-111").tryQuery().isPresent());

        // Showing archives lists the archived row as well as the active one.
        robot.clickOn("#showArchivesChkbx");
        TestSupport.waitUntil(() -> rows(robot, "#documentsTblv") == 2);
        // View on the archived row loads its values read-only: Save is disabled and the date
        // issued, never set, is empty.
        clickAction(robot, "#documentsTblv", "View");
        assertEquals("SSS-111", robot.lookup("#refNumberTxtbx").queryAs(TextField.class).getText());
        assertEquals("sss.pdf", robot.lookup("#attachFilePath").queryAs(TextField.class).getText());
        assertNull(robot.lookup("#dateIssuedDtpicker").queryAs(DatePicker.class).getValue());
        assertTrue(robot.lookup("#saveDocBtn").query().isDisabled());
        closeDetails(robot);
    }

    @Test
    void printOpensViewerWithEmployeeSheet(FxRobot robot) throws Exception {
        addEmployee("E-6", "Tan", "Jose");
        // Fills the fields the printed sheet shows; sex 0 is Male in the view.
        TestSupport.execute("UPDATE employees_tbl SET middlename='Uy', positionid='Guard', birthday='1985-02-03', sex=0 WHERE id=1");
        openMain(robot);
        openEmployee(robot, "Tan");
        robot.clickOn("#empPrintBtn");
        // Three windows means main, details and the viewer; the print spinner must also be hidden.
        TestSupport.waitUntil(() -> Window.getWindows().size() == 3 && !robot.lookup("#statusBISpinner2").query().isVisible());
        // The viewer is the window whose root is a ScrollPane.
        Stage viewer = (Stage) Window.getWindows().stream().filter(w -> ((Stage) w).getScene().getRoot() instanceof ScrollPane).findFirst().get();
        // The sheet is one page in the viewer's VBox.
        assertEquals(1, ((VBox) ((ScrollPane) viewer.getScene().getRoot()).getContent()).getChildrenUnmodifiable().size());
        // employee_info_view formats the name as "last, first middle" and writes the birthday out
        // in words.
        assertEquals("E-6|Tan, Jose Uy|Guard|February 03, 1985|Male", TestSupport.queryValue(
                "SELECT CONCAT_WS('|', empid, empname, position, birthday, sex) FROM employee_info_view WHERE id=1"));
        // The viewer is closed on the FX thread before the details window.
        robot.interact(viewer::close);
        closeDetails(robot);
    }
}
