/*
 * Declares no methods; BaseRequest only stores the listener passed to its constructor.
 */
package com.evmerel.cloud.bill.serve.net;

public interface RequestListener {
}
