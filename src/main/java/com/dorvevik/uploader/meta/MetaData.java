/*
 * Holds the editable metadata of one file: title, description, keywords, editorial flag, size, and
 * creation and modification date-times kept as strings. The changed creation string is split at
 * its first space into date and time parts. Both date-time strings can be parsed with
 * PixelTimes.dateTimeFormatter into LocalDateTime on request. The derived getters return null when
 * their string is null.
 */
package com.dorvevik.uploader.meta;

import com.dorvevik.uploader.ui.statics.PixelTimes;

import java.time.LocalDateTime;
import java.util.Set;

public class MetaData {
    private String fileName;
    private String title;
    private String description;
    /**
     * Stored by reference as given; the no-argument constructor leaves it null.
     */
    private Set<String> keywords;
    private boolean isEditorial;
    private Integer w;
    private Integer h;
    private String creationDateTime;
    private String changedCreationDateTime;
    private String updateModificationDateTime;
    private boolean isChangedCreationDateTime;

    public MetaData(){}

    public MetaData(String fileName, String title, String description, Set<String> keywords) {
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.keywords = keywords;
    }

    public String keywordsToString(){
        // Joins with ", ", e.g. {x, y} gives "x, y"; this throws NullPointerException when
        // keywords is null.
        return String.join(", ", keywords);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public boolean isEditorial() {
        return isEditorial;
    }

    public void setEditorial(boolean editorialType) {
        this.isEditorial = editorialType;
    }

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) {
        this.w = w;
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    public String getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(String creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public String getChangedCreationDateTime() {
        return changedCreationDateTime;
    }

    public void setChangedCreationDateTime(String changedCreationDateTime) {
        this.changedCreationDateTime = changedCreationDateTime;
    }

    public boolean isChangedCreationDateTime() {
        return isChangedCreationDateTime;
    }

    public void setIsChangedCreationDateTime(boolean creationDateTimeIsUpdated){
        this.isChangedCreationDateTime =creationDateTimeIsUpdated;
    }

    public String getChangedDate(){
        // Takes the text before the first space and drops its colons, e.g. "12:34 56:78" gives
        // "1234"; a string without a space makes substring throw StringIndexOutOfBoundsException.
        return changedCreationDateTime!=null ? changedCreationDateTime.substring(0, changedCreationDateTime.indexOf(" ")).replaceAll(":", ""):null;
    }

    public String getChangedTime(){
        // Takes the text after the first space without colons, e.g. "12:34 56:78" gives "5678";
        // with no space indexOf gives -1, so the whole string is used.
        return changedCreationDateTime!=null ? changedCreationDateTime.substring(changedCreationDateTime.indexOf(" ")+1, changedCreationDateTime.length()).replaceAll(":", ""):null;
    }

    public LocalDateTime getChangedCreationLocalDateTime() {
        // Throws DateTimeParseException if the string does not match PixelTimes.dateTimeFormatter.
        return changedCreationDateTime!=null?LocalDateTime.parse(changedCreationDateTime, PixelTimes.dateTimeFormatter):null;
    }

    public String getChangedTimeWithLocal(){
        // Same as getChangedTime with "+0000" appended, e.g. "12:34 56:78" gives "5678+0000".
        return changedCreationDateTime!=null ? changedCreationDateTime.substring(changedCreationDateTime.indexOf(" ")+1, changedCreationDateTime.length()).replaceAll(":", "").concat("+0000"):null;
    }

    public String getUpdateModificationDateTime() {
        return updateModificationDateTime;
    }

    public void setUpdateModificationDateTime(String updateModificationDateTime) {
        this.updateModificationDateTime = updateModificationDateTime;
    }

    public LocalDateTime getModificationLocalDateTime() {
        // Same parsing rule as getChangedCreationLocalDateTime, applied to the modification
        // string.
        return updateModificationDateTime!=null?LocalDateTime.parse(updateModificationDateTime, PixelTimes.dateTimeFormatter):null;
    }

}
