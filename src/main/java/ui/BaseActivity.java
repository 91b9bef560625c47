package ui;

import android.app.Activity;

// The base of the app's own screens (the scanner).
public class BaseActivity extends Activity {
}
