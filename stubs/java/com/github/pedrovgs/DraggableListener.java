// Stand-in for the DraggablePanel fork's listener (com.github.pedrovgs), which no registry serves
// in the form the app calls: a() maximized, a(float) slide, b() minimized, c() closed to the left,
// d() closed to the right.
package com.github.pedrovgs;

public interface DraggableListener {

	/** The panel was maximized. */
	void a();

	/**
	 * The panel moved; the offset runs from 0 (maximized) to 1 (minimized).
	 */
	void a(float slideOffset);

	/** The panel was minimized. */
	void b();

	/** The panel was closed to the left. */
	void c();

	/** The panel was closed to the right. */
	void d();
}
