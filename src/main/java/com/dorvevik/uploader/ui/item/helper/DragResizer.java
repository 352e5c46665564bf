/*
 * Lets the user resize a Region vertically by dragging near its bottom edge or on a separator, by
 * changing the region's minimum height. Both nodes get the same four mouse handlers, which share
 * the dragging flag and the last pointer y. A press inside the bottom margin starts a drag, each
 * drag event adds the pointer's movement to the min height, and release ends it.
 */
package com.dorvevik.uploader.ui.item.helper;

import javafx.scene.Cursor;
import javafx.scene.control.Separator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class DragResizer {

	private final static int RESIZE_MARGIN = 10;
	private final static int MIN_HEIGHT = 300;

	private final Region region;

	private Separator separator;

	private double y;
	private boolean dragging;
	private boolean initMinHeight;

	public DragResizer(Region aRegion, Separator sep) {
		this.region = aRegion;
		this.separator = sep;

		// These setters replace any mouse handlers already set on the region and the separator.
		this.region.setOnMousePressed(event -> mousePressed(event));
		this.region.setOnMouseDragged(event -> mouseDragged(event));
		this.region.setOnMouseMoved(event -> mouseOver(event));
		this.region.setOnMouseReleased(event -> mouseReleased(event));

		this.separator.setOnMousePressed(event -> mousePressed(event));
		this.separator.setOnMouseDragged(event -> mouseDragged(event));
		this.separator.setOnMouseMoved(event -> mouseOver(event));
		this.separator.setOnMouseReleased(event -> mouseReleased(event));

	}

	protected void mouseReleased(MouseEvent event) {
		dragging = false;
		region.setCursor(Cursor.DEFAULT);
	}

	protected void mouseOver(MouseEvent event) {
		if (isInDraggableZone(event) || dragging)
			region.setCursor(Cursor.S_RESIZE);
		else
			region.setCursor(Cursor.DEFAULT);
	}

	protected boolean isInDraggableZone(MouseEvent event) {
		// Only the bottom RESIZE_MARGIN pixels start a resize. For example, at height 400 that
		// means y greater than 390. The y is taken in the region's coordinates, also for events
		// on the separator.
		return regionY(event) > (region.getHeight() - RESIZE_MARGIN);
	}

	protected void mouseDragged(MouseEvent event) {
		if (!dragging) {
			return;
		}

		double mousey = regionY(event);
		// Grows by the pointer's movement since the last event: min height 400, last y 395 and
		// pointer at 420 give 425.
		double newHeight = region.getMinHeight() + (mousey - y);

		// Dragging up past the 300 px floor pins the height at 300.
		region.setMinHeight(newHeight > MIN_HEIGHT ? newHeight : MIN_HEIGHT);
		y = mousey;
	}

	protected void mousePressed(MouseEvent event) {

		if (!isInDraggableZone(event)) {
			return;
		}

		dragging = true;
		if (!initMinHeight) {
			// A Region's min height defaults to computed size rather than a pixel value, so the
			// first press seeds it with the current height for the sum above.
			region.setMinHeight(region.getHeight());
			initMinHeight = true;
		}
		y = regionY(event);
	}

	private double regionY(MouseEvent event) {
		return region.sceneToLocal(event.getSceneX(), event.getSceneY()).getY();
	}
}
