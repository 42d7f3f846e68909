package com.ralvimex.messenger.agora.sample;

/**
 * Left from the token-builder sample. VoiceChatViewActivity only creates one before joining a
 * channel and drops it; the channel is joined with the access token from the resources (or none),
 * so nothing is built here.
 */
public class RtcTokenBuilderSample {

    public RtcTokenBuilderSample() {
    }
}
