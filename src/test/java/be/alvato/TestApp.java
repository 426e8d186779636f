package be.alvato;

import java.lang.reflect.Field;

import be.alvato.inapppurchase.helpers.InAppHelper;
import be.branovex.App;

/**
 * The app's Application for tests: Robolectric makes one per test in the same process, so the billing helper
 * that the app's start initialises once per process is dropped first, and so are the file provider's roots,
 * which lie in the previous test's data folder.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = InAppHelper.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
