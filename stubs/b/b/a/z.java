// Stand-in for the attribution SDK (a service): an event with its token.
package b.b.a;

public class z {
    public final String token;

    public z(String token) {
        this.token = token;
    }
}
