/*
 * Declares an EditWidget subtype that adds no members of its own.
 */
package com.android.notes;

public class EditWidgetCamera extends EditWidget {
}
