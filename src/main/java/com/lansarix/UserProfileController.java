/*
 * Shows a user's picture, name and role. Clicking the circle changes the picture, and the edit
 * label opens a modal EditProfile window. A new picture is previewed at once while a background
 * Task stores its name and bytes in users_tbl and copies the file under files/users. If that Task
 * fails, the previous picture and file name are restored. After the view closes, the caller reads
 * the results through isMakeChanges and getNewImage.
 */
package com.lansarix;

import com.lansarix.layout.EditProfileController;
import com.lansarix.utils.DBConnection;
import com.lansarix.utils.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class UserProfileController {

    @FXML
    private Circle userPicCircle;
    @FXML
    private Label userRoleLbl;
    @FXML
    private Label usernamebl;

    private String selectedImage = null;
    private String ImagePath = null;
    private Connection conn;
    private boolean _isMakeChanges;
    @FXML
    private Label editProfileBtn;
    private FXMLLoader loader;

    /**
     * Initializes the controller class.
     */
    public void initialize(int id, String img, String name, String role) {

        _isMakeChanges = false;

        // Loads EditProfile.fxml into an application-modal window. showAndWait blocks until it
        // closes, so the controller's result is read only after editing ends. A username edit
        // updates the label but not _isMakeChanges.
        editProfileBtn.setOnMouseReleased((e) -> {
            try {
                loader = new FXMLLoader(getClass().getResource("layout/EditProfile.fxml"));
                Parent root = loader.load();

                Stage stage = new Stage();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.DECORATED);
                stage.setResizable(false);
                stage.setTitle("Update Profile");
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/com/lansarix/resources/account-supervisor-circle.png")));
                stage.setScene(new Scene(root));

                EditProfileController controller = loader.getController();
                // Called before showAndWait so the form has the user's id and current name when it
                // appears.
                controller.initialize(id, name);
                stage.showAndWait();
                if (controller.isMakeChanges()) {
                    usernamebl.setText(controller.getNewUsername());
                }
            } catch (IOException ex) {
                Logger.getLogger(UserProfileController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        userPicCircle.setOnMouseReleased((e) -> {
            File file = functions.getFilePathString("Select Picture", "Image");
            // A cancelled chooser returns null and leaves everything unchanged.
            if (file != null) {
                ImagePath = file.getAbsolutePath();
                // The previous file name and fill are kept so the failure handler can revert the
                // preview.
                String oldImage = selectedImage;
                selectedImage = file.getName();
                Paint oldPic = userPicCircle.getFill();
                userPicCircle.setFill(new ImagePattern(new Image("file:///" + file.getAbsolutePath().replace("\\", "/"), false)));
                Task<Void> modifyTask = updatePicture(id);
                modifyTask.setOnSucceeded((event) -> {
                    _isMakeChanges = true;
                });
                modifyTask.setOnFailed((event) -> {
                    selectedImage = oldImage;
                    userPicCircle.setFill(oldPic);
                    new Alert(Alert.AlertType.ERROR, functions.getBugReportMessage(modifyTask.getException()), ButtonType.OK).show();
                });
                new Thread(modifyTask).start();
            }
        });
        // The initial picture comes from functions.getImageURL for the users folder and the given
        // image name.
        userPicCircle.setFill(new ImagePattern(new Image(functions.getImageURL("users", img), false)));
        usernamebl.setText(name);
        userRoleLbl.setText(role);
    }

    /**
     * FXML injection assigns userPicCircle after construction, replacing this Circle when the
     * controller is created by FXMLLoader.
     */
    public UserProfileController() {
        this.userPicCircle = new Circle();
    }

    public boolean isMakeChanges() {
        return _isMakeChanges;
    }

    /**
     * Returns the file name of the last picture chosen, rolled back on a failed update. It is null
     * if no picture was chosen in this view.
     */
    public String getNewImage() {
        return selectedImage;
    }

    /**
     * Runs only when checkFolder("users") returns true. Otherwise the task does nothing and still
     * succeeds. It streams the file's bytes into imgblob and stores its name in img. The
     * connection is closed in finally whether or not the update throws.
     */
    private Task<Void> updatePicture(int id) {
        return new Task<Void>() {
            @Override
            protected Void call() throws SQLException, ClassNotFoundException, IOException, Exception {
                if (ImagePath != null || selectedImage != null) {
                    if (functions.checkFolder("users")) {
                        PreparedStatement pst = null;
                        conn = DBConnection.mysqlConnect(true);
                        File imgFile = new File(ImagePath);
                        try (FileInputStream fin = new FileInputStream(imgFile)) {
                            pst = conn.prepareStatement("UPDATE users_tbl SET img=?, imgblob=? WHERE id=" + id);
                            pst.setString(1, selectedImage);
                            pst.setBinaryStream(2, fin, (int) imgFile.length());
                            // The copy runs before executeUpdate, so the file is already in
                            // files/users even if the update then throws.
                            functions.CopyFile(imgFile, new File(System.getProperty("user.dir") + "/files/users/" + selectedImage));
                            pst.executeUpdate();
                            pst.close();
                        } finally {
                            conn.close();
                        }
                    }
                }
                return null;
            }
        };
    }

}
