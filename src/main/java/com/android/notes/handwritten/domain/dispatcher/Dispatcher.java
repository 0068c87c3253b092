/*
 * A view model that fans each submitted value out to observers registered per activity. Each
 * distinct value, matched by identity hash, gets its own live data in a fixed-length list sized by
 * getMaxSize, and every registered owner observes each of them; submitting the same object again
 * sets it once more on its live data. submit goes through the overridable handle hook to dispatch.
 * It also watches each registering activity's lifecycle: onDestroy drops that owner's observer
 * from every live data and empties the list once no observers remain.
 */
package com.android.notes.handwritten.domain.dispatcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Dispatcher<T> extends ViewModel implements DefaultLifecycleObserver {
    /**
     * Owners keyed by System.identityHashCode of the activity; the same key indexes observers.
     */
    private final HashMap<Integer, LifecycleOwner> owners = new HashMap<>();
    /**
     * Searched instead of owners when the destroyed owner is a Fragment.
     */
    private final HashMap<Integer, LifecycleOwner> fragmentOwners = new HashMap<>();
    private final HashMap<Integer, Observer<Object>> observers = new HashMap<>();
    private final FixedLengthList<MutableLiveDataCompact<Object>> liveDataList = new FixedLengthList<>();

    /**
     * Detaches, rather than attaches, every registered observer from the given live data; it is
     * handed to the list's init as a callback.
     */
    private void attachObservers(MutableLiveDataCompact<Object> liveData) {
        for (Map.Entry<Integer, Observer<Object>> entry : observers.entrySet()) {
            liveData.removeObserver(entry.getValue());
        }
    }

    /**
     * Registering an id again replaces its owner and observer in the maps, and the new observer is
     * then attached to every live data already in the list.
     */
    private void register(Integer id, LifecycleOwner owner, Observer<Object> observer) {
        owners.put(id, owner);
        observers.put(id, observer);
        for (MutableLiveDataCompact<Object> liveData : liveDataList) {
            liveData.observe(owner, observer);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);

        boolean isFragment = owner instanceof Fragment;
        var ownersOfKind = isFragment ? fragmentOwners : owners;

        for (Map.Entry<Integer, LifecycleOwner> entry : ownersOfKind.entrySet()) {
            // Owners are compared with equals, and the break below means at most one registration
            // is removed per call.
            if (!entry.getValue().equals(owner)) continue;

            Integer id = entry.getKey();
            owners.remove(id);
            if (isFragment) {
                fragmentOwners.remove(id);
            }

            for (MutableLiveDataCompact<Object> liveData : liveDataList) {
                liveData.removeObserver(Objects.requireNonNull(observers.get(id)));
            }
            observers.remove(id);
            break;
        }

        // With no observers left, the live data list is emptied, so values dispatched later start
        // fresh.
        if (observers.size() == 0) {
            liveDataList.clear();
        }
    }

    protected void handle(T t) {
        dispatch(t);
    }

    /**
     * Capacity passed to the list's init on every dispatch; subclasses may override it.
     */
    protected int getMaxSize() {
        return 10;
    }

    public final void observe(AppCompatActivity owner, Observer<Object> observer) {
        owner.getLifecycle().addObserver(this);
        register(System.identityHashCode(owner), owner, observer);
    }

    public final void submit(T object) {
        handle(object);
    }

    protected final void dispatch(T object) {
        liveDataList.init(getMaxSize(), this::attachObservers);

        boolean exists = false;
        for (MutableLiveDataCompact<Object> liveData : liveDataList) {
            // Identity hashes are compared rather than equals, so an equal but distinct object
            // counts as a new value.
            if (System.identityHashCode(liveData.getValue()) == System.identityHashCode(object)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            // A value not seen before gets its own live data. Every registered owner observes it
            // before it joins the list, and that observing hands it the value once.
            MutableLiveDataCompact<Object> liveData = new MutableLiveDataCompact<>(object);
            for (Map.Entry<Integer, Observer<Object>> entry : observers.entrySet()) {
                liveData.observe(owners.get(entry.getKey()), entry.getValue());
            }
            liveDataList.add(liveData);
            return;
        }

        MutableLiveDataCompact<Object> matchingLiveData = null;
        // A value seen before is set again on the live data that holds it.
        for (MutableLiveDataCompact<Object> candidate : liveDataList) {
            if (System.identityHashCode(candidate.getValue()) == System.identityHashCode(object)) {
                matchingLiveData = candidate;
                break;
            }
        }
        if (matchingLiveData != null) {
            matchingLiveData.setValue(object);
        }
    }
}
