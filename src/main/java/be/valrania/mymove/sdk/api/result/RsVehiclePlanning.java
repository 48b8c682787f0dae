/*
 * Holds planning data for one KeyzeeVehicle: a list of ScheduledEvent entries plus the begin and
 * end DateTime bounds of the query that produced them. All four fields are independent, null until
 * set, and returned as the same references.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.KeyzeeVehicle;
import be.valrania.mymove.sdk.service.pojo.ScheduledEvent;

import java.util.List;

import org.joda.time.DateTime;

public final class RsVehiclePlanning {

    /**
     * These two bound the queried period; nothing here checks that begin comes before end.
     */
    private DateTime beginQueryDate;
    private DateTime endQueryDate;

    /**
     * A plain list with no ordering enforced here; callers that need events by time must sort
     * them.
     */
    private List<ScheduledEvent> scheduledEvent;

    private KeyzeeVehicle vehicle;

    public DateTime getBeginQueryDate() {
        return beginQueryDate;
    }

    public void setBeginQueryDate(DateTime beginQueryDate) {
        this.beginQueryDate = beginQueryDate;
    }

    public DateTime getEndQueryDate() {
        return endQueryDate;
    }

    public void setEndQueryDate(DateTime endQueryDate) {
        this.endQueryDate = endQueryDate;
    }

    public List<ScheduledEvent> getScheduledEvent() {
        return scheduledEvent;
    }

    public void setScheduledEvent(List<ScheduledEvent> scheduledEvent) {
        this.scheduledEvent = scheduledEvent;
    }

    public KeyzeeVehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(KeyzeeVehicle vehicle) {
        this.vehicle = vehicle;
    }
}
