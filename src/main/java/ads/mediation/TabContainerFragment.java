package ads.mediation;

import orion.app.ui.common.BackHandlingFragment;

/**
 * A tab page of a main screen that stacks its own screens: back pops them inside the tab, and the
 * main screen swaps the page shown with showPage.
 */
public class TabContainerFragment extends BackHandlingFragment {
}
