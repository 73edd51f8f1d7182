/*
 * Holds a view's root AnchorPane, and its initialize does nothing with the LoginManager.
 */
package com.lansarix;

import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;

public class UploadStatisticsController {

    @FXML
    private AnchorPane root;
    
    public void initialize(LoginManager loginmanager){
        
    }
    
}
