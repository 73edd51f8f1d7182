/*
 * Drives the program through TestFX the way a user would, checking Settings, the user profile and
 * About against both what the windows show and the rows in pms_db. The @BeforeEach step rebuilds
 * the database before every test, so rows a test inserts through TestSupport.execute add to a
 * known starting state. The @Start method only keeps the stage; each test starts the program on
 * it, logs in as admin and waits for the main window. Nodes are found by their fx:id through small
 * lookup helpers, and each window a test opens is closed through its stage before the test ends.
 */
package com.lansarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansarix.model.UsersObject;
import java.awt.image.BufferedImage;
import java.io.File;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

/** Issue 3: Settings (payroll year, users), the user profile (password) and About, opened from the main window. */
@ExtendWith(ApplicationExtension.class)
class UsersSettingsTest {

    private Stage stage;

    /**
     * Gives each test a freshly rebuilt pms_db and resets config.db, so users, passwords and
     * settings changed by one test do not carry into the next.
     */
    @BeforeEach
    void resetDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * The program is not started here, so a test can seed the database before it starts the
     * program itself.
     */
    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
    }

    /**
     * Reads the first Label that matches; callers wait for the node to appear before calling this.
     */
    private static String text(FxRobot robot, String query) {
        return robot.lookup(query).queryAs(Label.class).getText();
    }

    /** True when a label matching the query (in any open window) shows the text. */
    private static boolean shows(FxRobot robot, String query, String value) {
        // Every matching label is checked, not just the first, because more than one open window
        // can hold a label with the same id; no match gives false rather than an exception.
        return robot.lookup(query).queryAllAs(Label.class).stream().anyMatch(l -> value.equals(l.getText()));
    }

    private static void setText(FxRobot robot, String query, String value) {
        // Replaces the whole text on the FX thread in one step, for fields that still hold text
        // from an earlier attempt.
        robot.interact(() -> robot.lookup(query).queryAs(TextInputControl.class).setText(value));
    }

    @SuppressWarnings("unchecked")
    private static void select(FxRobot robot, String query, String value) {
        // Selects through the selection model, so no dropdown popup has to open; the raw ComboBox
        // type is why the unchecked warning is suppressed.
        robot.interact(() -> robot.lookup(query).queryAs(ComboBox.class).getSelectionModel().select(value));
    }

    private static void closeWindowOf(FxRobot robot, String query) throws Exception {
        // Closes the window that holds the node through its Stage, then waits until the node is
        // gone so the next step does not act on a closing window.
        robot.interact(() -> ((Stage) robot.lookup(query).query().getScene().getWindow()).close());
        TestSupport.waitUntil(() -> !robot.lookup(query).tryQuery().isPresent());
    }

    /** Waits for the main window and moves it into the screen (under Xvfb it may hang over the right edge). */
    private void waitForMainWindow(FxRobot robot) throws Exception {
        TestSupport.waitUntil(() -> robot.lookup("#logoutLink").tryQuery().isPresent());
    }

    private static void logout(FxRobot robot) throws Exception {
        // Logging out brings back the login window; waiting for #loginBtn makes the next login
        // type into it.
        robot.clickOn("#logoutLink");
        TestSupport.waitUntil(() -> robot.lookup("#loginBtn").tryQuery().isPresent());
    }

    /** Logs in with a password that must be refused, and clears the password field again. */
    private static void loginRefused(FxRobot robot, String un, String pss) throws Exception {
        TestSupport.login(robot, un, pss);
        // Waits for the refusal message, since the check runs after the click returns.
        TestSupport.waitUntil(() -> "Invalid Username or Password.".equals(text(robot, "#messageLbl")));
        // No main window may have opened.
        assertTrue(!robot.lookup("#logoutLink").tryQuery().isPresent());
        // TestSupport.login clears the username editor but not the password field, so the refused
        // password is removed here before any later login.
        robot.interact(() -> robot.lookup("#passwordpf").queryAs(TextInputControl.class).clear());
    }

    @Test
    void settingsSavesCurrentPayrollYear(FxRobot robot) throws Exception {
        // Seeds a cutoff period in a year other than the default before the program starts, so
        // that year is in the data when Settings loads.
        TestSupport.execute("INSERT INTO cutoffs_tbl (date_start, date_end, type, created_at) VALUES ('2024-03-01', '2024-03-15', 1, NOW())");
        TestSupport.startProgram(robot, stage);
        TestSupport.loginAsAdmin(robot);
        waitForMainWindow(robot);
        robot.clickOn("#settingsLink");
        // The year list fills after the window opens, so the test waits for the seeded year before
        // reading the preselected value.
        TestSupport.waitUntil(() -> robot.lookup("#yearSelectCmbx").queryAs(ComboBox.class).getItems().contains("2024"));
        assertEquals("2026", robot.lookup("#yearSelectCmbx").queryAs(ComboBox.class).getValue());
        select(robot, "#yearSelectCmbx", "2024");
        robot.clickOn("#generalSaveBtn");
        TestSupport.waitUntil(() -> "Successfully updated.".equals(text(robot, "#formStatusLbl")));
        // The choice is checked in the CURRENT_PR_YEAR row itself, not only through the status
        // label.
        assertEquals("2024", TestSupport.queryValue("SELECT value FROM settings_tbl WHERE title='CURRENT_PR_YEAR'"));
        closeWindowOf(robot, "#generalSaveBtn");
    }

    @SuppressWarnings("unchecked")
    private static TableView<UsersObject> usersTable(FxRobot robot) {
        return robot.lookup("#usersTblv").queryAs(TableView.class);
    }

    private static boolean listed(FxRobot robot, String un) {
        // Compared with equals, so letter case matters.
        return usersTable(robot).getItems().stream().anyMatch(u -> u.GetUN().equals(un));
    }

    @Test
    void settingsAddsRefusesAndRemovesUsers(FxRobot robot) throws Exception {
        // Copies the admin row's hash and salt into a new user with role 2, so pedro has the
        // admin's password; the last refused login of this test depends on it.
        TestSupport.execute("INSERT INTO users_tbl (un, pss, pslt, role, created_at) SELECT 'pedro', pss, pslt, 2, NOW() FROM users_tbl WHERE id=1");
        TestSupport.startProgram(robot, stage);
        TestSupport.loginAsAdmin(robot);
        waitForMainWindow(robot);
        robot.clickOn("#settingsLink");
        robot.clickOn("Users");
        TestSupport.waitUntil(() -> listed(robot, "pedro"));
        // Only pedro is in the table: the admin row the test is logged in as is not among its
        // items.
        assertEquals(1, usersTable(robot).getItems().size());

        robot.clickOn("#addNewBtn");
        TestSupport.waitUntil(() -> robot.lookup("#usernameTxtbx").tryQuery().isPresent());
        robot.clickOn("#usernameTxtbx").write("abc");
        robot.clickOn("#newPassTxtbx").write("maria123");
        robot.clickOn("#confirmTxtbx").write("maria123");
        select(robot, "#userRoleCmbx", "Payroll Clerk");
        robot.clickOn("#saveBtn");
        TestSupport.waitUntil(() -> shows(robot, "#formStatusLbl", "Invalid username."));
        // Blanks every status label so the next wait sees a new message, not the one left from
        // this attempt.
        robot.interact(() -> robot.lookup("#formStatusLbl").queryAllAs(Label.class).forEach(l -> l.setText("")));
        // A second name, users, must be refused as well.
        setText(robot, "#usernameTxtbx", "users");
        robot.clickOn("#saveBtn");
        TestSupport.waitUntil(() -> shows(robot, "#formStatusLbl", "Invalid username."));
        // Neither refused name reached users_tbl.
        assertEquals("0", TestSupport.queryValue("SELECT COUNT(*) FROM users_tbl WHERE un IN ('abc', 'users')"));
        setText(robot, "#usernameTxtbx", "Maria");
        robot.clickOn("#saveBtn");
        // The form closing and Maria appearing in the table together mark a successful save.
        TestSupport.waitUntil(() -> !robot.lookup("#usernameTxtbx").tryQuery().isPresent() && listed(robot, "Maria"));
        // The Payroll Clerk choice is stored as role 3, which the main window shows as PAYROLL
        // CLERK after Maria logs in.
        assertEquals("3", TestSupport.queryValue("SELECT role FROM users_tbl WHERE un='Maria' AND deleted_at IS NULL"));

        // Finds pedro's row by its item, so the order of the rows does not matter.
        Node pedroRow = robot.lookup(".table-row-cell").match(n -> ((TableRow<?>) n).getItem() instanceof UsersObject
                && ((UsersObject) ((TableRow<?>) n).getItem()).GetUN().equals("pedro")).query();
        // The remove control is the label in that row whose graphic is an ImageView; clicking it
        // asks for confirmation.
        robot.clickOn(robot.from(pedroRow).lookup(".label").match(n -> ((Label) n).getGraphic() instanceof ImageView).queryAs(Label.class));
        TestSupport.waitUntil(() -> robot.lookup("Are you sure you want to remove this?").tryQuery().isPresent());
        robot.clickOn("YES");
        TestSupport.waitUntil(() -> !listed(robot, "pedro"));
        // Removal is soft: the row stays and gets a deleted_at value.
        assertNotNull(TestSupport.queryValue("SELECT deleted_at FROM users_tbl WHERE un='pedro'"));
        assertTrue(listed(robot, "Maria"));
        closeWindowOf(robot, "#usersTblv");

        logout(robot);
        TestSupport.login(robot, "Maria", "maria123");
        waitForMainWindow(robot);
        assertEquals("Maria", text(robot, "#usernameLbl"));
        assertEquals("PAYROLL CLERK", text(robot, "#userRoleLbl"));
        logout(robot);
        // pedro's row still holds the admin's hash, so being refused with the admin password shows
        // a removed user cannot log in.
        loginRefused(robot, "pedro", TestSupport.ADMIN_PASS);
    }

    @Test
    void profileChangesPasswordAfterCheckingTheCurrentOne(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        TestSupport.loginAsAdmin(robot);
        waitForMainWindow(robot);
        // Kept to show that the wrong-password attempt leaves the hash as it was and the correct
        // one changes it.
        String oldHash = TestSupport.queryValue("SELECT pss FROM users_tbl WHERE id=1");
        robot.clickOn("#usernameLbl");
        TestSupport.waitUntil(() -> robot.lookup("#editProfileBtn").tryQuery().isPresent());
        assertEquals(TestSupport.ADMIN, text(robot, "#usernamebl"));
        robot.clickOn("#editProfileBtn");
        TestSupport.waitUntil(() -> robot.lookup("#currentPassTxtbx").tryQuery().isPresent());
        robot.clickOn("#currentPassTxtbx").write("wrongpass");
        robot.clickOn("#newPassTxtbx").write("newpass1");
        robot.clickOn("#confirmTxtbx").write("newpass1");
        // The match message updates while the confirmation is typed, before any save.
        assertEquals("Passwords match", text(robot, "#msgLbl"));
        robot.clickOn("#saveBtn");
        // The lookup text uses a curly apostrophe and must match the dialog's text exactly.
        TestSupport.waitUntil(() -> robot.lookup("The current password you’ve entered is incorrect.").tryQuery().isPresent());
        Node ok = robot.lookup("Ok").query();
        // the dialog ignores Ok until its opening animation has scaled and faded it in
        TestSupport.waitUntil(() -> {
            // Walks from the button up through every parent, since the animation may scale or fade
            // a container rather than the button.
            for (Node n = ok; n != null; n = n.getParent()) {
                if (n.getScaleX() < 1 || n.getOpacity() < 1) {
                    return false;
                }
            }
            return true;
        });
        robot.clickOn(ok);
        TestSupport.waitUntil(() -> !robot.lookup("The current password you’ve entered is incorrect.").tryQuery().isPresent());
        assertEquals(oldHash, TestSupport.queryValue("SELECT pss FROM users_tbl WHERE id=1"));
        // Only the current password is corrected; the new and confirm fields still hold newpass1.
        setText(robot, "#currentPassTxtbx", TestSupport.ADMIN_PASS);
        robot.clickOn("#saveBtn");
        TestSupport.waitUntil(() -> !robot.lookup("#currentPassTxtbx").tryQuery().isPresent());
        assertNotNull(TestSupport.queryValue("SELECT updated_at FROM users_tbl WHERE id=1 AND pss<>'" + oldHash + "'"));
        closeWindowOf(robot, "#editProfileBtn");

        logout(robot);
        // After logout the old password must fail and only newpass1 opens the main window.
        loginRefused(robot, TestSupport.ADMIN, TestSupport.ADMIN_PASS);
        TestSupport.login(robot, TestSupport.ADMIN, "newpass1");
        waitForMainWindow(robot);
    }

    @Test
    void profileChangesPicture(FxRobot robot) throws Exception {
        File pic = new File(System.getProperty("java.io.tmpdir"), "userpic.png");
        // Writes an 8 by 6 PNG to the temp directory; its width is checked again on the image the
        // main window shows.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", pic);
        File copy = new File("files/users/userpic.png");
        // Deleting any earlier copy first lets the final delete prove that this run made the copy
        // under files/users.
        copy.delete();
        TestSupport.startProgram(robot, stage);
        TestSupport.loginAsAdmin(robot);
        waitForMainWindow(robot);
        robot.clickOn("#usernameLbl");
        TestSupport.waitUntil(() -> robot.lookup("#editProfileBtn").tryQuery().isPresent());
        // Searches only the profile window's scene, since the main window has a #userPicCircle as
        // well.
        Node profile = robot.lookup("#editProfileBtn").query().getScene().getRoot();
        robot.clickOn(robot.from(profile).lookup("#userPicCircle").queryAs(Circle.class));
        // Ctrl+L opens the location field of the native Open dialog.
        TestSupport.chooseFile(robot, javafx.scene.input.KeyCode.L, pic.getAbsolutePath());
        TestSupport.waitUntil(() -> "userpic.png".equals(TestSupport.queryValue("SELECT img FROM users_tbl WHERE id=1")));
        // The stored blob's length equals the file's size in bytes, so the whole file went into
        // the row.
        assertEquals(String.valueOf(pic.length()), TestSupport.queryValue("SELECT LENGTH(imgblob) FROM users_tbl WHERE id=1"));
        closeWindowOf(robot, "#editProfileBtn");
        // Once the profile closes, the lookup reaches the main window's circle, whose fill holds
        // the picture.
        Image shown = ((ImagePattern) robot.lookup("#userPicCircle").queryAs(Circle.class).getFill()).getImage();
        // The URL is passed as the failure message so a wrong path is shown.
        assertTrue(shown.getUrl().endsWith("/files/users/userpic.png"), shown.getUrl());
        assertEquals(8, shown.getWidth());
        // delete returns true only when the copy existed, and it also leaves no file behind for
        // the next run.
        assertTrue(copy.delete());
    }

    @Test
    void aboutShowsTheVersion(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        TestSupport.loginAsAdmin(robot);
        waitForMainWindow(robot);
        robot.clickOn("#aboutLink");
        TestSupport.waitUntil(() -> robot.lookup("#buildVersionLbl").tryQuery().isPresent());
        // The label must show this exact version string.
        assertEquals("v1.151.10.100", text(robot, "#buildVersionLbl"));
        closeWindowOf(robot, "#buildVersionLbl");
    }
}
