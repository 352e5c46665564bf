/*
 * Holds what every media kind shares: the source file, a thumbnail image that subclasses may set,
 * two boolean properties (editorial, animation) and a MetaData record that most accessors simply
 * forward to. The constructor seeds that record with the file name, empty strings, a KeywordSet
 * created with 50, zero width and height and an empty creation time, so subclasses only overwrite
 * what they read from the file. Keyword methods act on the metadata's own keyword set, while a
 * separate set records unwanted keywords. export() returns the same MetaData object this class
 * edits, so later changes made through these setters show in it.
 */
package com.dorvevik.uploader.media;

import com.dorvevik.uploader.meta.KeywordSet;
import com.dorvevik.uploader.meta.MetaData;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.image.Image;

public abstract class AbstractMedia implements Media {

    private MetaData metaData;
    /**
     * Kept apart from the metadata, so marking a keyword unwanted neither removes it from the
     * keywords nor reaches export().
     */
    private Set<String> unwantedKeywords = new HashSet<>();
    private File file;
    /**
     * Stays null unless a subclass assigns it; image() returns it as is.
     */
    protected Image image;
    /**
     * Both flags are returned as properties for binding, and the plain getters and setters read
     * and write the same property value.
     */
    private SimpleBooleanProperty isEditorial = new SimpleBooleanProperty();
    private SimpleBooleanProperty isAnimation = new SimpleBooleanProperty();

    public AbstractMedia(File file) {
        this.file = file;
        metaData = new MetaData(file.getName(), "", "", new KeywordSet(50));
        metaData.setW(0);
        metaData.setH(0);
        metaData.setCreationDateTime("");
    }

    @Override
    public Image image() {
        return image;
    }

    public File file() {
        return file;
    }

    /**
     * Swaps only the file: getFileName and the path getters follow the new file, but the name
     * stored in the metadata keeps its old value.
     */
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    public String getFilePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String getFileCanonicalPath() throws IOException {
        return file.getCanonicalPath();
    }

    @Override
    public long getFileLenght() {
        // File.length() gives 0 when the file does not exist.
        return file.length();
    }

    @Override
    public MetaData export() {
        return metaData;
    }

    @Override
    public boolean isEditorial() {
        return isEditorial.get();
    }

    public SimpleBooleanProperty isEditorialProperty() {
        return isEditorial;
    }

    public void setIsEditorial(boolean isEditorial) {
        this.isEditorial.set(isEditorial);
    }

    @Override
    public boolean isAnimation() {
        return isAnimation.get();
    }

    public SimpleBooleanProperty isAnimationProperty() {
        return isAnimation;
    }

    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation.set(isAnimation);
    }

    //::::::::::::::::::::::::::: KEYWORD

    public void addUnwantedKeyword(String keyword) {
        unwantedKeywords.add(keyword);
    }

    public boolean isUnwantedKeyword(String keyword) {
        return unwantedKeywords.contains(keyword);
    }

    public boolean isNonUnwantedKeyword(String keyword) {
        return !unwantedKeywords.contains(keyword);
    }

    public int getKeywordsSize() {
        return getKeywords().size();
    }

    public boolean containsKeyword(String keyword) {
        return getKeywords().contains(keyword);
    }

    public boolean addKeyword(String keyword) {
        return getKeywords().add(keyword);
    }

    public boolean removeKeyword(String keyword) {
        return getKeywords().remove(keyword);
    }

    public boolean replaceKeyword(String oldKeyword, String keyword) {
        // The cast holds for the KeywordSet installed by the constructor; a set given to
        // setKeywords must also be a KeywordSet for this and changeIndexKeyword to work.
        return ((KeywordSet)getKeywords()).replace(oldKeyword, keyword);
    }

    public boolean addKeywords(Set<String> keywords) {
        return getKeywords().addAll(keywords);
    }

    public boolean isEmptyKeywords() {
        return getKeywords().isEmpty();
    }

    public boolean isNonEmptyKeywords() {
        return !getKeywords().isEmpty();
    }

    public boolean isLimitedKeywords() {
        // True only for 1 to 49 keywords: 0 gives false, 12 gives true, 50 gives false.
        return getKeywords().size() > 0 && getKeywords().size() < 50;
    }

    public void clearKeywords() {
        getKeywords().clear();
    }

    public void changeIndexKeyword(int index, String keyword) {
        ((KeywordSet)getKeywords()).moveTo(index, keyword);
    }

    public Set<String> keywords() {
        // Returns a new KeywordSet object built with the same 50 as the constructor, not the
        // metadata's own set that getKeywords returns.
        return new KeywordSet<>(50, getKeywords());
    }

    public String keywordsToString() {
        return metaData.keywordsToString();
    }

    //:::::::::::::::::::::::::::::: Accessors

    public String getMetaDataFileName() {
        // Name stored in the metadata; it can differ from getFileName after setFile or
        // setFileName.
        return metaData.getFileName();
    }

    public void setFileName(String fileName) {
        // Renames only in the metadata; the file on disk and getFileName are not touched.
        metaData.setFileName(fileName);
    }

    public String getTitle() {
        return metaData.getTitle();
    }

    public void setTitle(String title) {
        metaData.setTitle(title);
    }

    public String getDescription() {
        return metaData.getDescription();
    }

    public void setDescription(String description) {
        metaData.setDescription(description);
    }

    protected Set<String> getKeywords() {
        // Returns the metadata's live set, so every keyword method above changes the metadata
        // directly.
        return metaData.getKeywords();
    }

    public void setKeywords(Set<String> keywords) {
        metaData.setKeywords(keywords);
    }

    public Integer getW() {
        return metaData.getW();
    }

    public void setW(Integer w) {
        metaData.setW(w);
    }

    public Integer getH() {
        return metaData.getH();
    }

    public void setH(Integer h) {
        metaData.setH(h);
    }

    public String getCreationDateTime() {
        return metaData.getCreationDateTime();
    }

    public void setCreationDateTime(String creationDateTime) {
        metaData.setCreationDateTime(creationDateTime);
    }

    public String getChangedCreationDateTime() {
        return metaData.getChangedCreationDateTime();
    }

    public void setChangedCreationDateTime(String changedCreationDateTime) {
        metaData.setChangedCreationDateTime(changedCreationDateTime);
    }

    public boolean isChangedCreationDateTime() {
        return metaData.isChangedCreationDateTime();
    }

    public void setIsChangedCreationDateTime(boolean isChangedCreationDateTime) {
        metaData.setIsChangedCreationDateTime(isChangedCreationDateTime);
    }

    public String getChangedDate() {
        return metaData.getChangedDate();
    }

    public String getChangedTime() {
        return metaData.getChangedTime();
    }

    public LocalDateTime getChangedCreationLocalDateTime() {
        return metaData.getChangedCreationLocalDateTime();
    }

    public String getChangedTimeWithLocal() {
        return metaData.getChangedTimeWithLocal();
    }

    public String getUpdateModificationDateTime() {
        return metaData.getUpdateModificationDateTime();
    }

    public void setUpdateModificationDateTime(String updateModificationDateTime) {
        metaData.setUpdateModificationDateTime(updateModificationDateTime);
    }

    public LocalDateTime getModificationLocalDateTime() {
        return metaData.getModificationLocalDateTime();
    }


}
