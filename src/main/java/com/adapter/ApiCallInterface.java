package com.adapter;

/** Receives a server reply together with the request code it was sent with. */
public interface ApiCallInterface {
    void OnTaskComplete(String data, int task);
}
