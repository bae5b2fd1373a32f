// Stand-in for the DraggablePanel fork's "maximize done" callback (com.github.pedrovgs), which
// no registry serves: DraggablePanel.maximize(MaximizeCallback) calls onMaximized() once the panel
// is maximized.
package com.github.pedrovgs;

public interface MaximizeCallback {

	void onMaximized();
}
