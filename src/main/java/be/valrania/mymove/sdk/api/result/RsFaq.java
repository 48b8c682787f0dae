/*
 * Carries the list of KeyzeeFaq entries for a FAQ result. The list reference is stored and
 * returned as given, and it is null until set.
 */
package be.valrania.mymove.sdk.api.result;

import be.valrania.mymove.sdk.service.pojo.KeyzeeFaq;

import java.util.List;

public class RsFaq {

    private List<KeyzeeFaq> faqs;

    public List<KeyzeeFaq> getFaqs() {
        return faqs;
    }

    public void setFaqs(List<KeyzeeFaq> faqs) {
        this.faqs = faqs;
    }
}
