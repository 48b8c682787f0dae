/*
 * Holds one secret question string, null until set; RsAuthentification carries a field of the same
 * kind among its other results.
 */
package be.valrania.mymove.sdk.api.result;

public class RsSecretQuestion{

    private String secretQuestion;

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }
}
