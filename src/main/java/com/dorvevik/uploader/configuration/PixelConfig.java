/*
 * Keeps the uploader's settings in a properties file and a JSON file under the user's home
 * directory, and exposes them through one shared instance built when the class loads. Construction
 * does several things in turn. It seeds the user file from the bundled /config.properties on first
 * start, loads it and stores a random host id. It then binds each setting to an observable
 * property whose listener writes changes back, resolves service URLs, and reads agency entries or
 * records a new version. The plain setters and the setting listeners all change the in-memory
 * Properties, store them to disk, then load the file back. Agency FTP entries are key groups
 * suffixed with a numeric id, and CSV templates are a separately versioned JSON document.
 */
package com.dorvevik.uploader.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.dorvevik.uploader.configuration.encryption.ProtectedRecord;
import com.dorvevik.uploader.csv.CsvBind;
import com.dorvevik.uploader.csv.CsvField;
import com.dorvevik.uploader.csv.CsvTemplate;
import com.dorvevik.uploader.csv.CsvTemplates;
import com.dorvevik.uploader.exception.Exceptions;
import com.dorvevik.uploader.service.links.ServiceLinks;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import static com.dorvevik.uploader.configuration.PixelConfigProperty.FILE_SEPARATOR;
import static com.dorvevik.uploader.configuration.PixelConfigProperty.HOME_DIR;

/**
 * A private constructor and the eager INSTANCE make getInstance the only way to reach the
 * settings, and all instance state below belongs to that one object.
 */
public final class PixelConfig {

    /**
     * Static so that the static versionCompare can log its parse failures as well.
     */
    public static Logger logger = PixelLogger.getLogger("Pixel");

    /**
     * Resolves to <home>/.dorvevik/config.properties; saveConfig, reloadConfig and getStateFile
     * all derive their paths from it.
     */
    private static Path configLocation = Paths.get(HOME_DIR, ".dorvevik", "config.properties");
    /**
     * Holds the CSV templates as pretty-printed JSON, written by loadCsvConfig, saveCsvConfig and
     * restoreDefaultCsvConfig.
     */
    private static Path csvConfigLocation = Paths.get(HOME_DIR, ".dorvevik", "csv2.json");
    /**
     * User settings. Properties.load only adds or overwrites keys, so each reload merges the file
     * into this object rather than replacing it.
     */
    private static Properties config = new Properties();
    /**
     * Defaults read from the bundled classpath file; the source of the current app version, CSV
     * version and endpoint URLs compared against the user's values.
     */
    private static Properties configDefault = new Properties();
    /**
     * Static but assigned through the instance method setMainStage.
     */
    public static Stage mainStage;
    /**
     * Used only by the constructor, whose finally block closes it.
     */
    private InputStream input = null;
    /**
     * Keeps insertion order, and loadAgencies adds in ascending id order because the ids come from
     * a TreeSet.
     */
    private Set<AgencyConfig> agencies = new LinkedHashSet<>();
    private PropertyConfig properties = new PropertyConfig();
    private final Endpoints endpoints = new Endpoints();
    /**
     * Set by loadCsvConfig; restoreDefaultCsvConfig later swaps the templates inside this object
     * rather than replacing it.
     */
    private CsvTemplates csvTemplates;
    /**
     * True when the user file was created in this run or the stored version differed from the
     * bundled one.
     */
    private boolean isFirstRun;

    /**
     * Declared after the static fields above, and static initialisers run in textual order, so
     * configLocation, config and configDefault exist before this constructor runs; moving this
     * line above them would leave them null inside it.
     */
    private static final PixelConfig INSTANCE = new PixelConfig();

    public static PixelConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Only IOException is caught below; any other exception thrown by these steps, such as a
     * NumberFormatException from loadProperties, escapes the constructor and so fails loading of
     * the class.
     */
    private PixelConfig() {
        try (InputStreamReader isrd = new InputStreamReader(this.getClass().getResourceAsStream("/config.properties"))
        ;
             BufferedReader brd = new BufferedReader(isrd)) {

            configDefault.load(brd);
            // Seeds the user file only when it or its folder is missing, so an existing file keeps
            // all of the user's values.
            if (!Files.exists(configLocation) || !Files.exists(configLocation.getParent())) {

                Files.createDirectories(configLocation.getParent());
                BufferedWriter writer = Files.newBufferedWriter(configLocation);
                // A second stream is opened because the first reader was already consumed by
                // configDefault.load.
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("/config.properties")));
                // Copying line by line keeps the bundled file's comments and key order in the
                // first user file; a line that fails to write is logged and skipped.
                reader.lines().forEach(line -> {
                    try {
                        writer.append(line);
                        writer.newLine();
                    } catch (IOException ex) {
                        logger.log(Level.INFO, ex.getMessage(), ex);
                    }
                });
                isFirstRun = true;
                writer.close();
                reader.close();
            }

            input = new FileInputStream(configLocation.toString());
            config.load(input);

            // Stores a host id if none exists yet; its save-and-reload pass also reads agencies.
            setHost();

            loadProperties();
            loadEndpoints();

