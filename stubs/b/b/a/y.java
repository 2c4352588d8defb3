// Stand-in for the attribution SDK (a service): keeps the tracked events so a caller can see them.
package b.b.a;

import java.util.ArrayList;
import java.util.List;

public class y {
    public final List<z> tracked = new ArrayList<>();

    public void a(z event) {
        tracked.add(event);
    }
}
