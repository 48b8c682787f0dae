/*
 * Mutable bean that mirrors the server's user object, with nested account and terms blocks.
 * PojoConverter turns it, together with a token, into the SDK user. The locale string becomes a
 * Locale, role goes through KeyzeeRole.getEnumFromValue, and the account and terms blocks become
 * their SDK objects. Every other field passes through unchanged.
 */
package be.valrania.mymove.sdk.api.pojo;

/**
 * The user as the server sends it; locale is a language code such as "fr" and role a role's
 * display value such as "Driver".
 */
public final class ServerUser {

    /**
     * Boxed, so it is null when absent; it becomes the SDK user's id.
     */
    private Long id;
    /**
     * PojoConverter flattens this into an account holding its id, name and call center number.
     */
    private ServerAccount account;
    /**
     * Converted with PojoConverter.convert(ServerTc) into the SDK terms object.
     */
    private ServerTc tc;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Used as the language of new Locale(...), so "fr" gives a French locale with no country.
     */
    private String locale;
    private String login;
    private String mobile;
    private String phone;
    /**
     * Mapped to a KeyzeeRole by its display value, so it must match one of that enum's values.
     */
    private String role;
    private String salutation;
    private String secretQuestion;
    /**
     * Copied to the SDK user as the same string, with no parsing.
     */
    private String tankCardConfidential;
    /**
     * Time zone and UTC label are passed on as given; nothing here parses them.
     */
    private String timeZone;
    private String utcLabel;
    /**
     * Primitive, so a reply without it reads as false.
     */
    private boolean firstConnection;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ServerAccount getAccount() {
        return account;
    }

    public void setAccount(ServerAccount account) {
        this.account = account;
    }

    public ServerTc getTc() {
        return tc;
    }

    public void setTc(ServerTc tc) {
        this.tc = tc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public void setSecretQuestion(String secretQuestion) {
        this.secretQuestion = secretQuestion;
    }

    public String getTankCardConfidential() {
        return tankCardConfidential;
    }

    public void setTankCardConfidential(String tankCardConfidential) {
        this.tankCardConfidential = tankCardConfidential;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getUtcLabel() {
        return utcLabel;
    }

    public void setUtcLabel(String utcLabel) {
        this.utcLabel = utcLabel;
    }

    public boolean isFirstConnection() {
        return firstConnection;
    }

    public void setFirstConnection(boolean firstConnection) {
        this.firstConnection = firstConnection;
    }

}
