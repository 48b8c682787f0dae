/*
 * Serializable description of a parking place: name, floor, number, description text, photo URLs,
 * two equipment flags and an empty marker. The no-arg constructor makes a normal place with no
 * data, while ParkingPlace(true) makes the placeholder for a booking that has none. Description
 * and photos start empty rather than null.
 */
package be.valrania.mymove.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parking place of a booking, stored per reservation by Bookings.
 */
public class ParkingPlace implements Serializable {
    /**
     * The fixed id keeps stored instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 5519101717918829487L;
    private String name;
    private String floor;
    private String number;
    /**
     * Empty rather than null: DialogParking reads its length.
     */
    private String description = "";
    /**
     * An ArrayList, because DialogParking reads the photos back as one.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    private boolean withBorder;
    private boolean withElectricVehicleLoader;
    /**
     * True when the server gave no place; an empty place is never shown.
     */
    private boolean empty;

    /**
     * The empty flag stays false.
     */
    public ParkingPlace() {
    }

    /**
     * Only the flag is set; name, floor and number stay null, and description and photos stay
     * empty.
     */
    public ParkingPlace(boolean empty) {
        this.empty = empty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the internal list itself, so anything added through it changes this place.
     */
    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Copies into a new ArrayList, so later changes to the caller's list never reach this place
     * and the field stays an ArrayList.
     */
    public void setPhotos(List<String> photos) {
        this.photos = new ArrayList<String>(photos);
    }

    public boolean isWithBorder() {
        return withBorder;
    }

    public void setWithBorder(boolean withBorder) {
        this.withBorder = withBorder;
    }

    public boolean isWithElectricVehicleLoader() {
        return withElectricVehicleLoader;
    }

    public void setWithElectricVehicleLoader(boolean withElectricVehicleLoader) {
        this.withElectricVehicleLoader = withElectricVehicleLoader;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
