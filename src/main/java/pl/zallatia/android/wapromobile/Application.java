package pl.zallatia.android.wapromobile;

public class Application {
    private static volatile Application _instance;
    public static final Application instance = getInstance();
    private WaproMobileApplication _application;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly
     * constructed instance.
     */
    public static final Application getInstance() {
        if (_instance == null) {
            synchronized (Application.class) {
                if (_instance == null) {
                    _instance = new Application();
                }
            }
        }
        return _instance;
    }

    private Application() {
    }

    /**
     * Get application class working with Contexts
     *
     * @return main application class
     */
    public WaproMobileApplication getApplication() {
        // This is null until initialize has been called, and callers such as Configuration
        // dereference it directly.
        return _application;
    }

    /**
     * Initialize application using it's contexts
     *
     * @param application main application class
     */
    public void initialize(WaproMobileApplication application) {
        // A later call replaces the stored application; nothing prevents initialize from being
        // called more than once.
        _application = application;
    }
}
