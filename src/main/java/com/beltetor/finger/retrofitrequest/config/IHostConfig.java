/*
 * Single-method contract that returns a host string for its callers.
 */
package com.beltetor.finger.retrofitrequest.config;

public interface IHostConfig {
    String host();
}
