/*
 * Empty JavaFX Initializable controller; FXML loading calls initialize, which performs no setup.
 */
package com.lansarix;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class FormLoginController implements Initializable{
    

    public void initialize(URL url, ResourceBundle rb){
    
    }
    
}
