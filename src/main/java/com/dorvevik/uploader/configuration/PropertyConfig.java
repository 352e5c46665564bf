/*
 * Holds the application's user settings as JavaFX observable properties, one private property per
 * setting, created once at declaration and never reassigned. Each setting has up to three access
 * methods: a plain getter that reads the current value, a property accessor that hands out the
 * live property object for binding or listening, and a setter that writes through that same
 * object. A value written by any route is immediately seen by all the others and by every listener
 * or binding attached to the property. Values start at the property defaults: false for flags, 0
 * for integers, 0.0 for doubles and null for the colour theme.
 */
package com.dorvevik.uploader.configuration;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Declared final with no explicit constructor, so instances come from the implicit no-argument
 * constructor and start with every setting at its default. Nothing here loads or saves the values,
 * so their lifetime is that of the instance.
 */
public final class PropertyConfig {

    /**
     * The fields are private and only assigned here, so each property accessor below returns the
     * same object for the whole life of the instance. A listener or binding attached once keeps
     * working across every later set.
     */
    private SimpleBooleanProperty isDebug = new SimpleBooleanProperty();
    private SimpleBooleanProperty showPreview = new SimpleBooleanProperty();
    /**
     * Starts at 0.0 until a setter or binding changes it. The class places no lower or upper limit
     * on it.
     */
    private SimpleDoubleProperty previewSize = new SimpleDoubleProperty();
    private SimpleBooleanProperty showZoomPreview = new SimpleBooleanProperty();
    private SimpleBooleanProperty showPreviewVideo = new SimpleBooleanProperty();
    private SimpleBooleanProperty showPreviewVideoLoop = new SimpleBooleanProperty();
    /**
     * Declared with the other settings but has no getter, setter or property accessor in this
     * class. It therefore stays at 0 unless it is changed by reflection.
     */
    private SimpleIntegerProperty undoTimes = new SimpleIntegerProperty();
    private SimpleBooleanProperty isGridView = new SimpleBooleanProperty();
    private SimpleBooleanProperty ftpSavePassword = new SimpleBooleanProperty();
    /**
     * A separate property from sortKeywords further down. Writing one leaves the other unchanged,
     * so code reading one does not see changes made to the other.
     */
    private SimpleBooleanProperty sortingKeywords = new SimpleBooleanProperty();
    private SimpleBooleanProperty checkUpdate = new SimpleBooleanProperty();
    private SimpleBooleanProperty settingsPaneIsShown = new SimpleBooleanProperty();
    private SimpleBooleanProperty spellChecking = new SimpleBooleanProperty();
    private SimpleBooleanProperty thesaurusService = new SimpleBooleanProperty();
    private SimpleBooleanProperty keywordServiceVideo = new SimpleBooleanProperty();
    private SimpleBooleanProperty keywordServiceUseRecognize = new SimpleBooleanProperty();
    private SimpleBooleanProperty keywordServiceUseLandmark = new SimpleBooleanProperty();
    private SimpleBooleanProperty keywordServiceUseWeb = new SimpleBooleanProperty();
    private SimpleBooleanProperty keywordServiceUseThesaurus = new SimpleBooleanProperty();
    private SimpleBooleanProperty showCsvExportWindow = new SimpleBooleanProperty();
    private SimpleBooleanProperty saveBeforeUpload = new SimpleBooleanProperty();
    private SimpleBooleanProperty saveState = new SimpleBooleanProperty();
    /**
     * The only string setting. Until it is set, getColorTheme returns null, so any caller that
     * compares or looks up the theme has to handle null.
     */
    private SimpleStringProperty colorTheme = new SimpleStringProperty();
    /**
     * A separate flag from the EXIF, IPTC and XMP flags below. No code here links them, so setting
     * this one does not change the three per-format flags.
     */
    private SimpleBooleanProperty clearMetadata = new SimpleBooleanProperty();
    private SimpleBooleanProperty clearMetadataExif = new SimpleBooleanProperty();
    private SimpleBooleanProperty clearMetadataIptc = new SimpleBooleanProperty();
    private SimpleBooleanProperty clearMetadataXmp = new SimpleBooleanProperty();
    /**
     * Accepts any int, including 0 or negative numbers. This class does no range check, so any
     * limits must be enforced by whoever sets the value.
     */
    private SimpleIntegerProperty ftpNumberConnections = new SimpleIntegerProperty();
    private SimpleBooleanProperty ftpPercentageProgress = new SimpleBooleanProperty();
    private SimpleDoubleProperty ftpSpeed = new SimpleDoubleProperty();
    private SimpleIntegerProperty countUploaded = new SimpleIntegerProperty();
    /**
     * Stored as integer properties, while their getters return double. The setters and property
     * accessors still work in int.
     */
    private SimpleIntegerProperty defaultPriceVideo = new SimpleIntegerProperty();
    private SimpleIntegerProperty defaultPrice4KVideo = new SimpleIntegerProperty();
    private SimpleBooleanProperty sortKeywords = new SimpleBooleanProperty();

