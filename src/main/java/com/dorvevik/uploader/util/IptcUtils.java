/*
 * Rewrites a JPEG's XMP, EXIF and IPTC metadata in place from a MetaData object. writeMetaData
 * runs a fixed sequence of steps that share one temporary file: each step streams the current file
 * through a Commons Imaging rewriter into the temporary file, then copies it back over the
 * original, so each later step reads the earlier step's output. The order is optional XMP removal,
 * optional EXIF removal, the IPTC rewrite, the EXIF rewrite, and, only when the creation date
 * changed, the XMP date update. The method is static synchronized, so only one call runs at a
 * time.
 */
package com.dorvevik.uploader.util;

import static com.dorvevik.uploader.meta.PixelIptcRecord.DateCreated;
import static com.dorvevik.uploader.meta.PixelIptcRecord.TimeCreated;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants.TIFF_TAG_IMAGE_DESCRIPTION;

import com.adobe.internal.xmp.XMPDateTime;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.impl.XMPDateTimeImpl;
import com.adobe.internal.xmp.impl.XMPMetaImpl;
import com.adobe.internal.xmp.impl.XMPMetaParser;
import com.adobe.internal.xmp.impl.XMPSerializerHelper;
import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.meta.MetaData;
import com.dorvevik.uploader.meta.PixelIptcRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;
import org.apache.commons.imaging.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public final class IptcUtils {

    public static synchronized void writeMetaData(File file, JpegPhotoshopMetadata photoshopMetadata, JpegImageMetadata jpegMetadata,
            MetaData metaData, boolean clearExif, boolean eraseIPTCData, boolean clearXmp)
            throws IOException, ImageWriteException, ImageReadException {

        // The temporary file keeps the source extension: for photo.JPG the suffix is .JPG, and the
        // nanoTime prefix varies the name per call; a name without a dot gives lastIndexOf -1, so
        // the whole name becomes the suffix.
        File tmpFile = File.createTempFile("pixel-" + System.nanoTime(),
                "." + file.getName().substring(file.getName().lastIndexOf(".") + 1));
        try {
	        if (clearXmp)
	        	clearXmp(tmpFile, file);
	        
	        if (clearExif)
	        	clearExif(tmpFile, file);

            writeIptc(tmpFile, file, photoshopMetadata, metaData, eraseIPTCData);
            
	        // After clearExif, the passed jpegMetadata still describes the removed EXIF, so null
	        // is passed and writeExif starts from an empty output set instead of writing the old
	        // tags back.
	        writeExif(tmpFile, file, clearExif ? null : jpegMetadata, metaData);
	        
	        if (metaData.isChangedCreationDateTime())
	        	writeXmp(tmpFile, file, metaData);
	        	
        } finally {
            // The temporary file is deleted even when a step throws, but steps that already
            // finished have copied their result over the original, so a failure can leave the file
            // partly updated.
            if (tmpFile != null)
                tmpFile.delete();
        }
    }

    private static void writeIptc(File tmpFile, File file, JpegPhotoshopMetadata photoshopMetadata, MetaData metaData, boolean eraseExistingIPTCData)
            throws ImageWriteException, ImageReadException, IOException {
        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
        	PhotoshopApp13Data photoshopData;
        	// With no existing APP13 data, or when erasing, the rewrite starts from empty record
        	// and block lists, so the file ends up with only the records rewritePhotoshopData
        	// adds.
        	if(photoshopMetadata == null || eraseExistingIPTCData) {
        		photoshopData = rewritePhotoshopData(new PhotoshopApp13Data(new ArrayList<>(), new ArrayList<>()), metaData);
        	} else {
        		photoshopData = rewritePhotoshopData(photoshopMetadata.photoshopApp13Data, metaData);
        	}
                    
        	/**
        	 * We will store the new app13Data
        	 */
            new JpegIptcRewriter().writeIPTC(file, fos, photoshopData);
            // The copy runs while fos is still open; FileOutputStream has no buffer of its own, so
            // everything writeIPTC wrote is already in tmpFile.
            Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
        }
    }

    private static void writeExif(File tmpFile, File file, JpegImageMetadata jpegMetadata, MetaData metaData)
            throws ImageWriteException, IOException, ImageReadException {
        try (FileOutputStream fos = new FileOutputStream(tmpFile))  {

            TiffOutputSet outputSet = null;
            // if file already has exif metadata, obtain the output set
            if (jpegMetadata != null) {
                final TiffImageMetadata exif = jpegMetadata.getExif();
                if (exif != null) {
                    // getOutputSet turns the parsed EXIF into a writable set, so tags not changed
                    // below carry over.
                    outputSet = exif.getOutputSet();
                }
            }

            // if file does not contain any exif metadata, we create an empty
            // set of exif metadata. Otherwise, we keep all the other metadata
            if (outputSet == null) {
                outputSet = new TiffOutputSet();
            }

            // Get the root directory
            final TiffOutputDirectory rootDirectory = outputSet.getOrCreateRootDirectory();
            
            // Get the exif directory
            TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();

            // The description belongs in the root directory, where readers look for it. Removing
            // it from both directories first keeps it from being stored twice or left stale.
            exifDirectory.removeField(TIFF_TAG_IMAGE_DESCRIPTION);
            rootDirectory.removeField(TIFF_TAG_IMAGE_DESCRIPTION);
            rootDirectory.add(TIFF_TAG_IMAGE_DESCRIPTION, metaData.getDescription());
            
            /**
             * File creation
             */
            if (metaData.isChangedCreationDateTime()) {
	            // file modification
	            rootDirectory.removeField(TiffTagConstants.TIFF_TAG_DATE_TIME);
	            // The root DateTime tag takes the updated modification time, while the original
	            // and digitized EXIF tags below both take the same changed creation time.
	            rootDirectory.add(TiffTagConstants.TIFF_TAG_DATE_TIME, metaData.getUpdateModificationDateTime());
	            // photographed
	            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
	            exifDirectory.add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, metaData.getChangedCreationDateTime());
	            // scanned
	            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_DATE_TIME_DIGITIZED);
	            exifDirectory.add(ExifTagConstants.EXIF_TAG_DATE_TIME_DIGITIZED, metaData.getChangedCreationDateTime());
            }
            
            // The lossless update replaces only the EXIF data and carries the rest of the JPEG
            // from file into tmpFile.
            new ExifRewriter().updateExifMetadataLossless(file, fos, outputSet);
            Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
        }
    }
    
      private static void writeXmp(File tmpFile, File file, MetaData metaData)
              throws ImageWriteException, ImageReadException, IOException {
          try (FileOutputStream fos = new FileOutputStream(tmpFile)){
	              // Reads the XMP packet from the file as the earlier steps left it; if there is
	              // none or it is empty, nothing is written, so this step never creates XMP.
	              String xmp = Imaging.getXmpXml(file);
	              if (xmp != null && !xmp.equals("")) {
	            	  XMPMetaImpl meta = (XMPMetaImpl) XMPMetaParser.parse(xmp, null);
	            	  
	            	  //date
	            	  //Photoshop
	            	  LocalDateTime ldt = metaData.getChangedCreationLocalDateTime();
	            	  // An existing photoshop:DateCreated value is reused, so fields the
	            	  // conversion does not set, such as its time zone, keep their values; without
	            	  // one, a fresh XMPDateTimeImpl is filled in.
	            	  XMPDateTime xmpPsDate = meta.getPropertyDate("http://ns.adobe.com/photoshop/1.0/", "photoshop:DateCreated");
	            	  if(xmpPsDate == null)
	            		  xmpPsDate = new XMPDateTimeImpl();
	            	  convertLocalDateTimeToXMPDateTime(xmpPsDate, ldt);
	            	  // The same date object is written to photoshop:DateCreated and
	            	  // xmp:CreateDate, so the two hold equal values.
	            	  meta.setPropertyDate("http://ns.adobe.com/photoshop/1.0/", "photoshop:DateCreated", xmpPsDate);
	            	  //XAP
            		  meta.setPropertyDate("http://ns.adobe.com/xap/1.0/", "xmp:CreateDate", xmpPsDate);
            		  
	            	  XMPDateTimeImpl xmpXapDate = new XMPDateTimeImpl();
	            	  // xmp:MetadataDate and xmp:ModifyDate take their value from
	            	  // getModificationLocalDateTime, a different getter from the
	            	  // getUpdateModificationDateTime used for the EXIF DateTime tag.
	            	  convertLocalDateTimeToXMPDateTime(xmpXapDate, metaData.getModificationLocalDateTime());
	            	  meta.setPropertyDate("http://ns.adobe.com/xap/1.0/", "xmp:MetadataDate", xmpXapDate);
	            	  meta.setPropertyDate("http://ns.adobe.com/xap/1.0/", "xmp:ModifyDate", xmpXapDate);
            	  
	            	  new JpegXmpRewriter().updateXmpXml(file, fos, XMPSerializerHelper.serializeToString(meta, null));
	            	  Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
	              }
          } catch (XMPException e) {
            // Only XMPException is caught and logged at INFO, so a parse failure skips the XMP
            // update without failing writeMetaData; IO and Imaging exceptions still propagate.
            PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
          }
    }

    /**
     * Builds new APP13 data: an old record is kept only if forIptcTypes returns null for its type
     * name, and fresh title, headline, caption and keyword records are appended after the kept
     * ones.
     */
    private static PhotoshopApp13Data rewritePhotoshopData(PhotoshopApp13Data photoshopApp13Data, MetaData metaData) {
        // Rewrite PhotoshopData and change the Photoshop data
        final List<IptcRecord> newRecords = new ArrayList<>();
        for (ListIterator<IptcRecord> iterator = photoshopApp13Data.getRecords().listIterator(); iterator
                .hasNext();) {
            // Date and time records are tested first: they are kept when the creation date is
            // unchanged and dropped when new ones will be appended below, and continue stops them
            // from also reaching the forIptcTypes check.
            final IptcRecord record = iterator.next();

            // date time do only if required
            if (record.getIptcTypeName().equals(DateCreated.getKey()) || record.getIptcTypeName().equals(TimeCreated.getKey())) {
                if (!metaData.isChangedCreationDateTime())
                    newRecords.add(record);
                continue;
            }

            if (PixelIptcRecord.forIptcTypes(record.getIptcTypeName()) == null)
                newRecords.add(record);
        }

        // change to new creation date
        if (metaData.isChangedCreationDateTime()) {
            // For example, with a changed creation date, an old DateCreated record is dropped
            // above and replaced here by getChangedDate, and TimeCreated is replaced by
            // getChangedTimeWithLocal.
            newRecords.add(new IptcRecord(IptcTypes.DATE_CREATED, metaData.getChangedDate()));
            newRecords.add(new IptcRecord(IptcTypes.TIME_CREATED, metaData.getChangedTimeWithLocal()));
        }

        // The title fills both OBJECT_NAME and HEADLINE, and the description fills
        // CAPTION_ABSTRACT, the same text writeExif stores as the image description.
        newRecords.add(new IptcRecord(IptcTypes.OBJECT_NAME, metaData.getTitle()));
        newRecords.add(new IptcRecord(IptcTypes.HEADLINE, metaData.getTitle()));
        newRecords.add(new IptcRecord(IptcTypes.CAPTION_ABSTRACT, metaData.getDescription()));

        // Each keyword becomes its own KEYWORDS record, so keywords sea and sun give two records
        // in list order.
        newRecords.addAll(metaData.getKeywords().stream().map(keyword -> {
            return new IptcRecord(IptcTypes.KEYWORDS, keyword);
        }).collect(Collectors.toList()));

        // return an empty list for old entry as all entries were writen to newRecordes
        return new PhotoshopApp13Data(newRecords, new ArrayList<>());
    }

    private static void clearExif(File tmpFile, File file) throws ImageWriteException, ImageReadException, IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
            // Writes file without its EXIF into tmpFile, which is then copied over file; clearXmp
            // below works the same way for XMP.
            new ExifRewriter().removeExifMetadata(file, os);
            Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
        }
    }

    private static void clearIptc(File tmpFile, File file)
            throws ImageWriteException, ImageReadException, IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
            new JpegIptcRewriter().removeIPTC(file, os);
            Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
        }
    }

    private static void clearXmp(File tmpFile, File file) throws ImageWriteException, ImageReadException, IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
            new JpegXmpRewriter().removeXmpXml(file, os);
            Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
        }
    }

    @Deprecated
    public static void removeExifMetadata(File tmpFile, File file, boolean removeExif, boolean removeXmp, boolean removeIptc)
            throws IOException, ImageReadException, ImageWriteException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
            if (removeExif) {
                new ExifRewriter().removeExifMetadata(file, os);
            } else if (removeIptc) {
                new JpegIptcRewriter().removeIPTC(file, os);
            } else if (removeXmp) {
            	new JpegXmpRewriter().removeXmpXml(file, os);
            }
            Files.copy(tmpFile.toPath(), file.toPath(), REPLACE_EXISTING);
        }
    }
   
    /**
     * Copies only year through second, with getMonthValue giving 1 to 12; nanoseconds and time
     * zone on xd are left untouched.
     */
    private static void convertLocalDateTimeToXMPDateTime(XMPDateTime xd, LocalDateTime ld) {
    	xd.setYear(ld.getYear());
    	xd.setMonth(ld.getMonthValue());
    	xd.setDay(ld.getDayOfMonth());
    	xd.setHour(ld.getHour());
    	xd.setMinute(ld.getMinute());
    	xd.setSecond(ld.getSecond());
    }
      
}
