package com.android.notes.common;

import java.io.Serializable;

/**
 * @Description: 备忘录附件
 */

public class NoteAttribute implements Serializable {

    /*define the note attribute type*/
    public static final int TYPE_TEXT_CONTENT = 0;
    public static final int TYPE_TUYA = 1;
    public static final int TYPE_CAMARA = 2;
    public static final int TYPE_GALLERY = 3;

    /*define the note attribute operator*/
    public static final int OP_NONE = 0;
    public static final int OP_ADD = 1;
    public static final int OP_MODIFY = 2;
    public static final int OP_DELETE = 3;
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -3267956242679906589L;

    public static final String OP_TYPE = "op_type";
    private static final int GIF_FILESIZE_LIMET_FOR_UPLOAD = 1024 * 1024;
    //@formatter:off
    public /*<pre>*/long created;/*</pre>*/
    public /*<pre>*/String attrGuid;/*</pre>*/
    public /*<pre>*/int type;/*</pre>*/
    public /*<pre>*/int owner;/*</pre>*/
    public /*<pre>*/String para;/*</pre>*/
    /**
     * A new attribute starts with no pending operation unless the three-argument constructor sets
     * one.
     */
    public /*<pre>*/int op = OP_NONE;/*</pre>*/
    public /*<pre>*/int state;/*</pre>*/
    //@formatter:on

    public NoteAttribute() {
    }

    public NoteAttribute(int type, String attrGuid, int op) {
        this.type = type;
        this.attrGuid = attrGuid;
        this.op = op;
    }

}