            // A stored version that differs from the bundled one in either direction, or is empty,
            // leads to overwriting it and setting the first-run flag. The else branch is the only
            // direct loadAgencies call here, though the reload inside setVersion also reads
            // agencies.
            if (isOlder(getVersion())) {
                setVersion(getVersionConfig());
                isFirstRun = true;
            } else {
                loadAgencies();
            }

            // Runs after the version handling; its IOException is caught by the handler below like
            // the others.
            loadCsvConfig();

        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Compares the bundled version with the given one. For example bundled "2.3" against stored
     * "2.1" gives 1 and so true, against "2.3" gives 0 and so false, and against "" versionCompare
     * fails to parse and returns -1, so true.
     */
    public boolean isOlder(String version) {

        // The equals check needs a non-null argument; getVersion supplies "" instead of null.
        if (versionCompare(getVersionConfig(), version) != 0 || version.equals("")) {
            return true;
        } else {
            return false;
        }

    }

    public void setMainStage(Stage stage) {
        // Writes the static field, so the latest call wins for every reader.
        mainStage = stage;
    }

    public String getHomeDir() {
        return HOME_DIR;
    }

    public String getPixelHomeDir() {
        // For example HOME_DIR "/home/u" gives "/home/u/.dorvevik" with the platform
        // separator.
        return HOME_DIR + FILE_SEPARATOR + ".dorvevik";
    }

    /**
     * The config path plus ".state", e.g. ".../.dorvevik/config.properties.state".
     */
    public String getStateFile() {
        return configLocation.toString() + ".state";
    }

    public String getVersion() {
        // Gives "" when the key is absent, which isOlder treats as an outdated version.
        return config.getProperty("version", "");
    }

    public String getHost() {
        return config.getProperty("host", "");
    }

    /**
     * Generates a random UUID only when the host key is absent or empty, so once stored the same
     * id is kept across runs.
     */
    public void setHost() {
        if ("".equals(getHost())) {
            config.setProperty("host", UUID.randomUUID().toString());
            saveConfig();
            reloadConfig(true);
        }
    }

    public String getVersionConfig() {
        // Null when the bundled file lacks the key, in which case versionCompare catches the
        // failure and returns -1.
        return configDefault.getProperty("version");
    }

    public String getCsvVersion() {
        return config.getProperty("CsvVersion", "");
    }

    public String getCsvVersionConfig() {
        return configDefault.getProperty("CsvVersion");
    }

    public String getReleaseNoteUrl() {
        return configDefault.getProperty("ReleaseNote");
    }

    public void setVersion(String version) {
        // Same order as the other setters: update memory, store the file, then load it back.
        config.setProperty("version", version);
        saveConfig();
        reloadConfig(false);
    }

    public void setCsvVersion(String version) {
        config.setProperty("CsvVersion", version);
        saveConfig();
        reloadConfig(false);
    }

    public String getLastFileDir() {
        // Falls back to the home directory until a directory has been stored.
        return config.getProperty("FileChooserLastDir", getHomeDir());
    }

    public void setLastFileDir(String dir) {
        config.setProperty("FileChooserLastDir", dir);
        saveConfig();
        reloadConfig(false);
    }

    public boolean isDebug() {
        // Backed by the OwnerMode key, which loadProperties reads once and no listener writes
        // back.
        return properties.isDebugProperty().get();
    }

    public boolean isFirstRun() {
        return isFirstRun;
    }

    public String getLastSaveFileDir() {
        return config.getProperty("FileSaveLastDir", getHomeDir());
    }

    public PixelTheme getColorTheme() {
        // Enum.valueOf on the upper-cased stored string, so "white" maps to WHITE; a stored name
        // with no matching constant throws IllegalArgumentException.
        return PixelTheme.valueOf(properties.colorThemeProperty().get().toUpperCase());
    }

    public void setColorTheme(PixelTheme theme) {
        // Only changes the observable property; the ColorTheme listener from loadProperties then
        // stores the value.
        properties.colorThemeProperty().set(theme.getColor());
    }

    /**
     * The setting getters below return the live properties, so a caller that sets one fires the
     * listener registered in loadProperties, which persists the value.
     */
    public SimpleIntegerProperty getNumberOfFtpConnection() {
        return properties.ftpNumberConnectionsProperty();
    }

    public SimpleBooleanProperty isGridView() {
        return properties.isGridViewProperty();
    }

    public SimpleBooleanProperty isShowToolTipImage() {
        return properties.showPreviewProperty();
    }

    public SimpleBooleanProperty isShowZoomImage() {
        return properties.showZoomPreviewProperty();
    }

    public SimpleBooleanProperty isShowToolTipVideo() {
        return properties.showPreviewVideoProperty();
    }

    public SimpleBooleanProperty isShowToolTipVideoLoop() {
        return properties.showPreviewVideoLoopProperty();
    }

    public SimpleBooleanProperty isCsvExportWindowProperty() {
        return properties.showCsvExportWindowProperty();
    }

    public SimpleDoubleProperty getSizeImagePreview() {
        return properties.previewSizeProperty();
    }

    public SimpleBooleanProperty isCheckUpdate() {
        return properties.checkUpdateProperty();
    }

