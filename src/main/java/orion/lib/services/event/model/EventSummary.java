package orion.lib.services.event.model;

import ads.mediation.BaseEntry;

/**
 * An event as listed on an artist's page; its id is the id of the EventEntry.
 */
public class EventSummary extends BaseEntry {
}
