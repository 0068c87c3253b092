/*
 * A Serializable holder for input text, a title and content, a chat title, a group-chat flag and
 * chat list, plus merchants and products text. reset clears most of these fields but keeps input
 * and chatTitle.
 */
package com.vivo.aicreation.common.bean;

import java.io.Serializable;
import java.util.List;

public class AiBgContentBean implements Serializable {
    private String input;
    private String title;
    private String content;
    private String chatTitle;
    private boolean groupChat;
    private List<ChatNode> chatList;
    private String merchants;
    protected String products;
    public String getInput() {
        return input;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    /**
     * Boxes the primitive field, so this never returns null; the value is false by default.
     */
    public Boolean getGroupChat() {
        return groupChat;
    }

    public List<ChatNode> getChatList() {
        return chatList;
    }

    public String getMerchants() {
        return merchants;
    }

    public String getProducts() {
        return products;
    }

    /**
     * Empties the chat list in place rather than dropping it. Since setChatList stores the given
     * reference, the caller's list object is cleared too. input and chatTitle are left as they
     * were.
     */
    public void reset() {
        if(chatList!=null)
            chatList.clear();
        groupChat = false;
        title = null;
        content = null;
        merchants = null;
        products = null;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    /**
     * The argument is unboxed into a primitive field, so it must not be null.
     */
    public void setGroupChat(Boolean groupChat) {
        this.groupChat = groupChat;
    }

    public void setChatList(List<ChatNode> chatList) {
        this.chatList = chatList;
    }

    public void setMerchants(String merchants) {
        this.merchants = merchants;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "AiBgContentBean{" +
                "input='" + input + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", chatTitle='" + chatTitle + '\'' +
                ", groupChat=" + groupChat +
                ", chatList=" + chatList +
                ", merchants='" + merchants + '\'' +
                ", products='" + products + '\'' +
                '}';
    }
}