    public SimpleBooleanProperty isFtpPercentageProgress() {
        return properties.ftpPercentageProgressProperty();
    }

    public SimpleBooleanProperty isSpellChecking() {
        return properties.spellCheckingProperty();
    }

    public SimpleBooleanProperty isThesaurusService() {
        return properties.thesaurusServiceProperty();
    }

    public SimpleBooleanProperty isUseForVideo() {
        return properties.keywordServiceVideoProperty();
    }

    public SimpleBooleanProperty isUseRecognize() {
        return properties.keywordServiceUseRecognizeProperty();
    }

    public SimpleBooleanProperty isUseLandmark() {
        return properties.keywordServiceUseLandmarkProperty();
    }

    public SimpleBooleanProperty isUseWeb() {
        return properties.keywordServiceUseWebProperty();
    }

    public SimpleBooleanProperty isUseThesaurus() {
        return properties.keywordServiceUseThesaurusProperty();
    }

    public SimpleBooleanProperty isSettingPaneShown() {
        return properties.settingsPaneIsShownProperty();
    }

    public SimpleBooleanProperty isSaveBeforeUpload() {
        return properties.saveBeforeUploadProperty();
    }

    public SimpleBooleanProperty isSaveState() {
        return properties.saveStateProperty();
    }

    /**
     * Returns the same property as isSaveState.
     */
    public SimpleBooleanProperty saveState() {
        return properties.saveStateProperty();
    }

    public SimpleIntegerProperty getDefaultVideoPrice() {
        return properties.defaultPriceVideoProperty();
    }

    public SimpleIntegerProperty getDefault4KVideoPrice() {
        return properties.defaultPrice4KVideoProperty();
    }

    public SimpleBooleanProperty isClearExif() {
        return properties.clearMetadataExifProperty();
    }

    public SimpleBooleanProperty isClearIptc() {
        return properties.clearMetadataIptcProperty();
    }

    public SimpleBooleanProperty isClearXmp() {
        return properties.clearMetadataXmpProperty();
    }

    public SimpleBooleanProperty isClearMetadata() {
        return properties.clearMetadataProperty();
    }

