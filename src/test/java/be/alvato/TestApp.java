package be.alvato;

import java.lang.reflect.Field;

import be.alvato.inapppurchase.helpers.InAppHelper;
import be.branovex.App;

/**
 * The app's Application for tests: Robolectric makes one per test in the same process, so the billing helper
 * that the app's start initialises once per process is dropped first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = InAppHelper.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
