package ads.mediation;

/**
 * How lyrics show in the players: not at all, as the whole text, line by line with the current
 * line highlighted, or with the highlight sweeping through the line.
 */
public enum LyricMode {
	OFF,
	LYRIC,
	LINE,
	KARAOKE
}
