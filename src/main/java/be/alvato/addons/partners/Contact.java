package be.alvato.addons.partners;

/**
 * A contact token: a name and an e-mail address, with an optional picture.
 */
public class Contact {
    private final String name;
    private final String email;
    private String image_medium;

    public Contact(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage_medium() {
        return image_medium;
    }
}
