package com.dorvevik.uploader.service.csv.imports;

import com.dorvevik.uploader.meta.MetaData;
import com.dorvevik.uploader.service.container.ItemsContainer;
import com.dorvevik.uploader.ui.item.PixelItem;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Puts imported metadata on the loaded items, matched by file name. Values go through each item's
 * own controls on the FX thread, so the item shows them and its listeners store them in the media.
 * Null values leave the item's value as it was; keywords replace the item's keywords.
 */
public class CsvImportService extends Service<Void> {

    private final Map<String, MetaData> metaDataMap;

    public CsvImportService(Map<String, MetaData> metaDataMap) {
        this.metaDataMap = metaDataMap;
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                List<PixelItem> items = ItemsContainer.getInstance().getAllItems();
                for (int i = 0; i < items.size(); i++) {
                    PixelItem item = items.get(i);
                    MetaData data = metaDataMap.get(item.getAbstractMedia().getFileName());
                    if (Objects.nonNull(data)) {
                        // Waits for the FX thread, so progress follows the items really done.
                        FutureTask<Void> set = new FutureTask<>(() -> setMetaData(item, data), null);
                        Platform.runLater(set);
                        set.get();
                    }
                    updateProgress(i + 1, items.size());
                }
                return null;
            }
        };
    }

    private static void setMetaData(PixelItem item, MetaData data) {
        if (Objects.nonNull(data.getTitle())) {
            item.getFieldTitle().setText(data.getTitle());
            item.getAbstractMedia().setTitle(item.getFieldTitle().getText());
        }
        if (Objects.nonNull(data.getDescription())) {
            item.getAreaDesc().setText(data.getDescription());
            item.getAbstractMedia().setDescription(item.getAreaDesc().getText());
        }
        if (Objects.nonNull(data.getKeywords())) {
            // Cleared the way the item's own clear link does, keeping the keyword field last.
            item.getAbstractMedia().clearKeywords();
            item.getFpKeywords().getChildren().clear();
            item.getFpKeywords().getChildren().add(item.getTfKeyword());
            item.addKeywords(data.getKeywords());
        }
        item.setEditorial(data.isEditorial());
    }
}
