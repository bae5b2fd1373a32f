/*
 * Builds the equalizer screen once, at view creation, from PlayerManager's equalizer. It adds a
 * checkbox bound to the enabled state, then one label and one seek bar per band, in band order.
 * Changes go straight to the controller, and the views read its values only when they are created.
 */
package ads.mediation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import orion.app.R;
import orion.lib.core.BaseFragment;
import orion.lib.musicplayercore.EqualizerController;
import orion.lib.musicplayercore.PlayerManager;

/**
 * The equalizer of the music that plays: on or off, and the level of each band. Without a
 * playing service or an equalizer for it, only a message shows.
 */
public class EqualizerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mp_equalizer_fragment, container, false);
		CheckBox enabledBox = (CheckBox) view.findViewById(R.id.Equalizer_EnabledCheckBox);
		LinearLayout bandsView = (LinearLayout) view.findViewById(R.id.Equalizer_Bands);
		// Read once. The listeners below hold on to this same controller.
		final EqualizerController equalizer = PlayerManager.getInstance().getEqualizer();
		if (equalizer == null || !equalizer.isAvailable()) {
			enabledBox.setVisibility(View.GONE);
			view.findViewById(R.id.Equalizer_Message).setVisibility(View.VISIBLE);
			return view;
		}
		enabledBox.setChecked(equalizer.isEnabled());
		enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				equalizer.setEnabled(checked);
			}
		});
		final short[] range = equalizer.getBandLevelRange();
		for (short band = 0; band < equalizer.getBandCount(); band++) {
			TextView label = new TextView(inflater.getContext());
			// The center frequency is divided by 1000 with integer division before " Hz" is added.
			// For example, 60000 gives "60 Hz" and 62500 gives "62 Hz".
			label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
			SeekBar seekBar = new SeekBar(inflater.getContext());
			// SeekBar progress starts at 0, so the level range is shifted. With range {-1500,
			// 1500} the bar's max is 3000, and a level of 0 shows as progress 1500.
			seekBar.setMax(range[1] - range[0]);
			seekBar.setProgress(equalizer.getBandLevel(band) - range[0]);
			// A final copy of the loop variable, because the anonymous listener can only capture a
			// final value.
			final short bandIndex = band;
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					// Only user moves are written back. Progress changes made in code are not sent
					// to the equalizer.
					if (fromUser) {
						// Undoes the shift. Progress 1500 with range[0] = -1500 sets a level of 0.
						equalizer.setBandLevel(bandIndex, (short) (progress + range[0]));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
			bandsView.addView(label);
			bandsView.addView(seekBar);
		}
		return view;
	}
}
