package todoutils;

import com.android.notes.todo.entity.ToDoBean;

/**
 * Haptic feedback of the to-do list: a click when a to-do is ticked done, a light tick when its
 * editing ends.
 */
public class FeedbackUtils {
    public static void onTodoFinished(ToDoBean bean, int from) {
        if (bean != null && bean.type == 1) {
            feedback.FeedbackUtils.performSwipeFeedback(1);
        }
    }

    public static void onEditExited() {
        feedback.FeedbackUtils.performSwipeFeedback(0);
    }
}
