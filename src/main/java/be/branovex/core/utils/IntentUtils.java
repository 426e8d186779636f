package be.branovex.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }
}
