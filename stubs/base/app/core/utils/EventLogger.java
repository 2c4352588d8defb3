// Stand-in for the app-event analytics service: keeps the named events so a caller can see them.
package base.app.core.utils;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class EventLogger {
    public final List<String> names = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    public void log(String name, Bundle params) {
        names.add(name);
        this.params.add(params);
    }
}
