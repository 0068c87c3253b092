/*
 * Hosts one fragment container and swaps its contents when page intents arrive from an app-wide
 * PageMessenger. BaseActivity.onCreate calls initViewModels, then createBindingConfig, then
 * observeMessages, so both view models exist before the layout is bound and before messages are
 * handled. On a fresh start onCreate adds the list fragment. Later each received intent is routed
 * by handleIntent, which matches its action string and either replaces the visible fragment or
 * finishes the activity.
 */
package com.android.notes.handwritten.ui.page;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.domain.viewmodel.PageMessenger;
import com.android.notes.handwritten.ui.page.base.BaseActivity;

import intent.PageIntent;

import listpage.HandwrittenListFragment;

import config.ActivityBindingConfig;

import bindingvars.PageBindingVariables;

import java.util.Objects;

public class TestHandwrittenMainActivity extends BaseActivity {

    /**
     * App-scoped messenger, reached through getAppViewModel rather than this activity; it must be
     * assigned in initViewModels before observeMessages subscribes to it.
     */
    private PageMessenger pageMessenger;

    /**
     * Holds no state; it exists only to be bound as the layout's VIEW_MODEL variable.
     */
    private TestHandwrittenMainViewModel viewModel;

    public static class TestHandwrittenMainViewModel extends ViewModel {
    }

    /**
     * Dispatches on the action string, not on the Java type of the intent. Actions that match no
     * case fall to default and are ignored.
     */
    private void handleIntent(PageIntent pageIntent) {
        switch (pageIntent.action) {
            case "com.android.notes.handwritten.domain.intent.PageIntent$StartListFragment":
                replaceFragment(new HandwrittenListFragment());
                break;
            case "com.android.notes.handwritten.domain.intent.PageIntent$StartNoteFragment":
                // This cast assumes that the note-fragment action always comes with a
                // StartNoteFragmentIntent; any other subtype here throws ClassCastException.
                PageIntent.StartNoteFragmentIntent intentData = ((PageIntent.StartNoteFragmentIntent) pageIntent);
                Bundle noteBundle = new Bundle();
                // The note goes into the fragment arguments under "note", so the platform restores
                // it with the fragment after recreation.
                noteBundle.putParcelable("note", intentData.note);
                Fragment noteFragment = new HandwrittenNoteEditorFragment();
                noteFragment.setArguments(noteBundle);
                replaceFragment(noteFragment);
                break;
            case "com.android.notes.handwritten.domain.intent.PageIntent$StartPreviewListFragment":
                // 此分支总会抛出异常
                Objects.requireNonNull(pageIntent);
                new Bundle();
                throw null;
            case "com.android.notes.handwritten.domain.intent.PageIntent$FinishActivity":
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Replace drops whatever fragment is in the container. No back-stack entry is added, so Back
     * does not return to the previous fragment. The commit runs asynchronously.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container_view, fragment)
                .commit();
    }

    @Override
    protected ActivityBindingConfig createBindingConfig() {
        // Safe to read viewModel here because BaseActivity calls initViewModels first.
        return new ActivityBindingConfig(
                R.layout.handwritten_activity_main,
                PageBindingVariables.VIEW_MODEL,
                viewModel
        );
    }


    @Override
    protected void observeMessages() {
        // Registered with this activity as the lifecycle owner, so delivery is tied to its
        // lifecycle.
        pageMessenger.observe(
                this,
                pageIntent -> {
                    handleIntent((PageIntent) pageIntent);
                }
        );
    }

    @Override
    protected void initViewModels() {
        pageMessenger = getAppViewModel(PageMessenger.class);
        viewModel = getActivityViewModel(TestHandwrittenMainViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A non-null savedInstanceState means the FragmentManager restores the earlier fragments
        // itself; adding another here would put a second list fragment in the container.
        if (fragmentManager == null || savedInstanceState != null) {
            return;
        }

        Fragment listFragment = new HandwrittenListFragment();
        fragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, listFragment)
                .commit();
    }

}
