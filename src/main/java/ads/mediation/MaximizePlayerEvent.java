package ads.mediation;

/**
 * Asks the main screen to expand the music panel.
 */
public class MaximizePlayerEvent {
}
