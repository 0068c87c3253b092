/*
 * Immutable request fragment holding content, id and role strings, with a shorter constructor for
 * parts that carry no role.
 */
package com.android.notes.gptkit.bean.docsummay.requestbean;

public final class GptQueryDataPart {

    private final String partContent;

    private final String partId;

    private final String role;

    public GptQueryDataPart(String partContent, String partId, String role) {
        this.partContent = partContent;
        this.partId = partId;
        this.role = role;
    }

    public GptQueryDataPart(String partContent, String partId ) {
        // Delegates with an empty role, so parts built this way never return null from getRole.
        this(partContent, partId,"");
    }

    public String getPartContent() {
        return partContent;
    }

    public String getPartId() {
        return partId;
    }

    public String getRole() {
        return role;
    }
}
