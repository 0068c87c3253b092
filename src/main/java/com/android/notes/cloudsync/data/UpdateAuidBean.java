/*
 * Groups guid and auid pairs by kind, with one list each for notebooks, notes, resources, tags and
 * to-do items, all sharing the Bean pair type. Each list is stored and returned as the same
 * object, and any list left unset stays null.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class UpdateAuidBean {

    private List<Bean> noteBooks;
    private List<Bean> notes;
    private List<Bean> resources;
    private List<Bean> tags;
    private List<Bean> todoList;

    public List<Bean> getNoteBooks() {
        return noteBooks;
    }

    public void setNoteBooks(List<Bean> noteBooks) {
        this.noteBooks = noteBooks;
    }

    public List<Bean> getNotes() {
        return notes;
    }

    public void setNotes(List<Bean> notes) {
        this.notes = notes;
    }

    public List<Bean> getResources() {
        return resources;
    }

    public void setResources(List<Bean> resources) {
        this.resources = resources;
    }

    public List<Bean> getTags() {
        return tags;
    }

    public void setTags(List<Bean> tags) {
        this.tags = tags;
    }

    public List<Bean> getTodoList() {
        return todoList;
    }

    public void setTodoList(List<Bean> todoList) {
        this.todoList = todoList;
    }

    /**
     * Bean has only this two-argument constructor, so every pair is built with both values at
     * once. Either value may be null, and the setters can change it later.
     */
    public static class Bean {
        private String guid;
        private String auid;

        public Bean(String guid, String auid) {
            this.guid = guid;
            this.auid = auid;
        }

        public String getAuid() {
            return auid;
        }

        public String getGuid() {
            return guid;
        }

        public void setAuid(String auid) {
            this.auid = auid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }
    }
}
