package orion.app.ui.appbongda;

/**
 * Root page of BongdaHostFragment: the genres of the category picked in the toolbar spinner.
 */
public class BongdaMainFragment extends BongdaCategoryFragment {
}
