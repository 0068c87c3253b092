package com.vivo.markable.span;

/**
 * A task list item of rendered Markdown and whether it is done.
 */
public class MTaskListSpan {

    protected boolean isDone;

    public MTaskListSpan(boolean isDone) {
        this.isDone = isDone;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }
}
