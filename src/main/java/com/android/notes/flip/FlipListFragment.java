package com.android.notes.flip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.todo.view.TodoItemAnimator;

import datasource.ToDoRepository;

/**
 * The list FlipActivity shows on the cover (flip) screen: a vertical list of the open to-dos.
 */
public class FlipListFragment extends Fragment {

    private FlipToDoAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setItemAnimator(new TodoItemAnimator());
        mAdapter = new FlipToDoAdapter(inflater.getContext(), new ToDoRepository());
        mAdapter.attachRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the to-dos each time the fragment resumes, not only when its view is created.
        mAdapter.refreshData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the adapter release what it holds once the view is gone; the next onCreateView
        // makes a new one.
        mAdapter.onDestroy();
    }
}
