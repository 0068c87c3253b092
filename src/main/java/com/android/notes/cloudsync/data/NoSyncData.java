/*
 * Keeps one lazily created instance, from getInstance, that holds sync data between steps. It
 * stores string payloads for notes, notebooks and resources, and GUID lists and sets for
 * deletions, updates, labels, to-dos and local resources. It also stores a File-to-string upload
 * map and lists or sets of SendDataToCloud create and update beans. Every field starts null and is
 * replaced wholesale by its setter, and getters return the stored object itself, so mutating a
 * returned collection changes what every other caller sees. Only creation of the instance takes a
 * lock; field reads and writes do not.
 */
package com.android.notes.cloudsync.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 未能同步的数据将保存在该类中
 */
public class NoSyncData {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object,
     * so a thread passing the unlocked check never sees a half-built instance.
     */
    private static volatile NoSyncData sInstance;
    /**
     * Each String field holds a whole payload as one string, overwritten on every set and never
     * parsed here.
     */
    private String mAddNotes;
    private String mUpdateNotes;
    private String mDeleteNotes;
    private String mAddNoteBook;
    private String mUpdateNotesBook;
    private String mDeleteNoteBook;
    private String mAddResources;
    private String mUpdateResources;
    private String mDeleteResources;
    private String mRemoveResources;
    private String mRemoveNotes;
    private ArrayList<String> mDeleteNotesGuid;
    private ArrayList<String> mUpdateNotesGuid;
    private ArrayList<String> mDeleteNotesBookGuid;
    /**
     * Declared raw, so any element type can be stored, while getUpdateNotesBookGuid returns it as
     * ArrayList<String> through an unchecked conversion.
     */
    private ArrayList mUpdateNotesBookGuid;
    private ArrayList<String> mDeleteLabelGuid;
    private ArrayList<String> mAddLabelGuid;
    /**
     * Sets drop duplicate GUIDs. For example, adding "a" twice leaves one entry.
     */
    private HashSet<String> mDeletePictureGuid;
    private HashSet<String> mDeleteRecordGuid;
    private HashSet mUpdateRecordGuid;
    private HashSet mUpdatePictureGuid;
    private ArrayList<String> mNeedUpdateToDoGuid;
    private ArrayList<String> removeNotesGuid;
    private ArrayList mLocalResourcesPictureGuid;
    private ArrayList mLocalResourcesRecordGuid;
    /**
     * Keyed by File, whose equality compares path names, so two File objects for the same path map
     * to one entry.
     */
    private HashMap<File, String> mUploadResources;
    private List<String> mUploadResourcesPath;
    private List<SendDataToCloud.CreateSyncBean.NotesBean> notesBeans;
    private List<SendDataToCloud.CreateSyncBean.NoteBooksBean> noteBooksBeans;
    /**
     * Duplicate detection in these sets follows the equals and hashCode that the bean classes
     * define.
     */
    private HashSet<SendDataToCloud.CreateSyncBean.ResourcesBean> resourcesBeans;
    private List<SendDataToCloud.CreateSyncBean.ToDosBean> toDos;
    private List<SendDataToCloud.CreateSyncBean.TagsBean> tagsBeans;
    private List<SendDataToCloud.UpdateSyncBean.NotesBeanUpdate> notesBeanUpdates;
    private List<SendDataToCloud.UpdateSyncBean.NoteBooksBeanUpdate> noteBooksBeanUpdates;
    private HashSet<SendDataToCloud.UpdateSyncBean.ResourcesBeanUpdate> resourcesBeanUpdates;
    private List<SendDataToCloud.UpdateSyncBean.ToDosBeanUpdate> toDosBeanUpdates;
    private List<SendDataToCloud.CreateSyncBean.DocumentsBean> createDocumentsBeans;
    private List<String> toDosBeanDelete;

    /**
     * The first null check skips locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static NoSyncData getInstance() {
        if (sInstance == null) {
            synchronized (NoSyncData.class) {
                if (sInstance == null) {
                    sInstance = new NoSyncData();
                }
            }
        }
        return sInstance;
    }

    public ArrayList<String> getAddLabelGuid() {
        return mAddLabelGuid;
    }

    public String getAddNoteBook() {
        return mAddNoteBook;
    }

    public String getAddNotes() {
        return mAddNotes;
    }

    public String getAddResources() {
        return mAddResources;
    }

    /**
     * Holds the list stored by setCreateDocuments.
     */
    public List<SendDataToCloud.CreateSyncBean.DocumentsBean> getCreateDocumentsBeans() {
        return createDocumentsBeans;
    }

    public ArrayList<String> getDeleteLabelGuid() {
        return mDeleteLabelGuid;
    }

    public String getDeleteNoteBook() {
        return mDeleteNoteBook;
    }

    public String getDeleteNotes() {
        return mDeleteNotes;
    }

    public ArrayList<String> getDeleteNotesBookGuid() {
        return mDeleteNotesBookGuid;
    }

