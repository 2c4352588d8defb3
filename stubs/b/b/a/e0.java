// Stand-in for the attribution SDK (a service): the tracker; `c` takes the events.
package b.b.a;

public class e0 {
    public boolean enabled = true;
    public final y c = new y();

    public boolean a() {
        return enabled;
    }
}
