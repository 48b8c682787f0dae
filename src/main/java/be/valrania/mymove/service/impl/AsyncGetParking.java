/*
 * Background task that fetches the parking place of one reservation with the cached public token,
 * re-authenticating through refreshAuthenticate when access is denied. On a correct response it
 * converts the server result into a ParkingPlace for the listener.
 */
package be.valrania.mymove.service.impl;

import android.content.Context;

import be.valrania.mymove.pojo.AppUser;
import be.valrania.mymove.pojo.ParkingPlace;
import be.valrania.mymove.sdk.ex.KeyzeeException;
import be.valrania.mymove.service.GetParkingPlaceListener;
import be.valrania.mymove.service.result.RsPublicGetParkingPlace;
import be.valrania.mymove.service.result.pojo.ServerParkingPlace;

import org.json.JSONException;

public class AsyncGetParking extends AsyncKeyzee<RsPublicGetParkingPlace, GetParkingPlaceListener> {

    private Long reservationId;

    public AsyncGetParking(Context service, Long reservationId, GetParkingPlaceListener listener) {
        super(service, listener);
        this.reservationId = reservationId;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void call() throws KeyzeeException, JSONException {

        do {

            AppUser lastUser = cache.getLastUser();

            // With no token no request is sent; refreshAuthenticate still counts the pass and
            // checks the last response, so a re-login happens if that response counts as denied.
            if (lastUser.getTokenPublic() == null) {
                refreshAuthenticate(lastUser);
            } else {
                response = serviceApi.getParkingPlace(lastUser.getTokenPublic(), reservationId);
                refreshAuthenticate(lastUser);
            }

        } while (nbrOfCall <= MAX_NBR_CALL);

        publishProgress();
    }

    @Override
    protected void onCorrect() {
        super.onCorrect();
        if (listener != null) {
            listener.onParkingPlace(convert());
        }
    }

    /**
     * Maps the server place field by field. A missing result or place yields ParkingPlace(true),
     * while a filled place is explicitly marked not empty.
     */
    private ParkingPlace convert() {
        RsPublicGetParkingPlace result = response.getResult();
        ParkingPlace p;
        if (result != null && result.getParkingPlace() != null) {
            ServerParkingPlace sp = result.getParkingPlace();

            p = new ParkingPlace();
            p.setFloor(sp.getFloor());
            p.setName(sp.getParkingName());
            p.setNumber(sp.getNumber());
            p.setPhotos(sp.getPhoto());
            p.setDescription(sp.getDescription());
            p.setWithBorder(sp.getWithBorder());
            p.setWithElectricVehicleLoader(sp.getWithElectricVehicleLoader());
            p.setEmpty(false);
        } else {
            p = new ParkingPlace(true);
        }
        return p;

    }

    /**
     * Overrides the base without calling it and only prints a line.
     */
    @Override
    protected void onPostExecute(Void arg) {
        System.out.println("Fini");

    }
}
