/*
 * Starts the desktop application by loading the login layout into a Scene, handing that Scene to
 * LoginManager to show the login screen, then setting the window icon, resizability and a title
 * that includes functions.getSystemVersion(). It also installs a close-request handler that asks
 * for confirmation in a modal JFoenix dialog, so closing the window never ends the program without
 * a choice. A NullPointerException thrown anywhere before stage.show() is logged at SEVERE, and
 * the window then never appears.
 */
package com.lansarix;

import com.lansarix.utils.functions;
import com.jfoenix.controls.JFXAlert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialogLayout;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class Main extends Application {
    
    @Override
    public void start(final Stage stage) throws Exception { 
        try {    
                Parent root = FXMLLoader.load(getClass().getResource("layout/FormLogin.fxml"));
                Scene scene = new Scene(root);

                stage.setScene(scene);
                // The stage already holds this Scene, so the login screen that LoginManager shows
                // appears in the same window.
                LoginManager loginManager = new LoginManager(scene);
                loginManager.showLoginScreen();
                
                stage.getIcons().add(new Image("/com/lansarix/resources/account-supervisor-circle.png"));
                stage.resizableProperty().setValue(Boolean.TRUE);
                stage.setTitle("BLUE HARBOR PROTECTIVE SERVICES CORP. - PMS v" + functions.getSystemVersion());

             // ask for confirmation before the application exits
             stage.setOnCloseRequest(e ->  {
                // The dialog is owned by the main window, and APPLICATION_MODAL blocks input to
                // every other window while it is open.
                final JFXAlert alert = new JFXAlert((Stage) stage.getScene().getWindow());
                alert.initModality(Modality.APPLICATION_MODAL);
                // Clicking outside the dialog does not dismiss it, so only the YES or NO buttons
                // close it.
                alert.setOverlayClose(false);

                JFXDialogLayout layout = new JFXDialogLayout();
                layout.setHeading(new Label("Confirmation"));
                layout.setBody(new Label("Are you sure you want to exit?"));

                JFXButton yesButton = new JFXButton("YES");
                JFXButton noButton = new JFXButton("NO");
                HBox hbox = new HBox(yesButton, noButton);
                HBox.setMargin(noButton, new Insets(0, 0, 0, 10));
                yesButton.getStyleClass().add("dialog-accept");
                yesButton.setOnAction(event -> System.exit(0));
                // Releasing Enter while YES has focus exits just as a click would.
                yesButton.setOnKeyReleased(event -> {
                   if (event.getCode() == KeyCode.ENTER) {
                       System.exit(0);
                   }
                });
                noButton.getStyleClass().add("dialog-accept");
                noButton.setOnAction(event -> {                            
                    // Consuming the original close event keeps the window open; without it the
                    // stage would still close after NO hides the dialog.
                    e.consume();
                    alert.hideWithAnimation();
                });

                layout.setActions(hbox);
                alert.setContent(layout);

                // showAndWait blocks inside the close handler until a button is chosen, which is
                // why consuming the event from the NO handler still takes effect.
                alert.showAndWait();

            });
            stage.show();

        } catch(NullPointerException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void main(String[] args) {
        launch(args);
    }
    
}
