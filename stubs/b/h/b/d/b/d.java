// Stand-in for the web analytics SDK (a service): the builder of an event hit.
package b.h.b.d.b;

public class d extends f<d> {
    public d() {
        a("&t", "event");
    }
}
