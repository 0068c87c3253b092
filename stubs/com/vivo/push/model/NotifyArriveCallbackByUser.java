package com.vivo.push.model;

/** Stand-in for the push SDK's answer to an arriving notification (whether the app shows it itself). */
public class NotifyArriveCallbackByUser {
}
