/*
 * Holds one shared list of pixel items and one list of selected items as JavaFX observable lists.
 * Changes to either list are posted to the JavaFX application thread with Platform.runLater, so
 * add, remove and selectionAdd return before the list changes, and a size read made right after
 * may not see it yet. A filtered view over the items feeds a bound node list. FilterItems builds
 * that view's predicate from the active filter keys, and filter runs it and then deselects any
 * selected item that is now hidden. The selection helpers build save, upload and delete lists that
 * skip items which are uploading.
 */
package com.dorvevik.uploader.service.container;

import com.dorvevik.uploader.media.AbstractMedia;
import com.dorvevik.uploader.media.Media;
import com.dorvevik.uploader.meta.MetaData;
import com.dorvevik.uploader.service.TaskServices;
import com.dorvevik.uploader.ui.item.PixelImage;
import com.dorvevik.uploader.ui.item.PixelItem;
import com.dorvevik.uploader.ui.item.PixelWrong;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

public class ItemsContainer {
	
	private ObservableList<PixelItem> items = FXCollections.observableArrayList();
	
	/**
	 * A FilteredList with no predicate shows every item, so all items are visible until a
	 * FilterItems task sets one.
	 */
	private FilteredList<? extends Node> filteredItems = new FilteredList<>(items);

    private ObservableList<PixelItem> selectedItems = FXCollections.observableArrayList();
    
    /**
     * Holds whichever item was most recently added to or removed from the selection; it is
     * assigned on the JavaFX thread in the same posted action as the list change.
     */
    private PixelItem lastUpdated;
    
    private static ItemsContainer instance = null;
    
    private void ItemsContainer() {
    }
    
    public static ItemsContainer getInstance() {
	    	if (instance == null) {
	    		instance = new ItemsContainer();
	       }
    	               
       return instance;
    }
    
    /**
     * Because the add is posted to the JavaFX thread, listeners from addListener and the bound
     * node list are notified on the UI thread, while size and isEmpty show the new item only after
     * the posted action has run.
     */
    public synchronized void add(PixelItem item) {
    		Platform.runLater(() -> items.add(item));
    }
    
    public synchronized void remove(PixelItem item) {
    		Platform.runLater(() -> items.remove(item));
    }

	public int size() {
		return items.size();
	}
	
	public List<PixelItem> getAllItems() {
   		// Each call returns a fresh ArrayList, so a caller can change the result without touching
   		// items.
   		return isEmpty() ? new ArrayList<>() : new ArrayList<>(items);
	}
	
	public long countInUploading() {
		return items.stream().filter(PixelItem::isUploading).count();
	}
	
	public boolean isEmpty() {
		return items.size() == 0;
	}
	
	public boolean someoneIsUploading() {
		return items.stream().anyMatch(PixelItem::isUploading);
	}
	
	public void addListener(ListChangeListener<PixelItem> listener) {
		items.addListener(listener);
	}
	
	/**
	 * Keeps the given node list equal to the filtered view, so it follows both item changes and
	 * predicate changes.
	 */
	public void bindFilteredContent(javafx.collections.ObservableList<Node> list) {
		Bindings.bindContent(list, filteredItems);
	}
	
	public int filteredIndexOf(Object item) {
		return filteredItems.indexOf(item);
	}
	
	public List<PixelItem> filteredSubList(int firstIndex, int lastIndex) {
		// The sublist is a view of the filtered list, with firstIndex inclusive and lastIndex
		// exclusive.
		return (List) filteredItems.subList(firstIndex, lastIndex);
	}
	
	public int filteredSize() {
		return filteredItems.size();	
	}
	
	public PixelItem filteredGet(int index) {
		return (PixelItem) filteredItems.get(index);
	}
	
	public FilterItems addFilter(ObservableSet<String> filters, Map<String, Predicate<Node>> predicates) {
		return new FilterItems(filters, predicates);
	}

	/**
	 * The task's only work is to post the predicate update to the JavaFX thread, so call returns
	 * true before the new filter is applied.
	 */
	public class FilterItems extends Task<Boolean> {

		private ObservableSet<String> filters;
		private Map<String, Predicate<Node>> predicates;
		
		public FilterItems(ObservableSet<String> filters, Map<String, Predicate<Node>> predicates) {
			this.filters = filters;

			this.predicates = predicates;
		}
			
