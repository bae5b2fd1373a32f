/*
 * Checks that DialogUtils.showListMenu shows its labels in a bottom sheet and reports the label
 * tapped to its ItemSelectListener. The test finds the sheet among the dialogs shown, collects the
 * titles of the grid's rows, taps "Delete", and expects that label alone to reach the listener.
 */
package ads.mediation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import orion.lib.core.SimpleFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void listMenuShowsItsLabelsAndReportsTheOneTapped() {
        SimpleFragmentActivity activity = Robolectric.setupActivity(SimpleFragmentActivity.class);
        final List<String> chosen = new ArrayList<>();
        // The labels are passed as a modifiable ArrayList copy of the fixed-size Arrays.asList
        // list.
        DialogUtils.showListMenu(activity, new ArrayList<>(Arrays.asList("Rename", "Delete", "Cancel")),
                new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        chosen.add(item);
                    }
                });
        // Idling the looper lets the sheet finish showing before its views are read.
        shadowOf(getMainLooper()).idle();

        // The sheet, not a dialog that a leftover screen of an earlier test may show meanwhile.
        GridView grid = null;
        // The last showing dialog that has the sheet's grid wins; if none has it, grid stays null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview) != null) {
                grid = (GridView) dialog.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
            }
        }
        // The rows, the dividers between the items' groups left out.
        List<String> shown = new ArrayList<>();
        // Delete's position is counted among all the grid's children, dividers included, so it
        // need not be 1.
        int delete = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without a bs_list_title view, such as dividers, are skipped.
            TextView title = (TextView) grid.getChildAt(i).findViewById(com.cocosw.bottomsheet.R.id.bs_list_title);
            if (title != null) {
                shown.add(title.getText().toString());
                delete = "Delete".equals(title.getText().toString()) ? i : delete;
            }
        }
        assertEquals(Arrays.asList("Rename", "Delete", "Cancel"), shown);

        // The click passes the row's view, its position and the adapter's id for that position.
        grid.performItemClick(grid.getChildAt(delete), delete, grid.getAdapter().getItemId(delete));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Delete"), chosen);
    }
}
