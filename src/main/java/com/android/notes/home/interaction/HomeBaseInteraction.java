/*
 * Adds the shared home view model and the HomeInteraction event holder, so each subclass can read
 * data and subscribe to events from its constructor.
 */
package com.android.notes.home.interaction;

import androidx.lifecycle.LifecycleOwner;

import viewmodel.HomeViewModel;

public class HomeBaseInteraction extends BaseInteraction {
    protected HomeViewModel homeViewModel;
    protected HomeInteraction homeState;

    public HomeBaseInteraction(LifecycleOwner lifecycleOwner, HomeViewModel homeViewModel, HomeInteraction homeState) {
        super(lifecycleOwner);
        this.homeViewModel = homeViewModel;
        this.homeState = homeState;
    }
}
