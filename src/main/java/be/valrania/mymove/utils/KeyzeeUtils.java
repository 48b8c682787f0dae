package be.valrania.mymove.utils;

import be.valrania.mymove.sdk.enums.KeyzeeEnergyType;
import be.valrania.mymove.sdk.enums.KeyzeeVehicleType;

import fr.europcar.tomycar.R;

/**
 * Utils to manage the references to the enums catched from the server.
 */
public class KeyzeeUtils {

    /**
     * Return the string id associated to the category in the strings.xml Android file.
     *
     * @param category The category
     * @return The id of the string.
     **/
    public static int categoryText(KeyzeeVehicleType category) {
        int categoryText;

        // A null category throws NullPointerException; any type not listed, including ones added
        // later, maps to vehicle_type_other.
        switch (category) {
            case TWO_SEATER:
                categoryText = R.string.vehicle_type_2_seater;
                break;
            case FOUR_SEATER:
                categoryText = R.string.vehicle_type_4_seater;
                break;
            case FIVE_SEATER:
                categoryText = R.string.vehicle_type_5_seater;
                break;
            case SEVEN_SEATER:
                categoryText = R.string.vehicle_type_7_seater;
                break;
            case E_BIKE:
                categoryText = R.string.vehicle_type_e_bike;
                break;
            default:
                categoryText = R.string.vehicle_type_other;
                break;
        }

        return categoryText;
    }

    /**
     * Return the correspondent string to the energy type.
     *
     * @param energy The energy type
     * @return The string
     **/
    public static String energyText(KeyzeeEnergyType energy) {
        String energyText;

        // Labels are fixed English strings, not resources, so they are not translated. A null
        // energy throws NullPointerException, and unlisted types give "None".
        switch (energy) {
            case DIESEL:
                energyText = "Diesel";
                break;
            case ELECTRIC:
                energyText = "Electric";
                break;
            case GASOLINE:
                energyText = "Gasoline";
                break;
            case HYBRID:
                energyText = "Hybrid";
                break;
            case CNG:
                energyText = "CNG";
                break;
            default:
                energyText = "None";
                break;
        }

        return energyText;
    }

}