    /**
     * The getter name follows the bean pattern for a property named isDebug: the boolean prefix
     * "is" plus the capitalised name gives isIsDebug. The property accessor and setter follow the
     * same pattern as isDebugProperty and setIsDebug.
     */
    public boolean isIsDebug() {
        return isDebug.get();
    }

    /**
     * Returns the live property rather than a copy, so callers can bind it to a control or add
     * listeners. Once it is bound one way, calling setIsDebug throws a RuntimeException, because
     * JavaFX does not allow a bound property to be set directly.
     */
    public SimpleBooleanProperty isDebugProperty() {
        return isDebug;
    }

    /**
     * Change listeners fire only when the new value differs from the old one. They run
     * synchronously on the thread that calls the setter. For example, setting true twice notifies
     * listeners only once.
     */
    public void setIsDebug(boolean isDebug) {
        this.isDebug.set(isDebug);
    }

    public boolean isIsGridView() {
        return isGridView.get();
    }

    public SimpleBooleanProperty isGridViewProperty() {
        return isGridView;
    }

    public void setIsGridView(boolean isGridView) {
        this.isGridView.set(isGridView);
    }

    public boolean isShowPreview() {
        return showPreview.get();
    }

    public SimpleBooleanProperty showPreviewProperty() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview.set(showPreview);
    }

    public boolean isShowZoomPreview() {
        return showZoomPreview.get();
    }

    public SimpleBooleanProperty showZoomPreviewProperty() {
        return showZoomPreview;
    }

    public void setShowZoomPreview(boolean showZoomPreview) {
        this.showZoomPreview.set(showZoomPreview);
    }

    public boolean isShowPreviewVideo() {
        return showPreviewVideo.get();
    }

    public SimpleBooleanProperty showPreviewVideoProperty() {
        return showPreviewVideo;
    }

    public void setShowPreviewVideo(boolean showPreviewVideo) {
        this.showPreviewVideo.set(showPreviewVideo);
    }

    public boolean isShowPreviewVideoLoop() {
        return showPreviewVideoLoop.get();
    }

    public SimpleBooleanProperty showPreviewVideoLoopProperty() {
        return showPreviewVideoLoop;
    }

    public void setShowPreviewVideoLoop(boolean showPreviewVideoLoop) {
        this.showPreviewVideoLoop.set(showPreviewVideoLoop);
    }

    public boolean isFtpSavePassword() {
        return ftpSavePassword.get();
    }

    public SimpleBooleanProperty ftpSavePasswordProperty() {
        return ftpSavePassword;
    }

    public void setFtpSavePassword(boolean ftpSavePassword) {
        this.ftpSavePassword.set(ftpSavePassword);
    }

    public boolean isSortingKeywords() {
        return sortingKeywords.get();
    }

    public SimpleBooleanProperty sortingKeywordsProperty() {
        return sortingKeywords;
    }

    public void setSortingKeywords(boolean sortingKeywords) {
        this.sortingKeywords.set(sortingKeywords);
    }

    public boolean isCheckUpdate() {
        return checkUpdate.get();
    }

    public SimpleBooleanProperty checkUpdateProperty() {
        return checkUpdate;
    }

    public void setCheckUpdate(boolean checkUpdate) {
        this.checkUpdate.set(checkUpdate);
    }

    /**
     * Returns null until setColorTheme is called or the property is bound. This is the default of
     * a SimpleStringProperty created with no initial value.
     */
    public String getColorTheme() {
        return colorTheme.get();
    }

    public SimpleStringProperty colorThemeProperty() {
        return colorTheme;
    }

    /**
     * null is accepted and stored as is, and listeners see it like any other value.
     */
    public void setColorTheme(String colorTheme) {
        this.colorTheme.set(colorTheme);
    }

    public boolean isSettingsPaneIsShown() {
        return settingsPaneIsShown.get();
    }

    public SimpleBooleanProperty settingsPaneIsShownProperty() {
        return settingsPaneIsShown;
    }

    public void setSettingsPaneIsShown(boolean settingsPaneIsShown) {
        this.settingsPaneIsShown.set(settingsPaneIsShown);
    }

    public int getFtpNumberConnections() {
        return ftpNumberConnections.get();
    }

    public SimpleIntegerProperty ftpNumberConnectionsProperty() {
        return ftpNumberConnections;
    }

    /**
     * The value is stored as given. For example, passing 0 leaves the property at 0 and listeners
     * get no change event if it was already 0.
     */
    public void setFtpNumberConnections(int ftpNumberConnections) {
        this.ftpNumberConnections.set(ftpNumberConnections);
    }

    public double getFtpSpeed() {
        return ftpSpeed.get();
    }

    public SimpleDoubleProperty ftpSpeedProperty() {
        return ftpSpeed;
    }

    /**
     * Any double is stored, including negative values and NaN.
     */
    public void setFtpSpeed(double ftpSpeed) {
        this.ftpSpeed.set(ftpSpeed);
    }

    public double getPreviewSize() {
        return previewSize.get();
    }

    public SimpleDoubleProperty previewSizeProperty() {
        return previewSize;
    }

    /**
     * Like the other setters, this throws if previewSizeProperty has been bound one way to another
     * value.
     */
    public void setPreviewSize(double previewSize) {
        this.previewSize.set(previewSize);
    }

    public boolean isSaveBeforeUpload() {
        return saveBeforeUpload.get();
    }

    public SimpleBooleanProperty saveBeforeUploadProperty() {
        return saveBeforeUpload;
    }

    public void setSaveBeforeUpload(boolean saveBeforeUpload) {
        this.saveBeforeUpload.set(saveBeforeUpload);
    }

    public boolean isClearMetadataExif() {
        return clearMetadataExif.get();
    }

    public SimpleBooleanProperty clearMetadataExifProperty() {
        return clearMetadataExif;
    }

    public void setClearMetadataExif(boolean clearMetadataExif) {
        this.clearMetadataExif.set(clearMetadataExif);
    }

    public boolean isClearMetadataIptc() {
        return clearMetadataIptc.get();
    }

    public SimpleBooleanProperty clearMetadataIptcProperty() {
        return clearMetadataIptc;
    }

    public void setClearMetadataIptc(boolean clearMetadataIptc) {
        this.clearMetadataIptc.set(clearMetadataIptc);
    }

    public boolean isClearMetadataXmp() {
        return clearMetadataXmp.get();
    }

    public SimpleBooleanProperty clearMetadataXmpProperty() {
        return clearMetadataXmp;
    }

    public void setClearMetadataXmp(boolean clearMetadataXmp) {
        this.clearMetadataXmp.set(clearMetadataXmp);
    }

    public boolean isClearMetadata() {
        return clearMetadata.get();
    }

    public SimpleBooleanProperty clearMetadataProperty() {
        return clearMetadata;
    }

    /**
     * Only the general flag is written here. The EXIF, IPTC and XMP flags keep their own values,
     * so each must be set on its own.
     */
    public void setClearMetadata(boolean clearMetadata) {
        this.clearMetadata.set((clearMetadata));
    }

    public boolean isSpellChecking() {
        return spellChecking.get();
    }

    public SimpleBooleanProperty spellCheckingProperty() {
        return spellChecking;
    }

    public void setSpellChecking(boolean spellChecking) {
        this.spellChecking.set(spellChecking);
    }

    public boolean isThesaurusService() {
        return thesaurusService.get();
    }

    public SimpleBooleanProperty thesaurusServiceProperty() {
        return thesaurusService;
    }

    public void setThesaurusService(boolean thesaurusService) {
        this.thesaurusService.set(thesaurusService);
    }

    /**
     * Reads the same property as getKeywordServiceUseThesaurus below. Both accessors always return
     * the same value.
     */
    public boolean isKeywordServiceUseThesaurus() {
        return keywordServiceUseThesaurus.get();
    }

    public boolean isKeywordServiceVideo() {
        return keywordServiceVideo.get();
    }

    public SimpleBooleanProperty keywordServiceVideoProperty() {
        return keywordServiceVideo;
    }

    public void setKeywordServiceVideo(boolean keywordServiceVideo) {
        this.keywordServiceVideo.set(keywordServiceVideo);
    }

    public boolean isKeywordServiceUseRecognize() {
        return keywordServiceUseRecognize.get();
    }

    public SimpleBooleanProperty keywordServiceUseRecognizeProperty() {
        return keywordServiceUseRecognize;
    }

    public void setKeywordServiceUseRecognize(boolean keywordServiceUseRecognize) {
        this.keywordServiceUseRecognize.set(keywordServiceUseRecognize);
    }

    public boolean isKeywordServiceUseLandmark() {
        return keywordServiceUseLandmark.get();
    }

    public SimpleBooleanProperty keywordServiceUseLandmarkProperty() {
        return keywordServiceUseLandmark;
    }

    public void setKeywordServiceUseLandmark(boolean keywordServiceUseLandmark) {
        this.keywordServiceUseLandmark.set(keywordServiceUseLandmark);
    }

    public boolean isKeywordServiceUseWeb() {
        return keywordServiceUseWeb.get();
    }

    public SimpleBooleanProperty keywordServiceUseWebProperty() {
        return keywordServiceUseWeb;
    }

    public void setKeywordServiceUseWeb(boolean keywordServiceUseWeb) {
        this.keywordServiceUseWeb.set(keywordServiceUseWeb);
    }

    /**
     * Same result as isKeywordServiceUseThesaurus above, because both read
     * keywordServiceUseThesaurus.
     */
    public boolean getKeywordServiceUseThesaurus() {
        return this.keywordServiceUseThesaurus.get();
    }

    public SimpleBooleanProperty keywordServiceUseThesaurusProperty() {
        return keywordServiceUseThesaurus;
    }

    public void setKeywordServiceUseThesaurus(boolean keywordServiceUseThesaurus) {
        this.keywordServiceUseThesaurus.set(keywordServiceUseThesaurus);
    }

    public boolean isFtpPercentageProgress() {
        return ftpPercentageProgress.get();
    }

    public SimpleBooleanProperty ftpPercentageProgressProperty() {
        return ftpPercentageProgress;
    }

    public void setFtpPercentageProgress(boolean ftpPercentageProgress) {
        this.ftpPercentageProgress.set(ftpPercentageProgress);
    }

    public boolean isSaveState() {
        return saveState.get();
    }

    public SimpleBooleanProperty saveStateProperty() {
        return saveState;
    }

    public void setSaveState(boolean saveState) {
        this.saveState.set(saveState);
    }

    /**
     * Returns the stored count. This class never increments it, so it changes only through
     * setCountUploaded or a binding.
     */
    public int getCountUploaded() {
        return countUploaded.get();
    }

    public SimpleIntegerProperty countUploadedProperty() {
        return countUploaded;
    }

    public void setCountUploaded(int countUploaded) {
        this.countUploaded.set(countUploaded);
    }

    /**
     * Returns the stored int widened to double. For example, after setDefaultPriceVideo(25) this
     * returns 25.0. The widening is exact for every int value.
     */
    public double getDefaultPriceVideo() {
        return defaultPriceVideo.get();
    }

    public SimpleIntegerProperty defaultPriceVideoProperty() {
        return defaultPriceVideo;
    }

    /**
     * Takes an int, so the getter's double result is always a whole number.
     */
    public void setDefaultPriceVideo(int defaultPriceVideo) {
        this.defaultPriceVideo.set(defaultPriceVideo);
    }

    /**
     * Widens the stored int in the same way as getDefaultPriceVideo. For example, a value of 80
     * reads back as 80.0.
     */
    public double getDefaultPrice4KVideo() {
        return defaultPrice4KVideo.get();
    }

    public SimpleIntegerProperty defaultPrice4KVideoProperty() {
        return defaultPrice4KVideo;
    }

    public void setDefaultPrice4KVideo(int defaultPrice4KVideo) {
        this.defaultPrice4KVideo.set(defaultPrice4KVideo);
    }

    public boolean isSortKeywords() {
        return sortKeywords.get();
    }

    public SimpleBooleanProperty sortKeywordsProperty() {
        return sortKeywords;
    }

    /**
     * Writes only sortKeywords. sortingKeywords, set through setSortingKeywords, is a separate
     * property and keeps its own value.
     */
    public void setSortKeywords(boolean sortKeywords) {
        this.sortKeywords.set(sortKeywords);
    }

    public boolean isShowCsvExportWindow() {
        return showCsvExportWindow.get();
    }

    public SimpleBooleanProperty showCsvExportWindowProperty() {
        return showCsvExportWindow;
    }

    /**
     * Like every setter here, this notifies listeners of showCsvExportWindowProperty only when the
     * flag actually changes.
     */
    public void setShowCsvExportWindow(boolean showCsvExportWindow) {
        this.showCsvExportWindow.set(showCsvExportWindow);
    }
}
