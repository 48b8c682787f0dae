/*
 * Immutable assignation value: a time window, three request and availability flags, and the
 * station and vehicle concerned. Equality and hashing rest only on beginDate, endDate and the id
 * from KeyzeePojo; flags, station and vehicle are ignored, so two assignations that differ only
 * there compare equal.
 */
package be.valrania.mymove.sdk.service.pojo;

import org.joda.time.DateTime;

public final class KeyzeeAssignation extends KeyzeePojo {

	private static final long serialVersionUID = -6983592005147629572L;
	private DateTime beginDate;
	private DateTime endDate;
	private boolean requestExtReference;
	private boolean requestUsageType ;
	private boolean availableNow;
	private KeyzeeStation station;
	private KeyzeeVehicle vehicle;

	/**
	 * The three flags arrive as boxed Boolean but are stored as primitives, so passing null for
	 * any of them throws NullPointerException on unboxing.
	 */
	public KeyzeeAssignation(Long id, DateTime beginDate, DateTime endDate, Boolean requestExtReference, Boolean requestUsageType, Boolean availableNow, KeyzeeStation station,
			KeyzeeVehicle vehicle) {
		super(id);
		this.beginDate = beginDate;
		this.endDate = endDate;
        this.requestExtReference = requestExtReference;
        this.requestUsageType = requestUsageType;
		this.availableNow = availableNow;
		this.station = station;
		this.vehicle = vehicle;
	}

	public DateTime getBeginDate() {
		return beginDate;
	}

	public DateTime getEndDate() {
		return endDate;
	}

	public boolean isRequestExtReference() {
        return requestExtReference;
    }

	public boolean isAvailableNow() {
		return availableNow;
	}

	public KeyzeeStation getStation() {
		return station;
	}

	public KeyzeeVehicle getVehicle() {
		return vehicle;
	}

    public boolean isRequestUsageType() {
        return requestUsageType;
    }

    @Override
	public int hashCode() {
		// Combines the same three fields that equals checks, treating null as 0; with all three
		// null the result is ((0 + 31) * 31 + 0) * 31 + 0 = 29791.
		return ((((this.beginDate == null) ? 0 : this.beginDate.hashCode()) + 31) * 31 + ((this.endDate == null) ? 0 : this.endDate.hashCode())) * 31
				+ ((getId() != null ? getId().hashCode() : 0));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match; because the class is final, this behaves like an
		// instanceof check apart from null.
		if (getClass() != obj.getClass())
			return false;
		KeyzeeAssignation other = (KeyzeeAssignation) obj;
		if (this.beginDate == null) {
			if (other.beginDate != null)
				return false;
		} else if (!this.beginDate.equals(other.beginDate))
			return false;
		if (this.endDate == null) {
			if (other.endDate != null)
				return false;
		} else if (!this.endDate.equals(other.endDate))
			return false;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

}
