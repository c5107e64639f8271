package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity (not served here): the partner SDK's LoginActivity uses only
 * what Activity itself has; its action bar is the platform theme's.
 */
public class AppCompatActivity extends FragmentActivity {
}
