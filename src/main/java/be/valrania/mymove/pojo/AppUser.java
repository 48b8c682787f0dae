/*
 * Serializable holder for the app's user: login, password, public token, locale, call center phone
 * and the logged and needToResetPassword flags. It is a plain bean with no checks, and every field
 * is set and read through its accessor.
 */
package be.valrania.mymove.pojo;

import java.io.Serializable;
import java.util.Locale;

/**
 * The user of the app, kept by AppCache between launches. A new instance holds nothing and is not
 * logged.
 */
public class AppUser implements Serializable {
    /**
     * The fixed id keeps stored instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 3179101717918829487L;
    /**
     * Part of the name of the file the user is stored in.
     */
    private Long id;
    private String login;
    private String password;
    /**
     * Null until the public authentication has run.
     */
    private String tokenPublic;
    /**
     * A Locale object here, while ServerUser carries the locale as a plain language code string.
     */
    private Locale locale;
    private String callCenterPhone;
    /**
     * False on a new instance; only setLogged changes it.
     */
    private boolean logged;
    /**
     * False on a new instance; only setNeedToResetPassword changes it.
     */
    private boolean needToResetPassword;

    public AppUser() {
    }

    /**
     * Boxed, so it stays null until setId runs, unlike the flags, which start false.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTokenPublic() {
        return tokenPublic;
    }

    public void setTokenPublic(String tokenPublic) {
        this.tokenPublic = tokenPublic;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setCallCenterPhone(String callCenterPhone) {
        this.callCenterPhone = callCenterPhone;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public boolean isNeedToResetPassword() {
        return needToResetPassword;
    }

    public void setNeedToResetPassword(boolean needToResetPassword) {
        this.needToResetPassword = needToResetPassword;
    }
}
