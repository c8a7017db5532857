package com.cyvelor.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class LanguageActivity extends AppCompatActivity {
}
