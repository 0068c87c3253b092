/*
 * Dispatcher of PageIntent values whose handle hook passes each one straight to dispatch.
 */
package com.android.notes.handwritten.domain.viewmodel;

import com.android.notes.handwritten.domain.dispatcher.Dispatcher;

import intent.PageIntent;

public class PageMessenger extends Dispatcher<PageIntent> {
    @Override
    protected void handle(PageIntent data) {
        dispatch(data);
    }
}
