/*
 * Holds one FTP agency's settings: address, login, remote path, connection count, enabled and
 * protocol flags, and a display color. Most of these are JavaFX properties, which UI controls can
 * bind to through the Property getters. Identity rests on the plain id field alone, because equals
 * and hashCode compare only id, so two configs with the same id count as one in sets and maps.
 */
package com.dorvevik.uploader.configuration;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.paint.Color;

/**
 * Represents an FTP Agency configuration.
 */
public class AgencyConfig {

  /** The identifier. */
  private String id;

  /**
   * Each property is created with its field, so the getters never return null and bindings share
   * the same object for the life of the config.
   */
  private SimpleStringProperty title = new SimpleStringProperty();
  private SimpleStringProperty ftpAddress = new SimpleStringProperty();
  private SimpleStringProperty userName = new SimpleStringProperty();
  private SimpleStringProperty password = new SimpleStringProperty();
  private SimpleStringProperty ftpPath = new SimpleStringProperty();
  /**
   * Stored as text, like the other string settings, and not parsed here.
   */
  private SimpleStringProperty ftpConnections = new SimpleStringProperty();
  private SimpleBooleanProperty enable = new SimpleBooleanProperty();
  private SimpleBooleanProperty secure = new SimpleBooleanProperty();
  private SimpleBooleanProperty sftp = new SimpleBooleanProperty();
  private SimpleStringProperty colorString = new SimpleStringProperty();

  /**
   * Kept apart from colorString: setColorString updates both, but setColor changes only this
   * field, so the two can disagree afterwards.
   */
  private Color color;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title.get();
  }

  public SimpleStringProperty getTitleProperty() {
    return title;
  }

  public void setTitle(String title) {
    this.title.set(title);
  }

  public String getFtpAddress() {
    return ftpAddress.get();
  }

  public SimpleStringProperty getFtpAddressProperty() {
    return ftpAddress;
  }

  public void setFtpAddress(String ftpAddress) {
    this.ftpAddress.set(ftpAddress);
  }

  public String getUserName() {
    return userName.get();
  }

  public SimpleStringProperty getUserNameProperty() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName.set(userName);
  }

  public String getPassword() {
    return password.get();
  }

  public SimpleStringProperty getPasswordProperty() {
    return password;
  }

  public void setPassword(String password) {
    this.password.set(password);
  }

  public String getFtpPath() {
    return ftpPath.get();
  }

  public SimpleStringProperty getFtpPathProperty() {
    return ftpPath;
  }

  public void setFtpPath(String ftpPath) {
    this.ftpPath.set(ftpPath);
  }

  public boolean isEnable() {
    return enable.get();
  }

  public void setEnable(boolean enable) {
    this.enable.set(enable);
  }

  public SimpleBooleanProperty getEnableProperty() {
    return enable;
  }

  public boolean isSecure() {
    return secure.get();
  }

  public void setSecure(boolean secure) {
    this.secure.set(secure);
  }

  public SimpleBooleanProperty getSecureProperty() {
    return secure;
  }

  public boolean isSFTP() {
    return sftp.get();
  }

  public void setSFTP(boolean sftp) {
    this.sftp.set(sftp);
  }

  public SimpleBooleanProperty getSFTPProperty() {
    return sftp;
  }

  public String getColorString() {
    return colorString.get();
  }

  /**
   * Despite its name, this returns the colorString text property, not the parsed Color.
   */
  public SimpleStringProperty getColorProperty() {
    return colorString;
  }

  public void setColorString(String colorString) {
    // Parsing comes first, so a string Color.web rejects throws before either field changes; for
    // example, "#ff0000" yields red and stores the text unchanged.
    this.color = Color.web(colorString);
    this.colorString.set(colorString);
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public String getFtpConnections() {
    return ftpConnections.get();
  }

  public SimpleStringProperty getFtpConnectionsProperty() {
    return ftpConnections;
  }

  public void setFtpConnections(String ftpConnections) {
    this.ftpConnections.set(ftpConnections);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AgencyConfig that = (AgencyConfig) o;
    // With a null id this throws NullPointerException, as does hashCode, so id must be set before
    // the config is compared or hashed.
    return id.equals(that.id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
