package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX Fragment's FragmentActivity (not served here): the partner SDK's activities use only what
 * Activity itself has.
 */
public class FragmentActivity extends Activity {
}
