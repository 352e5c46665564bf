/*
 * Starts the JavaFX application: it loads the main layout from /pixel.fxml, passes the application
 * and window to the FXML controller, sizes the window from the primary screen, and picks a
 * stylesheet from the configured color theme. Two TLS client system properties are set when the
 * class loads, ahead of launch.
 */
package com.dorvevik.uploader;

import com.dorvevik.uploader.configuration.PixelConfig;

import java.util.logging.Level;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class DorveVik extends Application {

  static {
    // Runs at class load, before main calls launch, so the JDK TLS client reads these values
    // before any handshake; each property turns off one TLS extension, the extended master secret
    // and session tickets.
    System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
    System.setProperty("jdk.tls.client.enableSessionTicketExtension", "false");
  }

  /**
   * Fractions of the primary screen's visual bounds; for example, a 1920x1040 visual area gives a
   * 1248x1040 window.
   */
  private float cropFactorW = 0.65f;
  private float cropFactorH = 1.0f;

  public static void main(String[] args) {
    try {
      launch(args);
    } catch (Exception e) {
      PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
    }
  }

  @Override
  public void start(Stage primaryStage) throws Exception {
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/pixel.fxml"));
    BorderPane rootPane = fxmlLoader.load();
    primaryStage.setTitle("DorveVik");
    primaryStage.getIcons()
                .add(new Image("/DorveVik.png"));

    PixelController pixelController = fxmlLoader.getController();
    pixelController.setApplication(this);
    pixelController.setMainWindow(primaryStage);

    // Gets the size of primary screen to calculate the app initialize size
    Rectangle2D screenBounds = Screen.getPrimary()
                                     .getVisualBounds();
    primaryStage.setWidth(screenBounds.getWidth() * cropFactorW);
    primaryStage.setHeight((screenBounds.getHeight() * cropFactorH));

    Scene scene = new Scene(rootPane, -1, -1);

    // Only BLACK selects the black stylesheet; every other theme falls through to white.
    switch (PixelConfig.getInstance().getColorTheme()) {
      case BLACK:
        scene.getStylesheets()
             .add(getClass().getResource("/pixel-black.css")
                            .toExternalForm());
        break;
      default:
        scene.getStylesheets()
             .add(getClass().getResource("/pixel-white.css")
                            .toExternalForm());
    }
    primaryStage.setScene(scene);
    primaryStage.show();
  }

}
