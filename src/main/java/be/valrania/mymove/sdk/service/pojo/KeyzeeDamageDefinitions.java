/*
 * Holds the damage catalogue in two forms: a tree of AreaEntry objects, each mapping ids to
 * ZoneEntry, then PartEntry, then SeverityEntry, and four flat id-to-Definition maps for areas,
 * zones, parts and severities. The constructor fills only the tree; the flat maps stay null until
 * their setters are called. Maps are stored as passed, without copying.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.api.result.RsDamageDefinition.Definition;

import java.io.Serializable;
import java.util.Map;

public final class KeyzeeDamageDefinitions implements Serializable {

	private static final long serialVersionUID = 5612305013600144831L;

	/**
	 * Root of the tree, keyed by area id.
	 */
	private Map<Long, AreaEntry> areas;

	private Map<Long, Definition> areasEntry;

	private Map<Long, Definition> zonesEntry;

	private Map<Long, Definition> partsEntry;

	private Map<Long, Definition> severitiesEntry;

	public KeyzeeDamageDefinitions(Map<Long, AreaEntry> areaEntries) {
		this.areas = areaEntries;
	}

	public Map<Long, AreaEntry> getAreas() {
		return areas;
	}

	public Map<Long, Definition> getAreasEntry() {
		return areasEntry;
	}

	public void setAreasEntry(Map<Long, Definition> areas) {
		this.areasEntry = areas;
	}

	public Map<Long, Definition> getZonesEntry() {
		return zonesEntry;
	}

	public void setZonesEntry(Map<Long, Definition> zones) {
		this.zonesEntry = zones;
	}

	public Map<Long, Definition> getPartsEntry() {
		return partsEntry;
	}

	public void setPartsEntry(Map<Long, Definition> parts) {
		this.partsEntry = parts;
	}

	public Map<Long, Definition> getSeveritiesEntry() {
		return severitiesEntry;
	}

	public void setSeveritiesEntry(Map<Long, Definition> severities) {
		this.severitiesEntry = severities;
	}

	/**
	 * Shared base: a Definition with id and localisation, plus a child map whose element type E
	 * fixes the next level down.
	 */
	public static abstract class EntryDamage<E> extends Definition implements Serializable {

		private static final long serialVersionUID = 1852611990331435954L;

		protected Map<Long, E> entries;

		public EntryDamage(Long id, String localisation, Map<Long, E> entries) {
			super(id, localisation);
			this.entries = entries;
		}

		/**
		 * Leaves entries null; SeverityEntry, the leaf level, uses this constructor.
		 */
		public EntryDamage(Long id, String localisation) {
			super(id, localisation);
		}

	}

	/**
	 * Leaf of the tree: it is built with the two-argument constructor, so its inherited entries
	 * map is null and no accessor exposes it.
	 */
	public static final class SeverityEntry extends EntryDamage<Definition> {

		private static final long serialVersionUID = 6902809350227851L;

		public SeverityEntry(Long id, String localisation) {
			super(id, localisation);

		}

	}

	public static final class PartEntry extends EntryDamage<SeverityEntry> {

		private static final long serialVersionUID = 69830289350227851L;

		public PartEntry(Long id, String localisation, Map<Long, SeverityEntry> entries) {
			super(id, localisation, entries);
		}

		public Map<Long, SeverityEntry> getSeverity() {
			return entries;
		}

	}

	public static final class ZoneEntry extends EntryDamage<PartEntry> {

		private static final long serialVersionUID = 98302809350227851L;

		public ZoneEntry(Long id, String localisation, Map<Long, PartEntry> entries) {
			super(id, localisation, entries);
		}

		public Map<Long, PartEntry> getPart() {
			return entries;
		}

	}

	/**
	 * Top level of the tree; getZone exposes the zones under this area, and each zone's getPart
	 * and each part's getSeverity continue down the tree.
	 */
	public static final class AreaEntry extends EntryDamage<ZoneEntry> {

		private static final long serialVersionUID = 694302809350227851L;

		public AreaEntry(Long id, String localisation, Map<Long, ZoneEntry> entries) {
			super(id, localisation, entries);
		}

		public Map<Long, ZoneEntry> getZone() {
			return entries;
		}

	}

}
