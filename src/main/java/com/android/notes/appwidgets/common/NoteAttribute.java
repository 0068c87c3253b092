/*
 * Serializable record of one note attribute, holding its type code, owner, para string, state,
 * guid, creation time and pending operation. Public constants name the type codes and operation
 * codes.
 */
package com.android.notes.appwidgets.common;

import java.io.Serializable;

public class NoteAttribute implements Serializable
{
    /**
     * Fixed so stored serialized objects stay readable; changing it makes their deserialization
     * fail.
     */
    private static final long serialVersionUID = -3267956242679906589L;

    public static final String OP_TYPE = "op_type";

    public static final int TYPE_TEXT_CONTENT = 0;

    public static final int TYPE_TUYA = 1;
    
    public static final int TYPE_CAMARA = 2;

    public static final int TYPE_GALLERY = 3;

    public static final int OP_NONE = 0;
    
    public static final int OP_ADD = 1;

    public static final int OP_MODIFY = 2;
    
    public static final int OP_DELETE = 3;

    private static final int GIF_FILESIZE_LIMET_FOR_UPLOAD = 1048576;

    public int type;

    public int owner;

    public String para;

    public int state;

    public String attrGuid;

    public long created;

    public int op = OP_NONE;
    
    public NoteAttribute()
    {
        
    }

    /**
     * Sets only type, attrGuid and op; owner, para, state and created keep their defaults (0 or
     * null).
     */
    public NoteAttribute(int t, String g, int o)
    {
        type = t;
        attrGuid = g;
        op = o;
    }

}
