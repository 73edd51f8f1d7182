/*
 * Fills the about window's labels after FXML injection: the build label shows "v" plus the system
 * version, and the Java label shows the running JVM's java.version property.
 */
package com.lansarix;

import com.lansarix.utils.functions;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

public class AboutController
{
    @FXML
    private Label buildVersionLbl;
    @FXML
    private Hyperlink sendFeedbackHyperLink;
    @FXML
    private Label javaVersionLbl;

    public void initialize()
    {
        this.buildVersionLbl.setText("v" + functions.getSystemVersion());
        this.javaVersionLbl.setText("Java " + System.getProperty("java.version"));
    }
}
