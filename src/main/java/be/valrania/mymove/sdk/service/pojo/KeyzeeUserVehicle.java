package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class KeyzeeUserVehicle implements Serializable {
    private static final long serialVersionUID = 6714537258702221881L;
    private List<KeyzeeStation> stations;
    private List<KeyzeeVehicle> vehicles;
    private List<KeyzeeAssignation> assignations;

    /**
     * All three lists are stored by reference, and any of them may be null.
     */
    public KeyzeeUserVehicle(final List<KeyzeeStation> stations, final List<KeyzeeVehicle> vehicles, final List<KeyzeeAssignation> assignation) {
        this.stations = stations;
        this.vehicles = vehicles;
        this.assignations = assignation;
    }

    /**
     * Gets all the available assignations for this station
     *
     * @param station
     * @return
     */
    public List<KeyzeeAssignation> getAssignations(final KeyzeeStation station) {
        // Always returns a new list and never null. The list is empty when the argument is null or
        // there are no assignations.
        final List<KeyzeeAssignation> assignations = new ArrayList<>();

        if (station != null && this.assignations != null) {
            for (final KeyzeeAssignation assi : this.assignations) {
                // Every assignation must have a non-null station here, otherwise this throws
                // NullPointerException. Matching relies on the station's equals.
                if (assi.getStation().equals(station)) {
                    assignations.add(assi);
                }
            }
        }

        return assignations;
    }


    /**
     * Gets all the available assignations for this vehicle
     *
     * @param vehicle
     * @return
     */
    public List<KeyzeeAssignation> getAssignations(final KeyzeeVehicle vehicle) {
        final List<KeyzeeAssignation> assignations = new ArrayList<>();

        if (vehicle != null && this.assignations != null) {
            for (final KeyzeeAssignation assi : this.assignations) {
                // Every assignation must have a non-null vehicle here. Matching relies on the
                // vehicle's equals.
                if (assi.getVehicle().equals(vehicle)) {
                    assignations.add(assi);
                }
            }
        }

        return assignations;
    }

    /**
     * Gets all the available assignations for this vehicle and start date. If startDate is not specified, no restriction against the start date applied
     *
     * @param vehicle
     * @param startDate
     * @return
     */
    public List<KeyzeeAssignation> getAssignations(final KeyzeeVehicle vehicle, final DateTime startDate) {
        final List<KeyzeeAssignation> assignations = new ArrayList<>();

        if (vehicle != null && this.assignations != null) {
            for (final KeyzeeAssignation assi : this.assignations) {
                if (assi.getVehicle().equals(vehicle)) {
                    // The begin date must be strictly before startDate, so an assignation
                    // beginning exactly at startDate is left out.
                    if (startDate == null || assi.getBeginDate().isBefore(startDate)) {
                        assignations.add(assi);
                    }
                }
            }
        }

        return assignations;
    }


    /**
     * Gets all the available assignations for this vehicle and start date. If startDate is not specified, no restriction against the start date applied
     *
     * @param vehicle
     * @param startDate
     * @param endDate
     * @return
     */
    public List<KeyzeeAssignation> getAssignations(final KeyzeeVehicle vehicle, final DateTime startDate, final DateTime endDate) {
        final List<KeyzeeAssignation> assignations = new ArrayList<>();

        if (vehicle != null && this.assignations != null) {
            for (final KeyzeeAssignation assi : this.assignations) {
                if (assi.getVehicle().equals(vehicle)) {
                    // A null assignation end date counts as open-ended. For an assignation from
                    // 08:00 to 18:00, a request from 09:00 to 17:00 matches, but one ending at
                    // 18:00 does not, since the end must be strictly after endDate.
                    if ((startDate == null || assi.getBeginDate().isBefore(startDate)) && (endDate == null || assi.getEndDate() == null || assi.getEndDate().isAfter(endDate))) {
                        assignations.add(assi);
                    }
                }
            }
        }

        return assignations;
    }


    /**
     * Gets all the available assignations for this station and start date. If startDate is not specified, no restriction against the start date applied
     *
     * @param station
     * @param startDate
     * @return
     */
    public List<KeyzeeAssignation> getAssignations(final KeyzeeStation station, final DateTime startDate) {
        final List<KeyzeeAssignation> assignations = new ArrayList<>();

        if (station != null && this.assignations != null) {
            for (final KeyzeeAssignation assi : this.assignations) {
                if (assi.getStation().equals(station)) {
                    if (startDate == null || assi.getBeginDate().isBefore(startDate)) {
                        assignations.add(assi);
                    }
                }
            }
        }

        return assignations;
    }

    /**
     * Gets all the available assignations for this station and start date.
     * If startDate is not specified, no restriction against the start date applied
     *
     * @param station
     * @param startDate
     * @param endDate
     * @return
     */
    public List<KeyzeeAssignation> getAssignations(final KeyzeeStation station, final DateTime startDate, final DateTime endDate) {
        final List<KeyzeeAssignation> assignations = new ArrayList<>();

        if (station != null && this.assignations != null) {
            for (final KeyzeeAssignation assi : this.assignations) {
                if (assi.getStation().equals(station)) {
                    // Same rules as the vehicle variant: begin strictly before startDate, and end
                    // null or strictly after endDate.
                    if ((startDate == null || assi.getBeginDate().isBefore(startDate)) && (endDate == null || assi.getEndDate() == null || assi.getEndDate().isAfter(endDate))) {
                        assignations.add(assi);
                    }
                }
            }
        }
        return assignations;
    }

    public List<KeyzeeStation> getStations() {
        return stations;
    }

    public List<KeyzeeVehicle> getVehicles() {
        return vehicles;
    }

    /**
     * Unlike the filtering overloads, this returns the raw list, which may be null.
     */
    public List<KeyzeeAssignation> getAssignations() {
        return assignations;
    }
}
