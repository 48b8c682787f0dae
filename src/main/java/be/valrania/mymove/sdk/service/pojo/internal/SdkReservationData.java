/*
 * Holds a start date, end date, distance and fuel consumption for one period of a reservation, all
 * nullable and mutable through setters. Equality and hash code are value-based over all four
 * fields, so two distinct instances with the same dates and figures match.
 */
package be.valrania.mymove.sdk.service.pojo.internal;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * This class represents the data from the reservation.
 */
public final class SdkReservationData implements Serializable {
	private static final long serialVersionUID = -6983523669987629572L;

	private DateTime startDate;
	private DateTime endDate;

	private Double distance;
	private Double fuelConsumption;

	/**
	 * Leaves every field null; a reservation whose realData has a null start date is treated by
	 * getStatus as not started.
	 */
	public SdkReservationData(){}

	public SdkReservationData(DateTime startDate, DateTime endDate, Double distance, Double fuelConsumption) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.distance = distance;
		this.fuelConsumption = fuelConsumption;
	}
	/**
	 * Copies each field reference from data; a null argument yields an instance with all fields
	 * null instead of throwing.
	 */
	public SdkReservationData(SdkReservationData data) {
		if(data != null) {
			this.startDate = data.startDate;
			this.endDate = data.endDate;
			this.distance = data.distance;
			this.fuelConsumption = data.fuelConsumption;
		}
	}

	public DateTime getStartDate(){
		return startDate;
	}

	public DateTime getEndDate(){
		return endDate;
	}

	public Double getDistance(){
		return distance;
	}
	
	public Double getFuelConsumption(){
		return fuelConsumption;
	}

	public void setStartDate(DateTime startDate){
		this.startDate = startDate;
	}

	public void setEndDate(DateTime endDate){
		this.endDate = endDate;
	}

	public void setDistance(Double distance){
		this.distance = distance;
	}

	public void setFuelConsumption(Double fuelConsumption){
		this.fuelConsumption = fuelConsumption;
	}


	/**
	 * Combines the four fields in a fixed order with multiplier 31, counting a null field as 0,
	 * which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((distance == null) ? 0 : distance.hashCode());
		result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
		result = prime * result + ((fuelConsumption == null) ? 0 : fuelConsumption.hashCode());
		result = prime * result + ((startDate == null) ? 0 : startDate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SdkReservationData other = (SdkReservationData) obj;
		if (distance == null) {
			if (other.distance != null)
				return false;
		} else if (!distance.equals(other.distance))
			return false;
		if (endDate == null) {
			if (other.endDate != null)
				return false;
		} else if (!endDate.equals(other.endDate))
			return false;
		if (fuelConsumption == null) {
			if (other.fuelConsumption != null)
				return false;
		} else if (!fuelConsumption.equals(other.fuelConsumption))
			return false;
		if (startDate == null) {
			if (other.startDate != null)
				return false;
		} else if (!startDate.equals(other.startDate))
			return false;
		return true;
	}
}
