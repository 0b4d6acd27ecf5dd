// Stand-in for androidx.appcompat's AppCompatActivity: appcompat is served only as an AAR, which
// Maven keeps off the class path, and its themes need resources that Debian's aapt can't link.
// The app uses nothing of it beyond a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
