/*
 * Empty class with no fields or methods at all.
 */
package orion.app.pushnotification;

public class PushPlaceholder {
}
