/*
 * Tests, driven by TestFX, of what the program's login window does at start-up, login, logout,
 * database settings and window close. Before each test TestSupport.resetDatabase restores the
 * database, and the @Start method stores the stage the extension supplies. Each test then starts
 * the program on that stage with TestSupport.startProgram and uses TestSupport.waitUntil to poll
 * until a control reaches the state it expects. The tests check the screen through robot lookups
 * and the database through TestSupport.queryValue.
 */
package com.lansarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

@ExtendWith(ApplicationExtension.class)
class LoginTest {

    /**
     * Set in start and used by every test to launch the program; one test also watches its scene
     * root.
     */
    private Stage stage;

    @BeforeEach
    void resetDatabase() throws Exception {
        // Each test starts from the same database state, so a test's grants, locks or logged
        // updates do not reach the next one.
        TestSupport.resetDatabase();
    }

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
    }

    @Test
    void startConnectsAppliesUpdatesAndListsUsers(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        // An enabled login button is the sign that start-up has connected and finished its
        // updates; the assertions after it would read a half-updated schema otherwise.
        TestSupport.waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled());
        assertTrue(new File(System.getProperty("user.dir"), "config.db").exists());
        // Each of the four setup ids must carry a log_date, which is how the test tells that every
        // update script was recorded as applied.
        assertEquals("4", TestSupport.queryValue("SELECT COUNT(*) FROM config_tbl WHERE log_date IS NOT NULL AND setup_id IN ('TBL0143','TBL0144','TBL0145','TBL0146')"));
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema='pms_db' AND table_name='payroll_tbl' AND column_name='SSSCalamityLoan'"));
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM information_schema.views WHERE table_schema='pms_db' AND table_name='pr_proc_base_view'"));
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM information_schema.views WHERE table_schema='pms_db' AND table_name='employee_info_view'"));
        com.jfoenix.controls.JFXComboBox<?> users = robot.lookup("#username_cmbx").query();
        assertTrue(users.getItems().contains(TestSupport.ADMIN));
    }

    @Test
    void updateFailedAtStartIsAppliedOnTryAgain(FxRobot robot) throws Exception {
        // Without ALTER, an update script fails at start-up, and the program shows the try-again
        // button instead of enabling login.
        TestSupport.execute("REVOKE ALTER ON pms_db.* FROM 'pms'@'127.0.0.1', 'pms'@'localhost'");
        TestSupport.startProgram(robot, stage);
        TestSupport.waitUntil(() -> robot.lookup("#tryagain_btn").query().isVisible());
        // a statement that fails inside an update script stops it, and the script is applied again too
        TestSupport.execute("GRANT ALL PRIVILEGES ON pms_db.* TO 'pms'@'127.0.0.1', 'pms'@'localhost'; REVOKE CREATE VIEW ON pms_db.* FROM 'pms'@'127.0.0.1', 'pms'@'localhost'");
        robot.clickOn("#tryagain_btn");
        // The wait ends when login becomes enabled or when try-again is visible again after
        // TBL0143 got its log date; without the second condition the test could read the button
        // before the retry had run.
        TestSupport.waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled() || robot.lookup("#tryagain_btn").query().isVisible() && TestSupport.queryValue("SELECT log_date FROM config_tbl WHERE setup_id='TBL0143'") != null);
        assertTrue(robot.lookup("#tryagain_btn").query().isVisible());
        // A null log date keeps TBL0145 unlogged, so the next try runs that script again.
        assertEquals(null, TestSupport.queryValue("SELECT log_date FROM config_tbl WHERE setup_id='TBL0145'"));
        TestSupport.execute("GRANT ALL PRIVILEGES ON pms_db.* TO 'pms'@'127.0.0.1', 'pms'@'localhost'");
        robot.clickOn("#tryagain_btn");
        TestSupport.waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled());
        // No setup_id filter here: with full rights again, config_tbl holds exactly four logged
        // rows.
        assertEquals("4", TestSupport.queryValue("SELECT COUNT(*) FROM config_tbl WHERE log_date IS NOT NULL"));
        assertEquals("1", TestSupport.queryValue("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema='pms_db' AND table_name='payroll_tbl' AND column_name='SSSCalamityLoan'"));
    }

    @Test
    void loginShowsUserAndRoleAndLogoutReturns(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        TestSupport.loginAsAdmin(robot);
        assertEquals(TestSupport.ADMIN, robot.lookup("#usernameLbl").queryAs(Label.class).getText());
        assertEquals("ADMINISTRATOR", robot.lookup("#userRoleLbl").queryAs(Label.class).getText());
        // The characters from index 8 of the period start are its day; the expected day is "01" up
        // to the 15th and "16" after it, so on the 20th it is "16".
        assertEquals(FormMainController.getCurrentStartDatePeriod().substring(8), java.time.LocalDate.now().getDayOfMonth() <= 15 ? "01" : "16");

        robot.clickOn("#logoutLink");
        // Logging out must bring the login screen back and take the logout link away.
        TestSupport.waitUntil(() -> robot.lookup("#loginBtn").tryQuery().isPresent());
        assertFalse(robot.lookup("#logoutLink").tryQuery().isPresent());
    }

    @Test
    void loginClickedTwiceDuringTheCheckOpensTheMainWindowOnce(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        TestSupport.waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled());
        // A one-element array lets the listener lambda count root changes, since a captured local
        // must be effectively final.
        int[] opened = {0};
        // Each replacement of the scene root counts as one opening of a window; exactly one is
        // expected.
        stage.getScene().rootProperty().addListener((o, oldRoot, newRoot) -> opened[0]++);
        // a slow server: the check waits until the lock is released
        try (Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + TestSupport.PORT + "/pms_db?useSSL=false", "root", "")) {
            // The write lock held by this root connection stalls the program's read of users_tbl,
            // so the second click arrives while the first check is still waiting; leaving the try
            // block closes the connection and releases the lock.
            root.createStatement().execute("LOCK TABLES users_tbl WRITE");
            TestSupport.login(robot, TestSupport.ADMIN, TestSupport.ADMIN_PASS);
            robot.clickOn("#loginBtn");
        }
        TestSupport.waitUntil(() -> robot.lookup("#logoutLink").tryQuery().isPresent());
        // Two more seconds give a second, late check time to swap the root again before the count
        // is read.
        org.testfx.util.WaitForAsyncUtils.sleep(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, opened[0]);
    }

    @Test
    void wrongPasswordIsRefused(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        TestSupport.login(robot, TestSupport.ADMIN, "wrong-pass");
        // The refusal shows in messageLbl, and the window stays on the login screen.
        TestSupport.waitUntil(() -> "Invalid Username or Password.".equals(robot.lookup("#messageLbl").queryAs(Label.class).getText()));
        assertTrue(robot.lookup("#loginBtn").tryQuery().isPresent());
        assertFalse(robot.lookup("#logoutLink").tryQuery().isPresent());
    }

    @Test
    void databaseSettingsUnlockWithPasswordAndSave(FxRobot robot) throws Exception {
        File config = new File(System.getProperty("user.dir"), "config.db");
        // The bundled config.db from the classpath replaces the one in the working directory, so
        // the test starts from that file.
        java.nio.file.Files.copy(getClass().getResourceAsStream("/com/lansarix/resources/config.db"), config.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try (Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + config)) {
            // Port 1 is written into the stored connection, so start-up fails to connect and shows
            // the settings button.
            sqlite.createStatement().executeUpdate("UPDATE config_tbl SET port='1' WHERE id=1");
        }
        TestSupport.startProgram(robot, stage);
        TestSupport.waitUntil(() -> robot.lookup("#settingsBtn").query().isVisible());
        robot.clickOn("#settingsBtn");
        TestSupport.waitUntil(() -> robot.lookup("#passTF").tryQuery().isPresent());
        // The connection fields stay disabled until the password is typed.
        assertTrue(robot.lookup("#hostTF").query().isDisabled());
        robot.clickOn("#passTF").write("pms_pass");
        TestSupport.waitUntil(() -> !robot.lookup("#hostTF").query().isDisabled());
        // setText runs inside interact because the field must be changed on the FX thread.
        robot.interact(() -> robot.lookup("#portTF").queryAs(com.jfoenix.controls.JFXTextField.class).setText(TestSupport.PORT));
        robot.clickOn("#saveBtn");
        // A single open window means the settings dialog closed after saving.
        TestSupport.waitUntil(() -> Window.getWindows().size() == 1);
        try (Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("user.dir") + "/config.db");
                ResultSet rs = sqlite.createStatement().executeQuery("SELECT port, dbname FROM config_tbl WHERE id=1")) {
            assertTrue(rs.next());
            assertEquals(TestSupport.PORT, rs.getString("port"));
            assertEquals("pms_db", rs.getString("dbname"));
        }
        // Trying again with the saved port must connect and enable login.
        robot.clickOn("#tryagain_btn");
        TestSupport.waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled());
    }

    @Test
    void closingAsksForConfirmation(FxRobot robot) throws Exception {
        TestSupport.startProgram(robot, stage);
        TestSupport.waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled());
        // Firing a close request, rather than closing the stage, goes through the program's close
        // handler; runLater fires it on the FX thread.
        javafx.application.Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        TestSupport.waitUntil(() -> robot.lookup("Are you sure you want to exit?").tryQuery().isPresent());
        org.testfx.util.WaitForAsyncUtils.sleep(1, java.util.concurrent.TimeUnit.SECONDS); // the alert grows into place: a click while it does may land on YES, which exits
        robot.clickOn("NO");
        // The stage still has its scene after NO, so the program did not exit.
        assertNotNull(stage.getScene());
    }
}
