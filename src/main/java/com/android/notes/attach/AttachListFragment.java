/*
 * Lists the device's files of one kind (documents, audio or video) from MediaStore as tappable
 * rows, ordered by a sort the host activity sets. The media kind comes from the fragment arguments
 * in onCreate, and onCreateView builds the list and its adapter in code. onViewCreated fills the
 * shared attachments list by querying and then sorting it, and setSortType re-sorts that same list
 * in place. The adapter reads the list directly, so every change to it is followed by
 * notifyDataSetChanged. A tap hands the row's content uri to a viewer app.
 */
package com.android.notes.attach;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.attachment.bean.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One tab of the attachment browser: the device's documents or voice files, from MediaStore, in
 * the order the activity's sort popup picks. Tapping a file opens it.
 */
public class AttachListFragment extends Fragment {
    private static final String TAG = "AttachListFragment";

    /**
     * Values of the media_type argument; query treats any value other than TYPE_VOICE and
     * TYPE_VIDEO as documents.
     */
    public static final int TYPE_DOC = 0;
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Protected so that subclasses such as the video tab can build their own arguments with the
     * same key.
     */
    protected static final String ARG_TYPE = "media_type";

    /** the document types listed */
    static final String[] DOC_MIME_TYPES = new String[]{"application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain"};

    /**
     * The rows the adapter shows; onViewCreated and setSortType change it in place, and
     * getAttachments hands out this same list rather than a copy.
     */
    protected final List<Attachment> attachments = new ArrayList<>();
    protected int mediaType = TYPE_DOC;
    /**
     * Starts at 0, newest first, until setSortType is called; onViewCreated applies whatever value
     * is set by then.
     */
    protected int sortType;
    /**
     * Null until onCreateView runs, which is why setSortType checks it.
     */
    protected AttachAdapter adapter;

    /**
     * Without a type the tab lists documents.
     */
    public static AttachListFragment newInstance() {
        return newInstance(TYPE_DOC);
    }

    public static AttachListFragment newInstance(int mediaType) {
        AttachListFragment fragment = new AttachListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key also falls back to documents; without arguments the field keeps its
            // TYPE_DOC start value.
            mediaType = getArguments().getInt(ARG_TYPE, TYPE_DOC);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a bare RecyclerView made in code, filling its parent, with no layout
        // resource.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new AttachAdapter();
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first because the view can be created again for the same fragment, and adding
        // without clearing would list every file twice.
        attachments.clear();
        attachments.addAll(query(requireContext(), mediaType));
        // Sorted before the adapter is told, so the first draw already has the chosen order.
        sort(attachments, sortType);
        adapter.notifyDataSetChanged();
    }

    /**
     * 0 newest first, 1 oldest first, 2 largest first, 3 smallest first, 4 by name (names
     * starting with a letter, digit or ideograph before the others).
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        // Sorting works even before the view exists; the list is empty then, and onViewCreated
        // sorts again after its query.
        sort(attachments, sortType);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Collections.sort is stable, so files with equal keys keep the order MediaStore returned them
     * in; any sortType outside 1 to 4 falls to the default of newest first.
     */
    static void sort(List<Attachment> list, int sortType) {
        Comparator<Attachment> comparator;
        switch (sortType) {
            case 1:
                comparator = Comparator.comparingLong(Attachment::getTime);
                break;
            case 2:
                comparator = Comparator.comparingLong(Attachment::getSize).reversed();
                break;
            case 3:
                comparator = Comparator.comparingLong(Attachment::getSize);
                break;
            case 4:
                // false sorts before true, so files whose isNameSortTag is true come first; within
                // each group names compare ignoring case, and a null name counts as the empty
                // string, which puts it at the head of its group.
                comparator = Comparator.comparing((Attachment a) -> !a.isNameSortTag())
                        .thenComparing(a -> a.getFileName() == null ? "" : a.getFileName(),
                                String.CASE_INSENSITIVE_ORDER);
                break;
            default:
                comparator = Comparator.comparingLong(Attachment::getTime).reversed();
                break;
        }
        Collections.sort(list, comparator);
    }

    /** The device's files of a kind, from MediaStore. */
    static List<Attachment> query(Context context, int mediaType) {
        // Files collected so far are still returned when the query fails part way, since the catch
        // below only logs.
        List<Attachment> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        String selection = null;
        String[] selectionArgs = null;
        if (mediaType == TYPE_VOICE) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (mediaType == TYPE_VIDEO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            // Documents come from the general files table narrowed by mime type; audio and video
            // use their own tables with no filter.
            uri = MediaStore.Files.getContentUri("external");
            StringBuilder where = new StringBuilder();
            // Builds one mime_type=? term per entry of DOC_MIME_TYPES, joined by OR, so the
            // placeholders line up one to one with selectionArgs.
            for (int i = 0; i < DOC_MIME_TYPES.length; i++) {
                where.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.MIME_TYPE).append("=?");
            }
            selection = where.toString();
            selectionArgs = DOC_MIME_TYPES;
        }
        String[] projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE};
        // try-with-resources closes the cursor on every path, including the early return; the
        // column indexes below follow the projection's order.
        try (Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                Attachment attachment = new Attachment();
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                String name = cursor.getString(2);
                if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
                    // A row without a display name takes the last path segment, e.g.
                    // /sdcard/Docs/plan.pdf gives plan.pdf; a path with no slash is used whole,
                    // since lastIndexOf returns -1 and the substring starts at 0.
                    name = path.substring(path.lastIndexOf('/') + 1);
                }
                // The row's content uri is the table uri with the row id appended, and it is what
                // the viewer intent opens.
                attachment.setUri(Uri.withAppendedPath(uri, String.valueOf(id)));
                attachment.setFilePath(path);
                attachment.setFileName(name);
                attachment.setSize(cursor.getLong(3));
                // date_modified is in seconds
                long modified = cursor.getLong(4) * 1000L;
                // The same millisecond value fills the time, modified time and sort time, so every
                // date sort uses the file's modification time.
                attachment.setTime(modified);
                attachment.setModifiedTime(modified);
                attachment.setSortTime(modified);
                attachment.setMimeType(cursor.getString(5));
                result.add(attachment);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "query " + uri + " failed", e);
        }
        return result;
    }

    /** Opens the file in the app that views its type. */
    protected void onAttachmentClick(Attachment attachment) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(attachment.getUri());
        // Lets the viewer app read the content uri it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Throws when no app handles the uri's type; that is caught and logged, so a tap on
            // such a file only leaves a log line.
            startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "no app opens " + attachment.getUri(), e);
        }
    }

    /** A row per file: its name, and its size and date under it. */
    class AttachAdapter extends RecyclerView.Adapter<AttachAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(TextView text) {
                super(text);
                this.text = text;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // 16 dp in pixels: at density 2.0 that is 32 px at the sides and 16 px above and
            // below.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(text);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Attachment attachment = attachments.get(position);
            holder.text.setText(attachment.getFileName() + "\n" + attachment.getDisplaySize() + "  "
                    + attachment.getDisplayDateStr());
            // Set on every bind because holders are reused for other rows; the lambda captures
            // this row's attachment.
            holder.itemView.setOnClickListener(v -> onAttachmentClick(attachment));
        }

        @Override
        public int getItemCount() {
            return attachments.size();
        }
    }
}
