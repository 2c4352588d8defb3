// Stand-in for the attribution SDK (a service): hands out the process-wide tracker.
package b.b.a;

public final class w_2 {
    private static final e0 INSTANCE = new e0();

    public static e0 a() {
        return INSTANCE;
    }
}
