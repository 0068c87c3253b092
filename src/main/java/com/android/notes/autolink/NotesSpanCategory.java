/*
 * Link kinds; NotesClickSpan.create picks one from the URL prefix.
 */
package com.android.notes.autolink;

/**
 * 标识不同类型的链接，如电话、网页、邮箱等
 */
public enum NotesSpanCategory {
    Tel,
    MailTo,
    Web
}
