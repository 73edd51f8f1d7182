/*
 * Shows a filled report in a JavaFX window. Each page is rendered to an image, the images are
 * stacked in a scrolling column, and the stage is then titled and shown.
 */
package com.lansarix.utils;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

/**
 * A window that shows the pages of a filled report.
 */
public class JasperViewerFX {

    /**
     * One window per viewer; calling viewReport again replaces the content of the same stage.
     */
    private final Stage stage = new Stage();

    public void viewReport(String title, JasperPrint print) {
        VBox pages = new VBox(10);
        pages.setPadding(new Insets(10));
        try {
            for (int i = 0; i < print.getPages().size(); i++) {
                // A zoom of 1.5 renders each page at one and a half times its report size.
                BufferedImage page = (BufferedImage) JasperPrintManager.printPageToImage(print, i, 1.5f);
                pages.getChildren().add(new ImageView(SwingFXUtils.toFXImage(page, null)));
            }
        } catch (JRException ex) {
            // A rendering failure ends the call unchecked before the window is shown.
            throw new IllegalStateException(ex);
        }
        stage.setTitle(title);
        // Pages sit 10 pixels apart inside a 900 by 700 scrolling window.
        stage.setScene(new Scene(new ScrollPane(pages), 900, 700));
        stage.show();
    }
}
