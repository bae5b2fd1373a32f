package orion.app.entity;

import com.yahoo.squidb.data.TableModel;

import ads.mediation.Property;

/**
 * Copies the column values of one download entity onto another. The target keeps its own row id,
 * so saving it writes the source's values to the target's row.
 */
public class EntityCopier {

    public static void copy(DownloadEntity target, DownloadEntity source) {
        for (Property<?> property : DownloadEntity.properties) {
            if (property != DownloadEntity.idProperty) {
                copyValue(target, source, property);
            }
        }
    }

    private static <T> void copyValue(TableModel target, TableModel source, Property<T> property) {
        target.set(property, source.get(property));
    }
}
