/*
 * Controller whose initialize does nothing, so the view shows only what its FXML defines.
 */
package com.lansarix;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class DTRHistoryController implements Initializable {
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {}
}
