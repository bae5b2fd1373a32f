package ads.mediation;

/**
 * A DELETE of all rows of an entity table.
 */
public class DeleteQuery {
    private final EntityTable table;

    private DeleteQuery(EntityTable table) {
        this.table = table;
    }

    public static DeleteQuery from(EntityTable table) {
        return new DeleteQuery(table);
    }

    public EntityTable getTable() {
        return table;
    }
}
