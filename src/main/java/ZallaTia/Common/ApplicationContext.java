package ZallaTia.Common;

/**
 * Process-wide holder of the logged-in session data.
 */
public class ApplicationContext {
	/**
	 * Created eagerly with the class, so getInstance never returns null and needs no locking.
	 */
	private static final ApplicationContext _instance = new ApplicationContext();

	private ApplicationInfo _applicationInfo;

	private ApplicationContext() {
	}

	public static ApplicationContext getInstance() {
		return _instance;
	}

	/**
	 * Null until the Application level of the initializer has stored one.
	 */
	public ApplicationInfo getApplicationInfo() {
		return _applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		_applicationInfo = applicationInfo;
	}
}
