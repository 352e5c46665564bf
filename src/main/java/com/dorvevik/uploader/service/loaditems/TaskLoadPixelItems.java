package com.dorvevik.uploader.service.loaditems;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.media.WrongMedia;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.ui.item.CreateItem;
import com.dorvevik.uploader.ui.item.Pixel;
import com.dorvevik.uploader.ui.item.PixelExtension;
import com.dorvevik.uploader.ui.item.PixelItem;
import com.dorvevik.uploader.ui.item.PixelWrong;
import com.dorvevik.uploader.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javafx.concurrent.Task;
import javafx.scene.layout.AnchorPane;

/**
 * Builds one item per file off the FX thread and puts each into the ItemsContainer, which shows
 * it on the FX thread. The media type comes from the file's extension in any letter case. A file
 * that gives no PixelItem (unknown extension, audio, csv, or an error while reading it) becomes a
 * PixelWrong. Progress moves one file at a time; the value is the new items in file order.
 */
public class TaskLoadPixelItems extends Task<List<PixelItem>> {

    private final List<File> files;
    private final AnchorPane owner;

    public TaskLoadPixelItems(List<File> files, AnchorPane owner) {
        this.files = files;
        this.owner = owner;
    }

    @Override
    protected List<PixelItem> call() {
        ItemsContainer container = ItemsContainer.getInstance();
        List<PixelItem> items = new ArrayList<>();
        int done = 0;
        for (File file : files) {
            Pixel pixel = null;
            try {
                pixel = CreateItem.createItem(file, owner,
                        PixelExtension.forPixelType(Utils.getExtension(file.getName())));
            } catch (RuntimeException e) {
                PixelConfig.logger.log(Level.INFO, e.getMessage(), e);
            }
            PixelItem item = (pixel instanceof PixelItem)
                    ? (PixelItem) pixel
                    : new PixelWrong(new WrongMedia(file), owner);
            container.add(item);
            items.add(item);
            updateProgress(++done, files.size());
        }
        return items;
    }
}
