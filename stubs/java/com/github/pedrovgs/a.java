// Stand-in for the DraggablePanel fork's "maximize done" callback (com.github.pedrovgs.a), which
// no registry serves: DraggablePanel.maximize(a) calls a() once the panel is maximized.
package com.github.pedrovgs;

public interface a {

	void a();
}
