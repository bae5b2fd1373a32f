/*
 * Checks that a possibly null reference still points to a live object.
 */
package progress.menu.item;

import java.lang.ref.Reference;

final class ReferenceHelper {

    static <T> boolean isAlive(Reference<T> ref) {
        return ref != null && ref.get() != null;
    }
}
