/*
 * Loads a JPEG's metadata and a thumbnail when constructed and writes the edited metadata back on
 * save. extractMetaData walks the EXIF fields to fill creation time, width, height and
 * orientation, then the Photoshop IPTC items to fill title, description and keywords. The parsed
 * JpegImageMetadata and Photoshop block are kept in fields so save can hand them to
 * IptcUtils.writeMetaData together with export(). Errors while loading or saving are logged and
 * shown as a system message instead of being thrown.
 */
package com.dorvevik.uploader.media;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.exception.Exceptions;
import com.dorvevik.uploader.ui.statics.PixelTimes;
import com.dorvevik.uploader.util.IptcUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.logging.Level;

import javafx.scene.image.Image;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.GenericImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;

public class ImageMedia extends AbstractMedia {

    //EXIF
    private static final String EXIF_TAG_DATETIMEORIGINAL = "DateTimeOriginal";
    /**
     * These names are compared exactly, case included, with TiffField.getTagName() and with each
     * IPTC item's keyword.
     */
    private static final String EXIF_TAG_IMAGEWIDTH = "ExifImageWidth";
    private static final String EXIF_TAG_IMAGELENGTH = "ExifImageLength";
    private static final String EXIF_TAG_ORIENTATION = "Orientation";

    //IPTC
    private static final String IPTC_TAG_OBJECTNAME = "Object Name";
    private static final String IPTC_TAG_CAPTION = "Caption/Abstract";
    private static final String IPTC_TAG_KEYWORDS = "Keywords";

    //METADATA
    private JpegImageMetadata imageMetadata;
    /**
     * Kept for save; each stays null when the file has no such block or reading failed before it
     * was assigned.
     */
    private JpegPhotoshopMetadata photoshopMetadata;
    private TiffImageMetadata exifData;
    /**
     * Raw EXIF Orientation value; 0 means no Orientation field was read.
     */
    private short orientationPicture;

    public ImageMedia(File imageFile) {
        super(imageFile);
        orientationPicture = 0;

        try{
            // Metadata is read first; if it throws ImageReadException the thumbnail is never
            // loaded and image stays null.
            extractMetaData();
            // JavaFX Image scaled to fit a 180 by 180 box with the aspect ratio kept and smooth
            // filtering, so a 4000x3000 photo loads as 180x135.
            image = new Image(file().toURI().toURL().toExternalForm(), 180,180,true,true);
        }catch (ImageReadException | MalformedURLException e){
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
            Exceptions.showSystemMessage(e, "Image Media init error.");
        }
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.IMAGE;
    }

    @Override
    public void save(boolean clean) {
        // Stamped before writing so that export() carries the new modification time into the file.
        setUpdateModificationDateTime(LocalDateTime.now().format(PixelTimes.dateTimeFormatter));

        try{
            // Each clear option applies only when clean is true and the matching PixelConfig flag
            // is set; with clean false nothing is cleared, whatever the config says.
            IptcUtils.writeMetaData(file(), photoshopMetadata, imageMetadata, export(),
                    clean && PixelConfig.getInstance().isClearExif().get(),
                    clean && PixelConfig.getInstance().isClearIptc().get(),
                    clean && PixelConfig.getInstance().isClearXmp().get());
        }catch (IOException | ImageWriteException | ImageReadException e){
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
            Exceptions.showSystemMessage(e, "Image Media save error.");
        }
    }

    private void extractMetaData() throws ImageReadException {
        try {
            // When the result is null, every field keeps the AbstractMedia defaults, such as zero
            // width and height and an empty creation time.
            imageMetadata = (JpegImageMetadata) Imaging.getMetadata(file());
            if(null!= imageMetadata){
                exifData = imageMetadata.getExif();

                if(null != exifData){
                    for(TiffField field : exifData.getAllFields()){

                        // A later field with the same tag name overwrites the value taken from an
                        // earlier one.
                        if(field.getTagName().equals(EXIF_TAG_DATETIMEORIGINAL)){
                            setCreationDateTime(field.getStringValue());

                        }else if(field.getTagName().equals(EXIF_TAG_IMAGEWIDTH)){
                            // The size can arrive as Short or Integer; a Short 3000 is widened to
                            // Integer 3000 before setW, and setH below handles the height the same
                            // way.
                            if(field.getValue() instanceof Short){
                                Short size = new Short((short)field.getValue());
                                setW(new Integer(size.shortValue()));
                            }else{
                                setW((Integer)field.getValue());
                            }

                        }else if(field.getTagName().equals(EXIF_TAG_IMAGELENGTH)){
                            if(field.getValue() instanceof Short){
                                Short size = new Short((short)field.getValue());
                                setH(new Integer(size.shortValue()));
                            }else{
                                setH((Integer)field.getValue());
                            }

                        }else if(field.getTagName().equals(EXIF_TAG_ORIENTATION)){
                            // Unboxes the field value as a short; isOriented tests it later.
                            orientationPicture = ((short)field.getValue());

                        }
                    }
                }

                photoshopMetadata = imageMetadata.getPhotoshop();
                if(null != photoshopMetadata){

                    // The raw List cast lets the loop read every item as a
                    // GenericImageMetadataItem to get its keyword and text.
                    for(GenericImageMetadata.GenericImageMetadataItem item : (List<GenericImageMetadata.GenericImageMetadataItem>) (List) photoshopMetadata.getItems()){

                        if(item.getKeyword().equals(IPTC_TAG_OBJECTNAME)){
                            setTitle(item.getText());

                        }else if(item.getKeyword().equals(IPTC_TAG_CAPTION)){
                            setDescription(item.getText());

                        }else if(item.getKeyword().equals(IPTC_TAG_KEYWORDS)){
                            // Each IPTC Keywords record holds one keyword, so repeated records add
                            // one keyword each, while title and description keep the last matching
                            // record.
                            addKeyword(item.getText());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is handled here; ImageReadException goes back to the constructor,
            // which then skips the thumbnail.
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
            Exceptions.showSystemMessage(e, "Error extract metadata.");
        }
    }

    public short getOrientationPicture() {
        return orientationPicture;
    }

    public boolean isOriented() {
        // EXIF orientation values 6 and 8 mean the picture is stored turned by a quarter turn; any
        // other value, including 0, gives false.
        return orientationPicture == 6 || orientationPicture == 8;
    }
}
