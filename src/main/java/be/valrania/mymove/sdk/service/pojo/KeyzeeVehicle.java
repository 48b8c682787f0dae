package be.valrania.mymove.sdk.service.pojo;

import be.valrania.mymove.sdk.enums.KeyzeeEnergyType;
import be.valrania.mymove.sdk.enums.KeyzeeVehicleType;

/**
 * Vehicle pojo
 */
public final class KeyzeeVehicle extends KeyzeePojo {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -7913592056116629572L;

    /** The license plate. */
    private String licensePlate;

    /** The license country. */
    private String licenseCountry;

    /** The model. */
    private String model;

    /** The manufacturer. */
    private String manufacturer;

    /** The picture. */
    private String picture;

    /** The picture_t. */
    private String picture_t;

    /** The key logo. */
    private String keyLogo;

    /** The category. */
    private KeyzeeVehicleType category;

    /** The energy. */
    private KeyzeeEnergyType energy;

    /** The tank capacity. */
    private int tankCapacity;

    /** The range. */
    private int range;

    /** The emissions. */
    private int emissions;

    /** The registration year. */
    private int registrationYear;

    /**
     * The tank card PIN and number are nullable Longs, so null stands for absent. A Long keeps no
     * leading zeros: 0123 is stored as 123.
     */
    private Long tankCardPin;

    private Long tankCardNumber;


    /**
     * Instantiates a new vehicle.
     * 
     * @param id
     *            the id
     * @param licensePlate
     *            the license plate
     * @param licenseCountry
     *            the license country
     * @param model
     *            the model
     * @param manufacturer
     *            the manufacturer
     * @param picture
     *            the picture
     * @param picture_t
     *            the picture_t
     * @param keyLogo
     *            the key logo
     * @param category
     *            the category
     * @param energy
     *            the energy
     * @param tankCapacity
     *            the tank capacity
     * @param range
     *            the range
     * @param emissions
     *            the emissions
     * @param registrationYear
     *            the registration year
     * @param tankCardPin
     *            the tank card pin
     * @param tankCardNumber
     *            the tank card number
     */
    public KeyzeeVehicle(final Long id, final String licensePlate, final String licenseCountry, final String model, final String manufacturer, final String picture, final String picture_t, final String keyLogo, final KeyzeeVehicleType category, final KeyzeeEnergyType energy,
            final int tankCapacity, final int range, final int emissions, final int registrationYear, final Long tankCardPin, final Long tankCardNumber) {
        // The id is handed to KeyzeePojo and is not kept in this class.
        super(id);
        this.licensePlate = licensePlate;
        this.licenseCountry = licenseCountry;
        this.model = model;
        this.manufacturer = manufacturer;
        this.picture = picture;
        this.picture_t = picture_t;
        this.keyLogo = keyLogo;
        this.category = category;
        this.energy = energy;
        // These four values are primitives, so no "absent" state exists and 0 is stored as a real
        // value. No unit is fixed here.
        this.tankCapacity = tankCapacity;
        this.range = range;
        this.emissions = emissions;
        this.registrationYear = registrationYear;
        this.tankCardPin = tankCardPin;
        this.tankCardNumber = tankCardNumber;
    }

    /**
     * Gets the license plate.
     * 
     * @return the license plate
     */
    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * Gets the license country.
     * 
     * @return the license country
     */
    public String getLicenseCountry() {
        return licenseCountry;
    }

    /**
     * Gets the model.
     * 
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * Gets the manufacturer.
     * 
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Gets the category.
     * 
     * @return the category
     */
    public KeyzeeVehicleType getCategory() {
        return category;
    }

    /**
     * Gets the energy.
     * 
     * @return the energy
     */
    public KeyzeeEnergyType getEnergy() {
        return energy;
    }

    /**
     * Gets the picture.
     * 
     * @return the picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Gets the picture_t.
     * 
     * @return the picture_t
     */
    public String getPicture_t() {
        return picture_t;
    }

    /**
     * Gets the key logo.
     * 
     * @return the key logo
     */
    public String getKeyLogo() {
        return keyLogo;
    }

    /**
     * Gets the tank capacity.
     * 
     * @return the tank capacity
     */
    public int getTankCapacity() {
        return tankCapacity;
    }

    /**
     * Gets the range.
     * 
     * @return the range
     */
    public int getRange() {
        return range;
    }

    /**
     * Gets the emissions.
     * 
     * @return the emissions
     */
    public int getEmissions() {
        return emissions;
    }

    /**
     * Gets the registration year.
     * 
     * @return the registration year
     */
    public int getRegistrationYear() {
        return registrationYear;
    }

    /**
     * Gets the tank card pin.
     * 
     * @return the tank card pin
     */
    public Long getTankCardPin() {
        return tankCardPin;
    }

    /**
     * Gets the tank card number.
     * 
     * @return the tank card number
     */
    public Long getTankCardNumber() {
        return tankCardNumber;
    }

}
