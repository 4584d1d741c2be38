package ptc.sfa.new1.Classes;

/**
 * Holds a password.
 */
public class PasswordHolder {

    private String password = null;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    /*
    check if password is missing or shorter than 8 characters
     */
    public boolean isTooShort(String password) {
        // Checks the argument, not the stored password field.
        if (password==null) {
            return true;
        }
        // Exactly 8 characters passes.
        if (password.length() < 8) {
            return true;
        }
        return false;
    }
}
