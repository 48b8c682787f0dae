/*
 * Holds damage lookup tables: a list of definition ids and four maps from Long id to Definition,
 * for areas, zones, parts and severities. Definition pairs an id with a localisation string. Its
 * equality and hash code depend on the id alone, so two Definitions with the same id but different
 * text count as equal in sets and maps.
 */
package be.valrania.mymove.sdk.api.result;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public final class RsDamageDefinition {

    private List<String> definitionId;
    private Map<Long, Definition> areaDefinition;
    private Map<Long, Definition> zoneDefinition;
    private Map<Long, Definition> partDefinition;
    private Map<Long, Definition> severityDefinition;

    public List<String> getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(List<String> definitionId) {
        this.definitionId = definitionId;
    }

    public Map<Long, Definition> getAreaDefinition() {
        return areaDefinition;
    }

    public void setAreaDefinition(Map<Long, Definition> areaDefinition) {
        this.areaDefinition = areaDefinition;
    }

    public Map<Long, Definition> getZoneDefinition() {
        return zoneDefinition;
    }

    public void setZoneDefinition(Map<Long, Definition> zoneDefinition) {
        this.zoneDefinition = zoneDefinition;
    }

    public Map<Long, Definition> getPartDefinition() {
        return partDefinition;
    }

    public void setPartDefinition(Map<Long, Definition> partDefinition) {
        this.partDefinition = partDefinition;
    }

    public Map<Long, Definition> getSeverityDefinition() {
        return severityDefinition;
    }

    public void setSeverityDefinition(Map<Long, Definition> severityDefinition) {
        this.severityDefinition = severityDefinition;
    }

    /**
     * Serializable, unlike the outer class, so Definitions can be serialized on their own.
     */
    public static class Definition implements Serializable {

        private static final long serialVersionUID = 8598017963613834404L;
        private Long id;
        private String localisation;

        public Definition(Long id, String localisation) {
            super();
            this.id = id;
            this.localisation = localisation;
        }

        /**
         * Leaves id and localisation null, for code that fills them in through the setters.
         */
        public Definition() {

        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getLocalisation() {
            return localisation;
        }

        public void setLocalisation(String localisation) {
            this.localisation = localisation;
        }

        /**
         * Uses only id, matching equals: 31*1 + id.hashCode(). For example, id 5L gives 31 + 5 =
         * 36, and a null id hashes to 31.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes means an instance of a subclass never equals a plain
            // Definition, even with the same id.
            if (getClass() != obj.getClass())
                return false;
            Definition other = (Definition) obj;
            // Two null ids count as equal, but a null id never equals a non-null one.
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            return true;
        }
    }

}
