/*
 * Checks that PojoConverter.convert turns definition ids of the form area-zone-part-severity into
 * nested area, zone, part and severity maps. Each level is labelled from its own definition map,
 * and keys keep the order in which ids first name them. For example, "1-3-44-2" and "1-3-44-3"
 * share area 1, zone 3 and part 44, and add severities 2 and 3 to that part.
 */
package be.valrania.mymove.sdk.service.pojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition.Definition;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.AreaEntry;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.PartEntry;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.ZoneEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PojoConverterTest {

	/**
	 * Takes alternating id and label values. Ids may be any Number, so int literals work; an odd
	 * count throws on the missing label.
	 */
	private static Map<Long, Definition> labels(Object... idsAndLabels) {
		Map<Long, Definition> map = new HashMap<Long, Definition>();
		for (int i = 0; i < idsAndLabels.length; i += 2) {
			Long id = ((Number) idsAndLabels[i]).longValue();
			map.put(id, new Definition(id, (String) idsAndLabels[i + 1]));
		}
		return map;
	}

	@Test
	public void definitionIdsBuildTheAreaZonePartSeverityTree() {
		RsDamageDefinition rs = new RsDamageDefinition();
		rs.setDefinitionId(Arrays.asList("2-1-10-1", "1-3-44-2", "1-3-44-3", "1-4-45-2"));
		rs.setAreaDefinition(labels(1, "Inside", 2, "Front"));
		rs.setZoneDefinition(labels(1, "Bumper", 3, "Glovebox", 4, "Trunk"));
		rs.setPartDefinition(labels(10, "Plate", 44, "Documents", 45, "Charger"));
		rs.setSeverityDefinition(labels(1, "Scratch", 2, "Missing", 3, "Damaged"));

		KeyzeeDamageDefinitions definitions = PojoConverter.convert(rs);

		Map<Long, AreaEntry> areas = definitions.getAreas();
		// Area 2 comes first because the first id names it, so the order is first appearance, not
		// numeric.
		assertArrayEquals(new Long[] { 2L, 1L }, areas.keySet().toArray());
		AreaEntry inside = areas.get(1L);
		assertEquals("Inside", inside.getLocalisation());
		// Area 1 gets zones 3 and 4 from its three ids, with zone 3 listed once although two ids
		// name it.
		assertArrayEquals(new Long[] { 3L, 4L }, inside.getZone().keySet().toArray());
		ZoneEntry glovebox = inside.getZone().get(3L);
		assertEquals("Glovebox", glovebox.getLocalisation());
		assertArrayEquals(new Long[] { 44L }, glovebox.getPart().keySet().toArray());
		PartEntry documents = glovebox.getPart().get(44L);
		assertEquals("Documents", documents.getLocalisation());
		assertArrayEquals(new Long[] { 2L, 3L }, documents.getSeverity().keySet().toArray());
		assertEquals("Damaged", documents.getSeverity().get(3L).getLocalisation());
		assertArrayEquals(new Long[] { 45L }, inside.getZone().get(4L).getPart().keySet().toArray());
		assertEquals("Plate", areas.get(2L).getZone().get(1L).getPart().get(10L).getLocalisation());

		// The part definition map is handed over as the same object, not copied.
		assertSame(rs.getPartDefinition(), definitions.getPartsEntry());
	}
}
