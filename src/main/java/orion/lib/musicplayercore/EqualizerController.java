package orion.lib.musicplayercore;

import android.media.audiofx.Equalizer;

import ads.mediation.AppLog;

/**
 * The equalizer of one audio session. It is unavailable when the device gives no equalizer for
 * the session.
 */
public class EqualizerController {
	private Equalizer equalizer;

	public EqualizerController(int audioSessionId) {
		try {
			equalizer = new Equalizer(0, audioSessionId);
		} catch (Exception | LinkageError e) {
			AppLog.error("Equalizer is not available: " + e);
			equalizer = null;
		}
	}

	public boolean isAvailable() {
		return equalizer != null;
	}

	public boolean isEnabled() {
		return equalizer != null && equalizer.getEnabled();
	}

	public void setEnabled(boolean enabled) {
		if (equalizer != null) {
			equalizer.setEnabled(enabled);
		}
	}

	public short getBandCount() {
		return equalizer != null ? equalizer.getNumberOfBands() : 0;
	}

	/**
	 * Lowest and highest band level, in millibels.
	 */
	public short[] getBandLevelRange() {
		return equalizer != null ? equalizer.getBandLevelRange() : new short[]{0, 0};
	}

	public short getBandLevel(short band) {
		return equalizer != null ? equalizer.getBandLevel(band) : 0;
	}

	public void setBandLevel(short band, short level) {
		if (equalizer != null) {
			equalizer.setBandLevel(band, level);
		}
	}

	/**
	 * Center frequency of the band, in milliHertz.
	 */
	public int getCenterFreq(short band) {
		return equalizer != null ? equalizer.getCenterFreq(band) : 0;
	}

	public void release() {
		if (equalizer != null) {
			equalizer.release();
			equalizer = null;
		}
	}
}
