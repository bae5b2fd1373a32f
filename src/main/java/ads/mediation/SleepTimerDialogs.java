/*
 * Shows the sleep-timer choices in a list dialog, applies the pick to the running playback service
 * and confirms it with a toast.
 */
package ads.mediation;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import orion.app.R;
import orion.lib.musicplayercore.AudioPlaybackService;
import orion.lib.musicplayercore.PlayerManager;

/**
 * The sleep timer's choices: off, or stop the music after a number of minutes.
 */
public class SleepTimerDialogs {
	static final int[] MINUTES = {15, 30, 45, 60, 90};

	public static void show(final Activity activity) {
		// Holds one more item than MINUTES because index 0 is the Off entry, so choice which maps
		// to MINUTES[which - 1].
		CharSequence[] items = new CharSequence[MINUTES.length + 1];
		items[0] = activity.getString(R.string.SleepTimer_Off);
		for (int i = 0; i < MINUTES.length; i++) {
			items[i + 1] = activity.getString(R.string.SleepTimer_Minutes, MINUTES[i]);
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.SleepTimer_Title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AudioPlaybackService service = PlayerManager.getInstance().getService();
						// With no running service the pick is dropped silently and no toast is
						// shown.
						if (service == null) {
							return;
						}
						if (which == 0) {
							service.cancelSleepTimer();
							Toast.makeText(activity, R.string.SleepTimer_Cancelled, Toast.LENGTH_SHORT).show();
						} else {
							int minutes = MINUTES[which - 1];
							// Converts minutes to milliseconds as a long; e.g. the 30-minute entry
							// (which 2) gives 1,800,000.
							service.startSleepTimer(minutes * 60 * 1000L);
							Toast.makeText(activity, activity.getString(R.string.SleepTimer_Set, minutes),
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
	}
}
