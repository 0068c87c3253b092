package com.vivo.vdfs.sdk;

/** Stand-in for the distributed-device SDK's listener for instant data (the service never answers without its app). */
public interface IImmDataListener {
}
