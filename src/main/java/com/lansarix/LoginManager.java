/*
 * Swaps the root of one shared Scene between the login form and the main form, loading each from
 * its FXML layout and passing this manager to the new controller so that controller can ask for
 * the next screen.
 */
package com.lansarix;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class LoginManager
{
    private Scene scene;
    public LoginManager(Scene scene)
    {
        this.scene = scene;
    }
    
    public void showLoginScreen()
    {
        try
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("layout/FormLogin.fxml"));
            // The root is set before the controller's initialize runs, so the form is already in
            // the scene while it is set up.
            scene.setRoot(loader.load());
            LoginController controller = loader.getController();
            controller.initialize(this);
        }
        catch(NullPointerException | IOException ex)
        {
            new Alert(Alert.AlertType.ERROR,ex.getMessage(),ButtonType.OK).show();
            Logger.getLogger(LoginManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public void showMainForm(int usertype,String un,String img)
    {
        try
        { 
            FXMLLoader loader = new FXMLLoader(getClass().getResource("layout/FormMain.fxml"));
            scene.setRoot(loader.load());
            FormMainController controller =loader.getController();
            // The user type, name and image value are passed unchanged to FormMainController along
            // with this manager.
            controller.initialize(this,usertype,un,img);
        }
        catch(NullPointerException ex)
        {
            new Alert(Alert.AlertType.ERROR,ex.getMessage(),ButtonType.OK).show();
            Logger.getLogger(LoginManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IOException ex)
        {
            new Alert(Alert.AlertType.ERROR,ex.getMessage(),ButtonType.OK).show();
            Logger.getLogger(LoginManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
