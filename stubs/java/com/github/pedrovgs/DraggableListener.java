// Stand-in for the DraggablePanel fork's listener (com.github.pedrovgs), which no registry serves
// in the form the app calls.
package com.github.pedrovgs;

public interface DraggableListener {

	/** The panel was maximized. */
	void onMaximized();

	/**
	 * The panel moved; the offset runs from 0 (maximized) to 1 (minimized).
	 */
	void onSlide(float slideOffset);

	/** The panel was minimized. */
	void onMinimized();

	/** The panel was closed to the left. */
	void onClosedToLeft();

	/** The panel was closed to the right. */
	void onClosedToRight();
}
