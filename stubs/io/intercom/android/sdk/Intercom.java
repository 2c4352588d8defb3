// Stand-in for the support-chat SDK (a service): keeps what it is told so a caller can see it.
package io.intercom.android.sdk;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public int bottomPadding;
    public boolean userRegistered;

    public static Intercom client() {
        return CLIENT;
    }

    public void setBottomPadding(int padding) {
        bottomPadding = padding;
    }

    public void registerUnidentifiedUser() {
        userRegistered = true;
    }

    public void logout() {
        userRegistered = false;
    }
}
