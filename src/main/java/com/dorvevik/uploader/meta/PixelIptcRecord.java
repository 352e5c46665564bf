/*
 * Maps readable IPTC field names such as "Headline" to Apache Commons Imaging IptcTypes constants,
 * looked up by forIptcTypes.
 */
package com.dorvevik.uploader.meta;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;

public enum PixelIptcRecord {

    Caption(IptcTypes.CAPTION_ABSTRACT, "Caption/Abstract"),
    ObjectName(IptcTypes.OBJECT_NAME,"Object Name"),
    Headline(IptcTypes.HEADLINE,"Headline"),
    Keywords(IptcTypes.KEYWORDS, "Keywords"),
    DateCreated(IptcTypes.DATE_CREATED, "Date Created"),
    TimeCreated(IptcTypes.TIME_CREATED, "Time Created");

    private String id;
    private IptcTypes iptcTypes;

    PixelIptcRecord(IptcTypes iptcTypes, String id) {
        this.iptcTypes = iptcTypes;
        this.id = id;
    }

    public String getKey() {
        return id;
    }

    /**
     * Linear, case-sensitive match on the display key, e.g. "Object Name" gives
     * IptcTypes.OBJECT_NAME; an unknown key or null gives null.
     */
    public static IptcTypes forIptcTypes(String key){
        for (PixelIptcRecord value : values()) {
            if(value.getKey().equals(key)){
                return value.iptcTypes;
            }
        }
        return null;
    }


}
