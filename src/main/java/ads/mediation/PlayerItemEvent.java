package ads.mediation;

/**
 * Asks the now playing screen to show the current item.
 */
public class PlayerItemEvent {
}
