package newdoc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.notes.R;
import com.android.notes.utils.ThreadPoolUtils;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.OutputStream;

/**
 * The documents tab's "new document" menu at its add button: a Word, Excel, PowerPoint or text
 * document, created where the user picks through the system's document creator.
 */
public class NewDocumentDialogHelper {
    static final String[] MIME_TYPES = {
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"};
    static final String[] EXTENSIONS = {"docx", "xlsx", "pptx", "txt"};

    private final View anchor;
    private final Activity activity;
    private ListPopupWindow popup;

    public NewDocumentDialogHelper(View anchor, Activity activity) {
        this.anchor = anchor;
        this.activity = activity;
    }

    /** Shows the menu; type is the current page of the tab. */
    public void show(int type, PopupWindow.OnDismissListener dismissListener) {
        popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.new_document_types)));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            create(position);
        });
        popup.setOnDismissListener(dismissListener);
        popup.setModal(true);
        popup.show();
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    private void create(int kind) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TYPES[kind]);
        intent.putExtra(Intent.EXTRA_TITLE,
                activity.getString(R.string.default_notes_name) + "." + EXTENSIONS[kind]);
        try {
            // The creator hands back the new document's uri, which then gets a blank document.
            ((ComponentActivity) activity).getActivityResultRegistry().register("new_document_" + kind,
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        Uri uri = result.getData() == null ? null : result.getData().getData();
                        if (uri != null) {
                            ThreadPoolUtils.execute(() -> writeBlank(kind, uri));
                        }
                    }).launch(intent);
        } catch (ActivityNotFoundException e) {
            // No document creator on this device.
        }
    }

    /** An empty Word, Excel or PowerPoint file is not a valid one; an empty text file is. */
    private void writeBlank(int kind, Uri uri) {
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            if (kind == 0) {
                new XWPFDocument().write(out);
            } else if (kind == 1) {
                XSSFWorkbook workbook = new XSSFWorkbook();
                workbook.createSheet();
                workbook.write(out);
            } else if (kind == 2) {
                new XMLSlideShow().write(out);
            }
        } catch (Exception e) {
            // The document stays empty when it cannot be written.
        }
    }
}
