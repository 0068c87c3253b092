/*
 * Empty abstract activity base that adds nothing beyond AppCompatActivity; subclasses supply all
 * behavior.
 */
package com.android.notes.share.selector;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseTransparentWindowActivity extends AppCompatActivity {
}
