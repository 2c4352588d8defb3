// Stand-in for the web analytics SDK (a service): a hit builder.
package b.h.b.d.b;

import java.util.HashMap;
import java.util.Map;

public class f<T> {
    private final Map<String, String> params = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T a(String name, String value) {
        params.put(name, value);
        return (T) this;
    }

    /** Custom dimension number index. */
    public T a(int index, String value) {
        return a("&cd" + index, value);
    }

    public Map<String, String> a() {
        return new HashMap<>(params);
    }
}