		@Override
		protected Boolean call() {
	
			Platform.runLater(() -> {
				
				// Each active key is looked up in predicates, and an item passes only if every
				// looked-up predicate accepts it. For example, keys {a, b} keep an item only when
				// both predicates return true, while an empty key set lets every item through
				// because allMatch on an empty list is true.
				List<Predicate<Node>> list = filters.stream()
				        .map(predicates::get)
				        .collect(Collectors.toList());
				
				// The predicate list is captured at this moment, so later changes to filters take
				// effect only when a new FilterItems task runs.
				filteredItems.setPredicate(p -> list.parallelStream().allMatch(s -> s.test(p)));

            });

		return true;
		}
	}
	
	public void filter(ItemsContainer.FilterItems fltTask) {
		// A new executor is created for each call. The shutdown after submit lets the submitted
		// task finish and then stops the pool.
		ExecutorService executor = TaskServices.newFixedThreadExecutor(4);
	    
		fltTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			
		@Override
		public void handle(WorkerStateEvent event) {
				
			// Deselect items that are no longer visible after filtering
			Platform.runLater(() -> {
				// This deselection is posted after the setPredicate action that FilterItems queued
				// earlier, and runLater actions run in order, so it tests membership against the
				// new filter. The containsAll check skips the loop when every selected item is
				// still visible.
				if (!filteredItems.containsAll(selectedItems)) {
					Iterator<PixelItem> i = selectionIterator();
					while(i.hasNext()) {
						PixelItem p = i.next();
						if (!filteredItems.contains(p) && p.isSelected()) {
							// Removing through the iterator changes selectedItems safely while
							// walking it. setSelected(false) then updates the item's own state to
							// match.
							i.remove();
							p.setSelected(false);
						}
					}
				}
			});							
		}
		});	
	    executor.submit(fltTask);
	    executor.shutdown();
	}
	
    public synchronized void selectionAdd(PixelItem item) {
		Platform.runLater(() -> {
			// lastUpdated is set in the same posted action as the list change, so it matches the
			// latest selection change in queue order.
			this.lastUpdated = item;
			selectedItems.add(item);
		});
    }
    
	public synchronized void selectionRemove(PixelItem item) {
		Platform.runLater(() -> {
			this.lastUpdated = item;
			selectedItems.remove(item);
		});
    }
	
	public int selectionSize() {
		return selectedItems.size();
	}
	
	public boolean selectionIsEmpty() {
		return selectedItems.size() == 0;
	}
	
	public PixelItem selectionGetLastUpdated() {
		return lastUpdated;
	}

	public List<PixelItem> selectionGetAll() {
   		return selectionIsEmpty() ? new ArrayList<>() : new ArrayList<>(selectedItems);
	}
	
	public Iterator<PixelItem> selectionIterator() {
		return selectedItems.listIterator();
	}
	
	public void selectionClear() {
		// This sets the selected property to false only on items visible through the filter. It
		// does not touch selectedItems directly.
		for (int i = 0; i < filteredSize(); i++) {
			filteredGet(i).isSelectedProperty().set(false);
		}
	}
	
	/**
	 * Only items that are not uploading and are PixelImage instances are returned; every other
	 * kind of item is dropped.
	 */
	public List<PixelImage> selectedCollectionToSave() {
		return selectedItems.stream()
		.filter(item -> !item.isUploading())
		.filter(PixelImage.class::isInstance)
		.map(PixelImage.class::cast)
		.collect(Collectors.toList());
	}
	
	public List<PixelItem> selectedCollectionToUpload() {
		// PixelWrong items and items that are uploading are excluded from the upload list.
		return selectedItems.stream()
		.filter(item -> !(item instanceof PixelWrong))
		.filter(item -> !item.isUploading())
		.collect(Collectors.toList());
	}
	
	public List<PixelItem> selectedCollectionToDelete() {
		return selectedItems.stream()
		.filter(item -> !item.isUploading())
		.collect(Collectors.toList());
	}
	
	public void selectedAddListener(ListChangeListener<PixelItem> listener) {
		selectedItems.addListener(listener);
	}
		
	public List<Media> getSelectedMedia() {
		return selectedItems.stream()
		.map(PixelItem::getAbstractMedia)
		.collect(Collectors.toList());
	}
	
	public List<MetaData> getSelectedMetaData() {
		// Each selected item's media is exported to its MetaData, in selection order.
		return selectedItems.stream()
		.map(PixelItem::getAbstractMedia)
		.map(AbstractMedia::export)
		.collect(Collectors.toList());
	}
	
	public List<Media> getAllMedia() {
		// For an empty container this returns an empty list without building a copy of the items.
		return isEmpty() ? new ArrayList<>() : getAllItems().stream()
		.map(PixelItem::getAbstractMedia)
		.collect(Collectors.toList());
	}
}