    public ArrayList<String> getDeleteNotesGuid() {
        return mDeleteNotesGuid;
    }

    public HashSet<String> getDeletePictureGuid() {
        return mDeletePictureGuid;
    }

    public HashSet<String> getDeleteRecordGuid() {
        return mDeleteRecordGuid;
    }

    public String getDeleteResources() {
        return mDeleteResources;
    }

    /**
     * Builds a fresh set from both delete sets, so edits to the result don't touch the stored
     * sets. For example, pictures {a, b} and records {b, c} give {a, b, c}. Both
     * setDeletePictureGuid and setDeleteRecordGuid must have stored non-null sets first, since
     * addAll on null throws NullPointerException.
     */
    public HashSet<String> getDeleteResourcesGuid() {
        HashSet<String> resourcesGuid = new HashSet<>();
        resourcesGuid.addAll(mDeletePictureGuid);
        resourcesGuid.addAll(mDeleteRecordGuid);
        return resourcesGuid;
    }

    public ArrayList getLocalResourcesPictureGuid() {
        return mLocalResourcesPictureGuid;
    }

    public ArrayList getLocalResourcesRecordGuid() {
        return mLocalResourcesRecordGuid;
    }

    public ArrayList<String> getNeedUpdateToDoGuid() {
        return mNeedUpdateToDoGuid;
    }

    public List<SendDataToCloud.UpdateSyncBean.NoteBooksBeanUpdate> getNoteBooksBeanUpdates() {
        return noteBooksBeanUpdates;
    }

    public List<SendDataToCloud.CreateSyncBean.NoteBooksBean> getNoteBooksBeans() {
        return noteBooksBeans;
    }

    public List<SendDataToCloud.UpdateSyncBean.NotesBeanUpdate> getNotesBeanUpdates() {
        return notesBeanUpdates;
    }

    public List<SendDataToCloud.CreateSyncBean.NotesBean> getNotesBeans() {
        return notesBeans;
    }

    public String getRemoveNotes() {
        return mRemoveNotes;
    }

    public ArrayList<String> getRemoveNotesGuid() {
        return removeNotesGuid;
    }

    public String getRemoveResources() {
        return mRemoveResources;
    }

    public HashSet<SendDataToCloud.CreateSyncBean.ResourcesBean> getResourcesBeans() {
        return resourcesBeans;
    }

    public List<SendDataToCloud.CreateSyncBean.TagsBean> getTagsBeans() {
        return tagsBeans;
    }

    /**
     * Returns the list stored by setCreateToDos; the getter and setter names differ.
     */
    public List<SendDataToCloud.CreateSyncBean.ToDosBean> getToDosBeanCreate() {
        return toDos;
    }

    public List<String> getToDosBeanDelete() {
        return toDosBeanDelete;
    }

    /**
     * Returns the list stored by setUpdateToDos.
     */
    public List<SendDataToCloud.UpdateSyncBean.ToDosBeanUpdate> getToDosBeanUpdate() {
        return toDosBeanUpdates;
    }

    public String getUpdateNotes() {
        return mUpdateNotes;
    }

    public String getUpdateNotesBook() {
        return mUpdateNotesBook;
    }

    public ArrayList<String> getUpdateNotesBookGuid() {
        return mUpdateNotesBookGuid;
    }

    public ArrayList<String> getUpdateNotesGuid() {
        return mUpdateNotesGuid;
    }

    /**
     * Returns the resourcesBeanUpdates set stored by setUpdatePic. This code keeps any
     * ResourcesBeanUpdate there, whatever its kind.
     */
    public HashSet<SendDataToCloud.UpdateSyncBean.ResourcesBeanUpdate> getUpdatePic() {
        return resourcesBeanUpdates;
    }

    public HashSet getUpdatePictureGuid() {
        return mUpdatePictureGuid;
    }

    public HashSet getUpdateRecordGuid() {
        return mUpdateRecordGuid;
    }

    public String getUpdateResources() {
        return mUpdateResources;
    }

    public HashMap<File, String> getUploadResources() {
        return mUploadResources;
    }

    public List<String> getUploadResourcesPath() {
        return mUploadResourcesPath;
    }

    /**
     * Setters store the given reference without copying; passing null clears the field.
     */
    public void setAddLabelGuid(ArrayList<String> addLabelGuid) {
        mAddLabelGuid = addLabelGuid;
    }

    public void setAddNoteBook(String addNoteBook) {
        mAddNoteBook = addNoteBook;
    }

    public void setAddNotes(String addNotes) {
        mAddNotes = addNotes;
    }

    public void setAddResources(String addResources) {
        mAddResources = addResources;
    }

    public void setCreateDocuments(List<SendDataToCloud.CreateSyncBean.DocumentsBean> documentsBean) {
        createDocumentsBeans = documentsBean;
    }

    public void setCreateToDos(List<SendDataToCloud.CreateSyncBean.ToDosBean> todos) {
        toDos = todos;
    }

    public void setDeleteLabelGuid(ArrayList<String> deleteLabelGuid) {
        mDeleteLabelGuid = deleteLabelGuid;
    }

