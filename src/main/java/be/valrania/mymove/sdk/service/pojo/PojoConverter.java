/*
 * Static conversions from server replies to SDK objects. The user conversion builds the public
 * user from the server user, its account and its terms, then pairs it with the converted token,
 * and the token conversion is where a missing token fails. The damage conversion walks every
 * definition id once. It creates area, zone and part entries the first time each is seen and adds
 * the severity under its part, so each id becomes one branch of the tree.
 */
package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.api.pojo.ServerAccount;
import be.valrania.mymove.sdk.api.pojo.ServerTc;
import be.valrania.mymove.sdk.api.pojo.ServerToken;
import be.valrania.mymove.sdk.api.pojo.ServerUser;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition;
import be.valrania.mymove.sdk.api.result.RsDamageDefinition.Definition;
import be.valrania.mymove.sdk.enums.KeyzeeRole;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.sdk.ex.State;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.AreaEntry;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.PartEntry;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.SeverityEntry;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamageDefinitions.ZoneEntry;
import be.valrania.mymove.sdk.service.pojo.internal.SdkToken;
import be.valrania.mymove.sdk.service.pojo.internal.SdkUser;
import be.valrania.mymove.sdk.utils.ErrorCode;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns what the server sent into the SDK's pojos.
 * <p>
 * A damage definition id names one damage the user may report. It is the four numeric ids of
 * the area, zone, part and severity, in that order, joined by '-': "1-3-44-2" is area 1, zone 3,
 * part 44, severity 2. Each id is looked up in the matching definitions for its label.
 */
public final class PojoConverter {

	private static final String DEFINITION_ID_SEPARATOR = "-";

	private PojoConverter() {
	}

	/**
	 * A missing token throws KeyzeeException with code 20002 (invalid server result).
	 */
	public static SdkUser convert(ServerUser user, ServerToken token) throws KeyzeeException {
		// The account block is flattened into a KeyzeeAccount holding id, name and call center
		// number.
		ServerAccount account = user.getAccount();
		// The locale string becomes a language-only Locale, so "fr" gives new Locale("fr"), and
		// the role display value is turned into its enum by getEnumFromValue.
		KeyzeeUser keyzeeUser = new KeyzeeUser(user.getId(), new KeyzeeAccount(account.getId(), account.getName(), account.getCallCenterNumber()),
				convert(user.getTc()), new Locale(user.getLocale()), user.getEmail(), user.getFirstName(), user.getLastName(), user.getLogin(),
				user.getMobile(), user.getPhone(), KeyzeeRole.getEnumFromValue(user.getRole()), user.getSalutation(), user.getSecretQuestion(),
				user.getTimeZone(), user.getUtcLabel(), user.getTankCardConfidential(), user.isFirstConnection());
		// The token is converted only after the user is built, so a missing token throws at this
		// point.
		return new SdkUser(keyzeeUser, convert(token));
	}

	/**
	 * A missing token throws KeyzeeException with code 20002 (invalid server result).
	 */
	public static SdkToken convert(ServerToken token) throws KeyzeeException {
		if (token == null) {
			// State(int) leaves the message empty, so only the code identifies this failure.
			throw new KeyzeeException(new State(ErrorCode.ERROR_INVALID_SERVER_RESULT));
		}
		// Value and expiry date are copied as the server sent them.
		return new SdkToken(token.getValue(), token.getExpirationDate());
	}

	public static KeyzeeTermsAndConditions convert(ServerTc tc) {
		return new KeyzeeTermsAndConditions(tc.getId(), tc.getTermsAndConditions(), tc.getVersionNumber());
	}

	/**
	 * Builds the area, zone, part, severity tree from the definition ids (see the class comment),
	 * each level in the order the ids first name its entries, and keeps the four definition maps
	 * as they came. An id that is not four numbers joined by '-' fails the conversion.
	 */
	public static KeyzeeDamageDefinitions convert(RsDamageDefinition definition) {
		// LinkedHashMap at every level keeps first-seen order, and the tree is listed in that
		// order.
		Map<Long, AreaEntry> areas = new LinkedHashMap<Long, AreaEntry>();
		for (String definitionId : definition.getDefinitionId()) {
			// String.split drops trailing empty strings, so "1-3-44-2-" still gives four parts,
			// while "1--3-44-2" gives five and is rejected.
			String[] ids = definitionId.split(DEFINITION_ID_SEPARATOR);
			if (ids.length != 4) {
				throw new IllegalArgumentException("Damage definition id " + definitionId);
			}
			// trim allows spaces around each number, as in "1 - 3 - 44 - 2"; a part that is not a
			// number throws NumberFormatException.
			Long areaId = Long.valueOf(ids[0].trim());
			Long zoneId = Long.valueOf(ids[1].trim());
			Long partId = Long.valueOf(ids[2].trim());
			Long severityId = Long.valueOf(ids[3].trim());

			// For example, "1-3-44-2" followed by "1-3-44-5" makes one area 1, one zone 3 and one
			// part 44, holding severities 2 and then 5.
			AreaEntry area = areas.get(areaId);
			if (area == null) {
				area = new AreaEntry(areaId, localisation(definition.getAreaDefinition(), areaId), new LinkedHashMap<Long, ZoneEntry>());
				areas.put(areaId, area);
			}
			ZoneEntry zone = area.getZone().get(zoneId);
			if (zone == null) {
				zone = new ZoneEntry(zoneId, localisation(definition.getZoneDefinition(), zoneId), new LinkedHashMap<Long, PartEntry>());
				area.getZone().put(zoneId, zone);
			}
			PartEntry part = zone.getPart().get(partId);
			if (part == null) {
				part = new PartEntry(partId, localisation(definition.getPartDefinition(), partId), new LinkedHashMap<Long, SeverityEntry>());
				zone.getPart().put(partId, part);
			}
			// The severity is put without a lookup, so a repeated full id replaces its entry with
			// an equal one and keeps its first position.
			part.getSeverity().put(severityId, new SeverityEntry(severityId, localisation(definition.getSeverityDefinition(), severityId)));
		}

		KeyzeeDamageDefinitions result = new KeyzeeDamageDefinitions(areas);
		// The raw maps are attached as well, so labels for ids that no definition id names stay
		// reachable.
		result.setAreasEntry(definition.getAreaDefinition());
		result.setZonesEntry(definition.getZoneDefinition());
		result.setPartsEntry(definition.getPartDefinition());
		result.setSeveritiesEntry(definition.getSeverityDefinition());
		return result;
	}

	/**
	 * The label of the given id, or null when the server sent no definition for it.
	 */
	private static String localisation(Map<Long, Definition> definitions, Long id) {
		// A null map and a missing id both give a null label, so the entry is still built, only
		// without a label.
		Definition definition = definitions == null ? null : definitions.get(id);
		return definition == null ? null : definition.getLocalisation();
	}
}