    /**
     * For each setting the stored value, or a literal default, is set before the listener is
     * attached, so loading does not write the file back; each later change is stored and the file
     * reloaded.
     */
    private void loadProperties() {

        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
        // including an empty value, gives false.
        properties.setIsDebug(Boolean.parseBoolean(config.getProperty("OwnerMode", "false")));

        // Starts hidden on every run; the listener stores the key, but this method never reads it
        // back.
        properties.setSettingsPaneIsShown(false);
        properties.settingsPaneIsShownProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("SettingsPaneIsShown", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setIsGridView(Boolean.parseBoolean(config.getProperty("GridView", "false")));
        properties.isGridViewProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("GridView", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setShowPreview(Boolean.parseBoolean(config.getProperty("ShowToolTipImage", "true")));
        properties.showPreviewProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ShowToolTipImage", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setShowZoomPreview(Boolean.parseBoolean(config.getProperty("ShowZoomImage", "true")));
        properties.showZoomPreviewProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ShowZoomImage", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setShowPreviewVideo(Boolean.parseBoolean(config.getProperty("ShowToolTipVideo", "true")));
        properties.showPreviewVideoProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ShowToolTipVideo", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setShowPreviewVideoLoop(Boolean.parseBoolean(config.getProperty("ShowToolTipVideoLoop", "true")));
        properties.showPreviewVideoLoopProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ShowToolTipVideoLoop", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        // A stored value that is not a number throws NumberFormatException here; with the key
        // missing the default 0.4 is used.
        properties.setPreviewSize(Double.parseDouble(config.getProperty("SizeToolTipPreview", "0.4")));
        properties.previewSizeProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("SizeToolTipPreview", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setShowCsvExportWindow(Boolean.parseBoolean(config.getProperty("ShowCsvExportWindow", "true")));
        properties.showCsvExportWindowProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ShowCsvExportWindow", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        // Integer.parseInt throws on a non-integer stored value; with the key missing, 2
        // connections are used.
        properties.setFtpNumberConnections(Integer.parseInt(config.getProperty("FtpNumberOfSimultaneousTransfers", "2")));
        properties.ftpNumberConnectionsProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("FtpNumberOfSimultaneousTransfers", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setFtpPercentageProgress(Boolean.parseBoolean(config.getProperty("FtpPercentageProgress", "true")));
        properties.ftpPercentageProgressProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("FtpPercentageProgress", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setCheckUpdate(Boolean.parseBoolean(config.getProperty("CheckUpdate", "true")));
        properties.checkUpdateProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("CheckUpdate", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        // Stored as the raw string that getColorTheme upper-cases into an enum name.
        properties.setColorTheme(config.getProperty("ColorTheme", "white"));
        properties.colorThemeProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ColorTheme", newValue);
            saveConfig();
            reloadConfig(false);
        });

        properties.setSpellChecking(Boolean.parseBoolean(config.getProperty("SpellChecking", "true")));
        properties.spellCheckingProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("SpellChecking", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setThesaurusService(Boolean.parseBoolean(config.getProperty("ThesaurusService", "true")));
        properties.thesaurusServiceProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ThesaurusService", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setKeywordServiceVideo(Boolean.parseBoolean(config.getProperty("KeywordServiceVideo", "false")));
        properties.keywordServiceVideoProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("KeywordServiceVideo", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setKeywordServiceUseRecognize(Boolean.parseBoolean(config.getProperty("KeywordServiceUseRecognize", "true")));
        properties.keywordServiceUseRecognizeProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("KeywordServiceUseRecognize", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setKeywordServiceUseLandmark(Boolean.parseBoolean(config.getProperty("KeywordServiceUseLandmark", "false")));
        properties.keywordServiceUseLandmarkProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("KeywordServiceUseLandmark", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setKeywordServiceUseWeb(Boolean.parseBoolean(config.getProperty("KeywordServiceUseWeb", "false")));
        properties.keywordServiceUseWebProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("KeywordServiceUseWeb", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setKeywordServiceUseThesaurus(Boolean.parseBoolean(config.getProperty("KeywordServiceUseThesaurus", "false")));
        properties.keywordServiceUseThesaurusProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("KeywordServiceUseThesaurus", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setSaveBeforeUpload(Boolean.parseBoolean(config.getProperty("SaveBeforeUpload", "false")));
        properties.saveBeforeUploadProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("SaveBeforeUpload", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setSaveState(Boolean.parseBoolean(config.getProperty("SaveState", "false")));
        properties.saveStateProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("SaveState", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        // Holds the upload count under the key "Counter", starting at 0.
        properties.setCountUploaded(Integer.parseInt(config.getProperty("Counter", "0")));
        properties.countUploadedProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("Counter", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setClearMetadataExif(Boolean.parseBoolean(config.getProperty("ClearMetadataExif", "true")));
        properties.clearMetadataExifProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ClearMetadataExif", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setClearMetadataIptc(Boolean.parseBoolean(config.getProperty("ClearMetadataIptc", "true")));
        properties.clearMetadataIptcProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ClearMetadataIptc", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        properties.setClearMetadataXmp(Boolean.parseBoolean(config.getProperty("ClearMetadataXmp", "true")));
        properties.clearMetadataXmpProperty().addListener((observable, oldValue, newValue) -> {
            config.setProperty("ClearMetadataXmp", newValue.toString());
            saveConfig();
            reloadConfig(false);
        });

        // Derived from the three flags above, with no listener and no key of its own: EXIF true,
        // IPTC false, XMP false gives true, and only all three false gives false.
        properties.setClearMetadata(properties.isClearMetadataExif() || properties.isClearMetadataIptc() || properties.isClearMetadataXmp());

    }

    public void setLastSaveFileDir(String dir) {
        config.setProperty("FileSaveLastDir", dir);
        saveConfig();
        reloadConfig(false);
    }

    public Set<AgencyConfig> getAgencies() {
        // Returns the set itself, so callers see later additions and removals.
        return agencies;
    }

    public Color getRandomColor() {
        // Each channel is drawn uniformly from [0, 1), with full opacity.
        return new Color(Math.random(), Math.random(), Math.random(), 1.);
    }

    /**
     * Fills the first endpoint URLs from the settings, filling gaps from the bundled defaults,
     * then asks ServiceLinks for the remaining URLs. Those stay null until its success handler
     * runs.
     */
    private void loadEndpoints() {

        // HomeUrl is reset to the bundled value whenever it differs, so a user edit to it does not
        // survive a start; the same holds for UpdateUrl below.
        if (isEmpty(config.getProperty("HomeUrl")) || !configDefault.getProperty("HomeUrl").equals(config.getProperty("HomeUrl"))) {
            config.setProperty("HomeUrl", configDefault.getProperty("HomeUrl"));
            saveConfig();
            reloadConfig(false);
        }

        endpoints.setHomeUrl(config.getProperty("HomeUrl"));

        if (isEmpty(config.getProperty("UpdateUrl")) || !configDefault.getProperty("UpdateUrl").equals(config.getProperty("UpdateUrl"))) {
            config.setProperty("UpdateUrl", configDefault.getProperty("UpdateUrl"));
            saveConfig();
            reloadConfig(false);
        }

        endpoints.setUpdateServiceUrl(config.getProperty("UpdateUrl"));

        // The service-links and reserve URLs are copied from the defaults only when missing or
        // empty, so user values for them are kept.
        if (isEmpty(config.getProperty("ServiceLinks"))) {
            config.setProperty("ServiceLinks", configDefault.getProperty("ServiceLinks"));
            saveConfig();
            reloadConfig(false);
        }

        endpoints.setServiceLinksUrl(config.getProperty("ServiceLinks"));

        if (isEmpty(config.getProperty("UpdateUrlReserve"))) {
            config.setProperty("UpdateUrlReserve", configDefault.getProperty("UpdateUrlReserve"));
            saveConfig();
            reloadConfig(false);
        }

        endpoints.setUpdateServiceReserveUrl(config.getProperty("UpdateUrlReserve"));

        if (isEmpty(config.getProperty("ServicesUrlReserve"))) {
            config.setProperty("ServicesUrlReserve", configDefault.getProperty("ServicesUrlReserve"));
            saveConfig();
            reloadConfig(false);
        }

        endpoints.setServiceLinksReserveUrl(config.getProperty("ServicesUrlReserve"));

        // Given the main and reserve service-links URLs taken from the settings.
        ServiceLinks serviceLinks = new ServiceLinks(endpoints.getServiceLinksUrl(), endpoints.getServiceLinksReserveUrl());
        serviceLinks.setOnSucceeded(event -> {
            // Each key missing from the map leaves its endpoint null, because map.get returns
            // null.
            Map<String, String> map = serviceLinks.getValue();
            // Lists every link only when OwnerMode is on.
            if (isDebug()) {
                logger.log(Level.INFO, "Links: " + map.entrySet().stream().map(e -> e.getKey() + " - " + e.getValue()).collect(Collectors.joining("\n")));
            }
            endpoints.setKeywordServiceUrl(map.get("recognize"));
            endpoints.setThesaurusServiceUrl(map.get("thesaurus"));
            endpoints.setThesaurusUpdateServiceUrl(map.get("update"));
            endpoints.setVideoThesaurusServiceUrl(map.get("video"));
            endpoints.setDescription(map.get("desc"));
            endpoints.setVideoDescription(map.get("video desc"));
        });
        serviceLinks.setOnFailed(event -> {
            Exception exception = (Exception) serviceLinks.getException();
            // Failure and cancellation share this handling; with no exception recorded nothing is
            // logged or shown.
            if (exception != null) {
                logger.log(Level.INFO, exception.getMessage(), exception);
                Exceptions.showSystemMessage(exception, "Remote Services unavailable");
            }
        });
        serviceLinks.setOnCancelled(event -> {
            Exception exception = (Exception) serviceLinks.getException();
            if (exception != null) {
                logger.log(Level.INFO, exception.getMessage(), exception);
                Exceptions.showSystemMessage(exception, "Remote Services unavailable");
            }
        });
        // Starts the lookup; only the handlers above write the remaining endpoint fields.
        serviceLinks.restart();
    }

    public String getHomeUrl() {
        return endpoints.getHomeUrl();
    }

    public String getUpdateServiceUrl() {
        return endpoints.getUpdateServiceUrl();
    }

    public String getUpdateServiceReserveUrl() {
        return endpoints.getUpdateServiceReserveUrl();
    }

    public String getServiceLinksUrl() {
        return endpoints.getServiceLinksUrl();
    }

    public String getKeywordServiceUrl() {
        return endpoints.getKeywordServiceUrl();
    }

    public String getThesaurusServiceUrl() {
        return endpoints.getThesaurusServiceUrl();
    }

    public String getVideoThesaurusServiceUrl() {
        return endpoints.getVideoThesaurusServiceUrl();
    }

    public String getThesaurusUpdateServiceUrl() {
        return endpoints.getThesaurusUpdateServiceUrl();
    }

    public String getDescription() {
        return endpoints.getDescription();
    }

    public String getVideoDescription() {
        return endpoints.getVideoDescription();
    }

    /**
     * Builds one AgencyConfig per numeric id found in the key names, reading its values from the
     * keys that end in "_" plus that id.
     */
    private void loadAgencies() {
        for (Integer id : getAgencyIds(config.stringPropertyNames())) {

            AgencyConfig agencyConfig = new AgencyConfig();
            agencyConfig.setId(id.toString());
            agencyConfig.setTitle(config.getProperty("AgencyName_" + id));
            agencyConfig.setFtpAddress(config.getProperty("AgencyAddress_" + id));
            agencyConfig.setUserName(config.getProperty("AgencyUserName_" + id));
            String password, result;
            // Stored passwords are decrypted with the id as the second argument, matching how
            // addAgency and editAgency encrypt them. An empty stored value is kept as empty
            // without decrypting, and a decrypt failure leaves the password unset and is reported.
            try {
                password = config.getProperty("AgencyFtpPassword_" + id);
                result = new String(password.getBytes(), "UTF-8");
                if (result.length() > 0) {
                    agencyConfig.setPassword(ProtectedRecord.decrypt(password, String.valueOf(id)));
                } else {
                    agencyConfig.setPassword(result);
                }
            } catch (GeneralSecurityException | IOException e) {
                logger.log(Level.INFO, e.getMessage(), e);
                Exceptions.showSystemMessage(e, "Can't load agencies config.");
            }
            // Defaults for missing keys: path "/", the global connection count, and false for each
            // flag. The flags test equals("true"), which unlike parseBoolean is case-sensitive, so
            // "TRUE" reads as false.
            agencyConfig.setFtpPath(config.getProperty("AgencyFtpPath_" + id, "/"));
            agencyConfig.setFtpConnections(config.getProperty("AgencyFtpConnections_" + id, String.valueOf(getNumberOfFtpConnection().get())));
            agencyConfig.setEnable(config.getProperty("AgencyEnable_" + id, "false").equals("true"));
            agencyConfig.setSecure(config.getProperty("AgencySecure_" + id, "false").equals("true"));
            agencyConfig.setSFTP(config.getProperty("AgencySFTP_" + id, "false").equals("true"));
            // The stored display colour, or a random one when none is stored.
            agencyConfig.setColorString(config.getProperty("AgencyColor_" + id, getRandomColor().toString()));
            agencies.add(agencyConfig);
        }
    }

    /**
     * Takes the next id after the largest in use: with ids {1, 3} the new agency gets 4, and with
     * none it gets 1. The id is set before encrypting because it is part of the encryption.
     */
    public void addAgency(AgencyConfig agency) {
        int id = getMaxAgencyIds(config.stringPropertyNames()) + 1;
        agency.setId(String.valueOf(id));

        config.setProperty("AgencyName_" + id, agency.getTitle());
        config.setProperty("AgencyAddress_" + id, agency.getFtpAddress());
        config.setProperty("AgencyUserName_" + id, agency.getUserName());
        try {
            // An empty password is stored as is; a failed encryption is logged and leaves the
            // password key unwritten.
            if (agency.getPassword().length() > 0) {
                config.setProperty("AgencyFtpPassword_" + id, ProtectedRecord.encrypt(agency.getPassword(), String.valueOf(id)));
            } else {
                config.setProperty("AgencyFtpPassword_" + id, agency.getPassword());
            }
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
        config.setProperty("AgencyFtpPath_" + id, agency.getFtpPath());
        config.setProperty("AgencyFtpConnections_" + id, agency.getFtpConnections());
        config.setProperty("AgencyEnable_" + id, String.valueOf(agency.isEnable()));
        config.setProperty("AgencySecure_" + id, String.valueOf(agency.isSecure()));
        config.setProperty("AgencySFTP_" + id, String.valueOf(agency.isSFTP()));
        config.setProperty("AgencyColor_" + id, agency.getColorString());

        // Added directly to the set and saved without a reload, unlike the setting setters.
        agencies.add(agency);

        saveConfig();
    }

    /**
     * Relies on the agency's existing id to address its keys; the password is re-encrypted with
     * that id on every edit.
     */
    public void editAgency(AgencyConfig agency) {
        replace("AgencyName_" + agency.getId(), agency.getTitle());
        replace("AgencyAddress_" + agency.getId(), agency.getFtpAddress());
        replace("AgencyUserName_" + agency.getId(), agency.getUserName());
        try {
            if (agency.getPassword().length() > 0) {
                config.setProperty("AgencyFtpPassword_" + agency.getId(), ProtectedRecord.encrypt(agency.getPassword(), String.valueOf(agency.getId())));
            } else {
                config.setProperty("AgencyFtpPassword_" + agency.getId(), agency.getPassword());
            }
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
        replace("AgencyFtpPath_" + agency.getId(), agency.getFtpPath());
        replace("AgencyFtpConnections_" + agency.getId(), agency.getFtpConnections());
        replace("AgencyEnable_" + agency.getId(), String.valueOf(agency.isEnable()));
        replace("AgencySecure_" + agency.getId(), String.valueOf(agency.isSecure()));
        replace("AgencySFTP_" + agency.getId(), String.valueOf(agency.isSFTP()));
        replace("AgencyColor_" + agency.getId(), agency.getColorString());

        saveConfig();
    }

    /**
     * Map.replace writes only an existing key and returns null when the key is absent, so the
     * fallback adds it; the net effect is an insert-or-update.
     */
    private void replace(String key, String value) {
        if (config.replace(key, value) == null) {
            config.setProperty(key, value);
        }
    }

    /**
     * Deletes all ten keys of the id and the object from the set. Ids are not renumbered, so
     * removing the highest id lets the next addAgency reuse it: ids {1, 3}, remove 3, and the next
     * id is 3.
     */
    public void removeAgency(AgencyConfig agency) {
        config.remove("AgencyName_" + agency.getId());
        config.remove("AgencyAddress_" + agency.getId());
        config.remove("AgencyUserName_" + agency.getId());
        config.remove("AgencyFtpPassword_" + agency.getId());
        config.remove("AgencyFtpPath_" + agency.getId());
        config.remove("AgencyFtpConnections_" + agency.getId());
        config.remove("AgencyEnable_" + agency.getId());
        config.remove("AgencySecure_" + agency.getId());
        config.remove("AgencySFTP_" + agency.getId());
        config.remove("AgencyColor_" + agency.getId());

        agencies.remove(agency);
        saveConfig();
    }

    private String getAgency(String key) {
        int pos = key.lastIndexOf('_');
        if (pos == -1) {
            return "";
        }
        return key.substring(0, pos);
    }

    /**
     * Takes the text after the last underscore: "AgencyName_12" gives "12", and a key without an
     * underscore gives "".
     */
    private String getAgencyId(String key) {
        int pos = key.lastIndexOf('_');
        if (pos == -1) {
            return "";
        }
        return key.substring(pos + 1);
    }

    /**
     * Collects every key whose suffix passes the number pattern. A TreeSet merges the ten keys of
     * each agency into one id and sorts numerically: AgencyName_2, AgencyColor_2 and AgencyName_10
     * give {2, 10}.
     */
    private Set<Integer> getAgencyIds(Set<String> keys) {
        Set<Integer> ids = new TreeSet<>();
        for (String key : keys) {
            if (getAgencyId(key).matches("[-+]?\\d*\\.?\\d+")) {
                ids.add(Integer.valueOf(getAgencyId(key)));
            }
        }
        return ids;
    }

    private int getMaxAgencyIds(Set<String> keys) {
        // Returns 0 when no ids exist, so the first agency gets id 1.
        if (getAgencyIds(keys).size() == 0) {
            return 0;
        }
        return Collections.max(getAgencyIds(keys));
    }

    /**
     * Overwrites the whole user file from memory; Properties.store writes its own layout, so the
     * comments and order copied from the bundled file are not kept. Write failures are only
     * logged.
     */
    private void saveConfig() {
        OutputStream output = null;
        try {
            output = new FileOutputStream(configLocation.toString());
            config.store(output, null);
        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Loads the file just written back into the shared config and then runs loadAgencies, whatever
     * the argument.
     */
    private void reloadConfig(boolean loadAgencies) {
        // Its own stream, so the constructor's stream in the field is still closed by its finally.
        InputStream input = null;
        try {
            input = new FileInputStream(configLocation.toString());
            config.load(input);

            loadAgencies();

        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    logger.log(Level.INFO, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Compares dot-separated versions part by part as integers, returning -1, 0 or 1. "1.10"
     * against "1.9" gives 1 because 10 > 9, "1.2" against "1.2.0" gives -1 because the shorter one
     * has fewer parts, and a part that is not an integer, or a null argument, makes it log and
     * return -1.
     */
    public static int versionCompare(String str1, String str2) {
        try {
            String[] vals1 = str1.split("\\.");
            String[] vals2 = str2.split("\\.");
            int i = 0;
            // Equal leading parts are skipped as text, so they are never parsed; only the first
            // differing pair is parsed as integers.
            while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
                i++;
            }
            if (i < vals1.length && i < vals2.length) {
                int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
                return Integer.signum(diff);
            } else {
                // One list is a prefix of the other, so the one with more parts counts as larger;
                // equal lengths give 0.
                return Integer.signum(vals1.length - vals2.length);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            return  -1;
        }
    }

    /**
     * Loads the CSV templates by one of three paths, then wires the timestamp flag to the file and
     * deletes the older csv.json.
     */
    private void loadCsvConfig() throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // Enum values in the JSON that are unknown to the code become null instead of failing,
        // which is why mapOfFieldsByBind skips null binds.
        objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        // No user file: the bundled templates are copied out as they are. Version mismatch or
        // empty version: defaults are restored and the version recorded. Otherwise the user file
        // is read.
        if (!Files.exists(csvConfigLocation)) {
            csvTemplates = objectMapper.readValue(this.getClass().getResourceAsStream("/csv2.json"), CsvTemplates.class);
            ObjectWriter writer = objectMapper.writerWithDefaultPrettyPrinter();
            writer.writeValue(csvConfigLocation.toFile(), csvTemplates);
        } else {
            if (versionCompare(getCsvVersionConfig(), getCsvVersion()) != 0 || getCsvVersion().equals("")) {
                restoreDefaultCsvConfig();
                setCsvVersion(getCsvVersionConfig());
            } else {
                try {
                    csvTemplates = objectMapper.readValue(csvConfigLocation.toFile(), CsvTemplates.class);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Rewrite csv config file.");
                    restoreDefaultCsvConfig();
                    setCsvVersion(getCsvVersionConfig());
                }
            }
        }
        // Copies the deserialised field into the observable property before the listener is
        // attached, so loading does not trigger a save. Whichever way the templates were loaded,
        // the listener persists the flag.
        csvTemplates.timestampInFileNameProperty().set(csvTemplates.isTimestampInFileName());
        csvTemplates.timestampInFileNameProperty().addListener((observable, oldValue, newValue) -> {
            csvTemplates.setTimestampInFileName(newValue);
            saveCsvConfig();
        });
        // Runs on every start; once csv.json is gone this is a no-op.
        if (Files.exists(Paths.get(HOME_DIR, ".dorvevik", "csv.json"))) {
            Files.delete(Paths.get(HOME_DIR, ".dorvevik", "csv.json"));
        }
    }

    /**
     * List.remove matches by equals and removes at most the first match; the file is rewritten
     * only when something was removed.
     */
    public boolean removeCsvTemplate(CsvTemplate csvTemplate) {
        boolean result = csvTemplates.getCsvTemplates().remove(csvTemplate);
        if (result) {
            saveCsvConfig();
        }
        return result;
    }

    public List<CsvTemplate> getCsvTemplatesCollection() {
        return csvTemplates.getCsvTemplates();
    }

    public List<String> getCsvTemplateNames() {
        // One name per template, in list order, so a stock listed twice appears twice.
        return csvTemplates.getCsvTemplates().stream().map(CsvTemplate::getStock).collect(Collectors.toList());
    }

    /**
     * Matches stock names ignoring case and joins the field names of all matching templates in
     * order, keeping repeats; an unknown stock gives an empty list.
     */
    public List<String> getCsvTemplateFieldsByStock(String stock) {
        return csvTemplates.getCsvTemplates().stream()
                .filter(c -> c.getStock().equalsIgnoreCase(stock))
                .map(CsvTemplate::getFields)
                .flatMap(Collection::stream)
                .map(CsvField::getName)
                .collect(Collectors.toList());
    }

    /**
     * Groups field names by their bind across all templates; each set drops repeats, so two
     * templates each binding "Title" to the same bind add "Title" once.
     */
    public Map<CsvBind, Set<String>> mapOfFieldsByBind() {
        return csvTemplates.getCsvTemplates().stream()
                .map(CsvTemplate::getFields)
                .flatMap(Collection::stream)
                .filter(cf -> cf.getBind() != null)
                .collect(Collectors.groupingBy(CsvField::getBind, Collectors.mapping(CsvField::getName, Collectors.toSet())));
    }

    public boolean isTimestampInCsvFileName() {
        // Reads the observable property, which loadCsvConfig copies from the loaded field.
        return csvTemplates.timestampInFileNameProperty().get();
    }

    public SimpleBooleanProperty timestampInFileNameProperty() {
        return csvTemplates.timestampInFileNameProperty();
    }

    /**
     * A fresh mapper without the enum feature is enough, since that feature only affects reading.
     */
    public void saveCsvConfig() {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            ObjectWriter writer = objectMapper.writerWithDefaultPrettyPrinter();
            writer.writeValue(csvConfigLocation.toFile(), csvTemplates);
        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * Reads the bundled templates and writes them to the user file; a failure is only logged and
     * leaves the file and csvTemplates as they were.
     */
    public void restoreDefaultCsvConfig() {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
            CsvTemplates defaults = objectMapper.readValue(this.getClass().getResourceAsStream("/csv2.json"), CsvTemplates.class);
            // Once loaded, the object is kept and only its templates are replaced, so the date
            // switch bound to its property and the listener saving it stay in effect.
            if (csvTemplates == null) {
                csvTemplates = defaults;
            } else {
                csvTemplates.setVersion(defaults.getVersion());
                csvTemplates.setCsvTemplates(defaults.getCsvTemplates());
            }
            ObjectWriter writer = objectMapper.writerWithDefaultPrettyPrinter();
            writer.writeValue(csvConfigLocation.toFile(), csvTemplates);
        } catch (IOException e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * Treats null and "" alike, because getProperty gives null for a missing key.
     */
    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Holds the service URLs: the first five come from settings in loadEndpoints, the rest and
     * both descriptions only from the ServiceLinks success handler.
     */
    private class Endpoints {

        private String homeUrl;

        private String updateServiceUrl;
        private String serviceLinksUrl;

        private String updateServiceReserveUrl;
        private String serviceLinksReserveUrl;

        private String keywordServiceUrl;
        private String thesaurusServiceUrl;
        private String thesaurusUpdateServiceUrl;
        private String videoThesaurusServiceUrl;
        private String description;
        private String videoDescription;

        public String getHomeUrl() {
            return homeUrl;
        }

        public void setHomeUrl(String homeUrl) {
            this.homeUrl = homeUrl;
        }

        public String getUpdateServiceUrl() {
            return updateServiceUrl;
        }

        public String getServiceLinksUrl() {
            return serviceLinksUrl;
        }

        public void setServiceLinksUrl(String serviceLinksUrl) {
            this.serviceLinksUrl = serviceLinksUrl;
        }

        public void setUpdateServiceUrl(String updateServiceUrl) {
            this.updateServiceUrl = updateServiceUrl;
        }

        public String getUpdateServiceReserveUrl() {
            return updateServiceReserveUrl;
        }

        public void setUpdateServiceReserveUrl(String updateServiceReserveUrl) {
            this.updateServiceReserveUrl = updateServiceReserveUrl;
        }

        public String getServiceLinksReserveUrl() {
            return serviceLinksReserveUrl;
        }

        public void setServiceLinksReserveUrl(String serviceLinksReserveUrl) {
            this.serviceLinksReserveUrl = serviceLinksReserveUrl;
        }

        public String getKeywordServiceUrl() {
            return keywordServiceUrl;
        }

        public void setKeywordServiceUrl(String keywordServiceUrl) {
            this.keywordServiceUrl = keywordServiceUrl;
        }

        public String getThesaurusServiceUrl() {
            return thesaurusServiceUrl;
        }

        public void setThesaurusServiceUrl(String thesaurusServiceUrl) {
            this.thesaurusServiceUrl = thesaurusServiceUrl;
        }

        public String getThesaurusUpdateServiceUrl() {
            return thesaurusUpdateServiceUrl;
        }

        public void setThesaurusUpdateServiceUrl(String thesaurusUpdateServiceUrl) {
            this.thesaurusUpdateServiceUrl = thesaurusUpdateServiceUrl;
        }

        public String getVideoThesaurusServiceUrl() {
            return videoThesaurusServiceUrl;
        }

        public void setVideoThesaurusServiceUrl(String videoThesaurusServiceUrl) {
            this.videoThesaurusServiceUrl = videoThesaurusServiceUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getVideoDescription() {
            return videoDescription;
        }

        public void setVideoDescription(String videoDescription) {
            this.videoDescription = videoDescription;
        }
    }

}