    public void setDeleteNoteBook(String deleteNoteBook) {
        mDeleteNoteBook = deleteNoteBook;
    }

    public void setDeleteNotes(String deleteNotes) {
        mDeleteNotes = deleteNotes;
    }

    public void setDeleteNotesBookGuid(ArrayList<String> deleteNotesBookGuid) {
        mDeleteNotesBookGuid = deleteNotesBookGuid;
    }

    public void setDeleteNotesGuid(ArrayList<String> deleteNotesGuid) {
        mDeleteNotesGuid = deleteNotesGuid;
    }

    public void setDeletePictureGuid(HashSet<String> deletePictureGuid) {
        mDeletePictureGuid = deletePictureGuid;
    }

    public void setDeleteRecordGuid(HashSet<String> deleteRecordGuid) {
        mDeleteRecordGuid = deleteRecordGuid;
    }

    public void setDeleteResources(String deleteResources) {
        mDeleteResources = deleteResources;
    }

    /**
     * Raw parameter, so a list of any element type is accepted and kept.
     */
    public void setLocalResourcesPictureGuid(ArrayList localResourcesPictureGuid) {
        mLocalResourcesPictureGuid = localResourcesPictureGuid;
    }

    public void setLocalResourcesRecordGuid(ArrayList localResourcesRecordGuid) {
        mLocalResourcesRecordGuid = localResourcesRecordGuid;
    }

    public void setNeedUpdateToDoGuid(ArrayList<String> needUpdateToDoGuid) {
        mNeedUpdateToDoGuid = needUpdateToDoGuid;
    }

    public void setNoteBooksBeanUpdates(List<SendDataToCloud.UpdateSyncBean.NoteBooksBeanUpdate> noteBooksBeanUpdate) {
        noteBooksBeanUpdates = noteBooksBeanUpdate;
    }

    public void setNoteBooksBeans(List<SendDataToCloud.CreateSyncBean.NoteBooksBean> noteBooksBean) {
        noteBooksBeans = noteBooksBean;
    }

    public void setNotesBeanUpdates(List<SendDataToCloud.UpdateSyncBean.NotesBeanUpdate> notesBeanUpdate) {
        notesBeanUpdates = notesBeanUpdate;
    }

    public void setNotesBeans(List<SendDataToCloud.CreateSyncBean.NotesBean> notesBean) {
        notesBeans = notesBean;
    }

    public void setRemoveNotes(String removeNotes) {
        mRemoveNotes = removeNotes;
    }

    public void setRemoveNotesGuid(ArrayList<String> arrayListNotesGuid) {
        removeNotesGuid = arrayListNotesGuid;
    }

    public void setRemoveResources(String removeResources) {
        mRemoveResources = removeResources;
    }

    public void setResourcesBeans(HashSet<SendDataToCloud.CreateSyncBean.ResourcesBean> resourcesBean) {
        resourcesBeans = resourcesBean;
    }

    public void setTagsBeans(List<SendDataToCloud.CreateSyncBean.TagsBean> tagsBean) {
        tagsBeans = tagsBean;
    }

    public void setToDosBeanDelete(List<String> strings) {
        toDosBeanDelete = strings;
    }

    public void setUpdateNotes(String updateNotes) {
        mUpdateNotes = updateNotes;
    }

    public void setUpdateNotesBook(String updateNotesBook) {
        mUpdateNotesBook = updateNotesBook;
    }

    /**
     * Raw parameter. Whatever element type it holds is later handed out as ArrayList<String> by
     * the getter.
     */
    public void setUpdateNotesBookGuid(ArrayList updateNotesBookGuid) {
        mUpdateNotesBookGuid = updateNotesBookGuid;
    }

    public void setUpdateNotesGuid(ArrayList<String> updateNotesGuid) {
        mUpdateNotesGuid = updateNotesGuid;
    }

    public void setUpdatePic(HashSet<SendDataToCloud.UpdateSyncBean.ResourcesBeanUpdate> resourcesBeanUpdate) {
        resourcesBeanUpdates = resourcesBeanUpdate;
    }

    public void setUpdatePictureGuid(HashSet updatePictureGuid) {
        mUpdatePictureGuid = updatePictureGuid;
    }

    public void setUpdateRecordGuid(HashSet updateRecordGuid) {
        mUpdateRecordGuid = updateRecordGuid;
    }

    public void setUpdateResources(String updateResources) {
        mUpdateResources = updateResources;
    }

    public void setUpdateToDos(List<SendDataToCloud.UpdateSyncBean.ToDosBeanUpdate> todos) {
        toDosBeanUpdates = todos;
    }

    /**
     * The map is kept by reference, so entries the caller adds later are visible here.
     */
    public void setUploadResources(HashMap<File, String> uploadResources) {
        mUploadResources = uploadResources;
    }

    public void setUploadResourcesPath(List<String> uploadResourcesPath) {
        mUploadResourcesPath = uploadResourcesPath;
    }

}
