package com.lansarix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansarix.utils.DBConnection;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/** Shared steps of the tests: a fresh database, the program started as Main starts it, the login. */
public final class TestSupport {

    public static final String ADMIN = "admin";
    public static final String ADMIN_PASS = "pms2026";
    /** The MariaDB port: 3306, or PMS_DB_PORT when a separate server is used. */
    public static final String PORT = System.getenv().getOrDefault("PMS_DB_PORT", "3306");
    /**
     * The URL names no database, so the schema script can drop and recreate pms_db. The other
     * helpers therefore select it with USE. allowMultiQueries lets a single execute call carry
     * several statements.
     */
    private static final String ROOT_URL = "jdbc:mysql://127.0.0.1:" + PORT + "/?useSSL=false&allowMultiQueries=true";

    private TestSupport() {
    }

    /** Recreates pms_db from the shipped schema and forgets the program's saved connection settings. */
    public static void resetDatabase() throws Exception {
        try (Connection conn = DriverManager.getConnection(ROOT_URL, "root", "");
                Reader reader = new InputStreamReader(TestSupport.class.getResourceAsStream("/com/lansarix/resources/db/pms_db.sql"))) {
            ScriptRunner runner = new ScriptRunner(conn);
            // A null log writer keeps ScriptRunner from echoing every statement of the script.
            runner.setLogWriter(null);
            // The script stops at the first failing statement and throws, so a broken schema fails
            // the test instead of leaving a half-built database.
            runner.setStopOnError(true);
            runner.runScript(reader);
        }
        File config = new File(System.getProperty("user.dir"), "config.db");
        // The result is ignored, so a run with no config.db left behind is fine.
        config.delete();
        // A config.db is written only for a non-default port: the shipped one is copied and its
        // row 1 gets PORT.
        if (!"3306".equals(PORT)) {
            java.nio.file.Files.copy(TestSupport.class.getResourceAsStream("/com/lansarix/resources/config.db"), config.toPath());
            try (Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + config)) {
                sqlite.createStatement().executeUpdate("UPDATE config_tbl SET port='" + PORT + "' WHERE id=1");
            }
        }
        // Clearing every static DBConnection setting keeps a previous test in the same JVM from
        // handing its connection settings to the next start.
        DBConnection.SetdbHost(null);
        DBConnection.SetdbPort(null);
        DBConnection.SetdbName(null);
        DBConnection.SetdbUN(null);
        DBConnection.SetdbPass(null);
    }

    /** Runs an SQL statement as root in pms_db. */
    public static void execute(String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection(ROOT_URL, "root", "");
                Statement st = conn.createStatement()) {
            st.execute("USE pms_db");
            st.execute(sql);
        }
    }

    /** The first column of the first row of a query in pms_db, or null. */
    public static String queryValue(String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection(ROOT_URL, "root", "");
                Statement st = conn.createStatement()) {
            st.execute("USE pms_db");
            try (ResultSet rs = st.executeQuery(sql)) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Starts the program the way Main does, on the test's stage. */
    public static void startProgram(Stage stage) throws Exception {
        new Main().start(stage);
    }

    /** Starts the program on the test's stage, restored and centred as a new window would be. */
    public static void startProgram(FxRobot robot, Stage stage) {
        robot.interact(() -> {
            try {
                // The window is un-maximized before the start and centred only afterwards, once
                // the scene has given it a size.
                stage.setMaximized(false);
                startProgram(stage);
                stage.centerOnScreen();
            } catch (Exception ex) {
                // interact takes a Runnable, which cannot throw checked exceptions, so they are
                // wrapped to fail the test.
                throw new IllegalStateException(ex);
            }
        });
    }

    /** Starts the program and logs in as the first user. */
    public static void openMainWindow(FxRobot robot, Stage stage) throws Exception {
        startProgram(robot, stage);
        loginAsAdmin(robot);
        // the main window resizes itself: let the window manager finish before clicking
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
    }

    /** Waits for a condition; on timeout saves a screenshot as target/timeout.png to show why. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, condition);
        } catch (java.util.concurrent.TimeoutException ex) {
            // This uses the external import command. waitFor makes sure the screenshot is written
            // before the timeout is rethrown.
            new ProcessBuilder("import", "-window", "root", "target/timeout.png").start().waitFor();
            throw ex;
        }
        // Once the condition holds, queued FX events are run so the next step sees the settled
        // scene.
        WaitForAsyncUtils.waitForFxEvents();
    }

    /** Waits for the login window to connect, then logs in with the given name and password. */
    public static void login(FxRobot robot, String un, String pss) throws Exception {
        waitUntil(() -> !robot.lookup("#loginBtn").query().isDisabled());
        // the first window of a run may open before the window manager gives it the keyboard
        Window window = robot.lookup("#loginBtn").query().getScene().getWindow();
        waitUntil(() -> {
            // Focus is requested again on every poll, because one request can be lost while the
            // window is still being mapped.
            javafx.application.Platform.runLater(window::requestFocus);
            return window.isFocused();
        });
        // The editor is emptied first so the typed name is not appended to a remembered one.
        robot.interact(() -> ((com.jfoenix.controls.JFXComboBox<?>) robot.lookup("#username_cmbx").query()).getEditor().setText(""));
        robot.clickOn("#username_cmbx").write(un);
        // Typing only fills the editor, so the combo's value is also set to the same name.
        robot.interact(() -> setValue(robot.lookup("#username_cmbx").query(), un));
        robot.clickOn("#passwordpf").write(pss);
        robot.clickOn("#loginBtn");
    }

    /**
     * The cast to an Object combo lets a String be set whatever the declared item type is.
     */
    @SuppressWarnings("unchecked")
    private static void setValue(Node combo, String value) {
        ((com.jfoenix.controls.JFXComboBox<Object>) combo).setValue(value);
    }

    /** Logs in as the first user and waits for the main window. */
    public static void loginAsAdmin(FxRobot robot) throws Exception {
        login(robot, ADMIN, ADMIN_PASS);
        waitUntil(() -> robot.lookup("#logoutLink").tryQuery().isPresent());
        assertTrue(robot.lookup("#usernameLbl").tryQuery().isPresent());
    }

    /** Types a file path into the native (GTK) file dialog, which TestFX cannot look up, with real key presses, then Enter:
     *  Ctrl+L opens an Open dialog's location field, Ctrl+A selects a Save dialog's file name. */
    public static void chooseFile(FxRobot robot, javafx.scene.input.KeyCode ctrlKey, String path) {
        // The native dialog cannot be looked up, so a fixed pause has to cover its opening and
        // taking focus.
        WaitForAsyncUtils.sleep(3, java.util.concurrent.TimeUnit.SECONDS);
        robot.press(javafx.scene.input.KeyCode.CONTROL).type(ctrlKey).release(javafx.scene.input.KeyCode.CONTROL);
        for (char ch : path.toCharArray()) {
            // Only letters, digits, '/', '.' and '-' map to keys, and no Shift is pressed, so
            // letters come out lowercase. For example, "/tmp/a.png" types SLASH T M P SLASH A
            // PERIOD P N G.
            robot.type(ch == '/' ? javafx.scene.input.KeyCode.SLASH : ch == '.' ? javafx.scene.input.KeyCode.PERIOD : ch == '-' ? javafx.scene.input.KeyCode.MINUS
                    : javafx.scene.input.KeyCode.getKeyCode(String.valueOf(Character.toUpperCase(ch))));
        }
        // This pause lets the dialog take in the whole path before Enter confirms it.
        WaitForAsyncUtils.sleep(1, java.util.concurrent.TimeUnit.SECONDS);
        robot.type(javafx.scene.input.KeyCode.ENTER);
    }
}
