package com.vivo.vdfs.sdk;

/** Stand-in for the distributed-device SDK's producer of instant data (the service never asks without its app). */
public interface IImmDataGenerator {
}
