/*
 * Callbacks for a check flow: post-check validation with a stage, fuel and mileage, validation
 * with a list of new damages, cancellation, and a key-function command.
 */
package be.valrania.mymove.listener;

import be.valrania.mymove.sdk.enums.KeyzeeKeyFunction;
import be.valrania.mymove.sdk.enums.KeyzeeKeyStage;
import be.valrania.mymove.sdk.service.pojo.KeyzeeDamage;

import java.util.List;

public interface CheckListener {
    public void postCheckValidated(KeyzeeKeyStage stage, int fuel, int mileage);

    public void checkValidated(List<KeyzeeDamage> newDamages);

    public void checkCanceled();

    public void doCommand(KeyzeeKeyFunction fonction);
}
