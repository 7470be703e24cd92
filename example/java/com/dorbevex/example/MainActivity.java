package com.dorbevex.example;

import android.app.Activity;

/**
 * The launcher activity of the example app.
 */
public class MainActivity extends Activity {
}
