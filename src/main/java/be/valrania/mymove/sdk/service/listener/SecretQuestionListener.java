/*
 * Delivers a secret question text together with the token that accompanies it.
 */
package be.valrania.mymove.sdk.service.listener;

public interface SecretQuestionListener extends KeyzeeListener {
	void onSecretQuestion(String question, String secretQuestionToken);
}
