/*
 * Lets outcome types such as AuthenticationResult expose one integer code.
 */
package be.valrania.mymove.sdk.service.result;

public interface Result {
    public int getCode();
}
